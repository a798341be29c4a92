/*
 * Nordic DFU service with debug mode off whose notification opens DFUNotificationActivity.
 */
package com.velvemex.brushlink.services;

import android.app.Activity;

import com.velvemex.brushlink.ui.device.DFUNotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    @Override
    protected boolean isDebug() {
        return false;
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DFUNotificationActivity.class;
    }
}
