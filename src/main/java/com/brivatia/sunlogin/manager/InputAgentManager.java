/*
 * Static helpers that decide whether the input agent is reached over IPC and that stop the agent
 * process.
 */
package com.brivatia.sunlogin.manager;

import android.content.Context;

import com.brivatia.sunlogin.util.CommandLinux;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.ManufacturerUtils;
import com.brivatia.sunlogin.util.RootTools;

/**
 * The input agent: a separate process that injects the controller's input, talked to over IPC.
 * Samsung devices with Knox take the Knox input path instead of IPC.
 */
public class InputAgentManager {
    private static final String INPUT_AGENT = "inputagent";

    public static boolean isSupportIpc(Context context) {
        // IPC is used unless all three hold: a Samsung device, the Knox SDK present, and a Knox
        // API level that passes the check.
        return !(ManufacturerUtils.isSamsung() && KnoxUtils.isSupportSamsungSdk() && KnoxUtils.checkApiLevel());
    }

    /**
     * Kills the agent process, if one runs, before returning.
     */
    public static void syncKillInputAgent(Context context) {
        // The process name is both the search and the kill argument, and whether root is available
        // is passed as the last argument.
        CommandLinux.searchAndKill(INPUT_AGENT, INPUT_AGENT, RootTools.isRootAvailable());
    }
}
