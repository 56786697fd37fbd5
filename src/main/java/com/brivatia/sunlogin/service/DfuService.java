/*
 * Gives the DFU library's base service the activity that its progress notification opens; the
 * transfer itself is left to the base service.
 */
package com.brivatia.sunlogin.service;

import android.app.Activity;

import com.brivatia.sunlogin.activity.NotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic DFU service that upgrades the UU Pro firmware (started by util/DfuUpgradeUtils).
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
