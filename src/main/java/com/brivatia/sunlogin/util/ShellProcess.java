/*
 * Every public method funnels into run, which starts one shell per call, writes the command plus
 * exit to its input, and reads standard output line by line until the shell ends. executeCommand
 * joins those lines into one string, executeCommandNoResult drops them, and execCommand turns
 * ps-style rows into a PID-keyed map. Failures never reach the caller: they are logged and leave
 * whatever lines were read.
 */
package com.brivatia.sunlogin.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs shell commands through "sh", or through "su" when root is asked for. The command goes in
 * on standard input, so pipes and several commands work as in a shell.
 */
public class ShellProcess {
    private static final String TAG = "ShellProcess";

    /**
     * Runs the command and returns its standard output, lines joined by "\n" ("" on failure).
     */
    public static String executeCommand(String cmd, boolean root) {
        StringBuilder sb = new StringBuilder();
        for (String line : run(cmd, root)) {
            // A separator goes only between lines, so one line gives no newline and no output
            // gives "".
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
        return sb.toString();
    }

    public static void executeCommandNoResult(String cmd, boolean root) {
        run(cmd, root);
    }

    /**
     * Runs a ps listing (e.g. "ps | grep name") and maps each row's PID (second column) to the row.
     */
    public static HashMap<String, String> execCommand(String cmd, boolean root) {
        HashMap<String, String> rows = new HashMap<>();
        for (String line : run(cmd, root)) {
            // Leading spaces are trimmed first so the PID is always column 1; e.g. "u0_a5  1234
            // 567 ... name" maps key 1234 to the whole untrimmed row.
            String[] columns = line.trim().split("\\s+");
            // The digit check skips header rows whose second column is a word; rows with the same
            // PID keep the last one read.
            if (columns.length > 1 && columns[1].matches("\\d+")) {
                rows.put(columns[1], line);
            }
        }
        return rows;
    }

    private static List<String> run(String cmd, boolean root) {
        List<String> lines = new ArrayList<>();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(root ? "su" : "sh");
            // Started before anything is written, so stderr is already being read while the
            // command runs.
            drain(process.getErrorStream());
            OutputStream stdin = process.getOutputStream();
            // The trailing exit ends the shell after the command, so stdout reaches end of stream
            // and the read loop below stops.
            stdin.write((cmd + "\nexit\n").getBytes("UTF-8"));
            stdin.flush();
            stdin.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            // Output is read to its end before waiting; waiting first could stall on a full stdout
            // pipe.
            process.waitFor();
        } catch (Exception e) {
            LogUtil.e(TAG, "run '" + cmd + "' root=" + root + " failed: " + e.getMessage());
        } finally {
            if (process != null) {
                // Also runs after a normal exit; after a failure it kills a shell still alive.
                process.destroy();
            }
        }
        return lines;
    }

    /**
     * Reads standard error away on its own thread so a chatty command cannot block on a full pipe.
     */
    private static void drain(InputStream err) {
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                while (err.read(buffer) != -1) {
                    // discarded
                }
            } catch (Exception ignored) {
            }
        }, "shell-stderr");
        t.setDaemon(true);
        t.start();
    }
}
