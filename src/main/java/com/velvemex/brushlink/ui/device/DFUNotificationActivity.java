/*
 * Serves only as a tap target: onCreate finishes the activity in every case. Only when no other
 * screen sits below it does it first start the app's launcher entry in a new task.
 */
package com.velvemex.brushlink.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tap on the DFU service's notification. It only brings the app to the front: when
 * the app is not running, its launcher activity is started first.
 */
public class DFUNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root of its task means no other screen of the app is open
        if (isTaskRoot()) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Finishing in both branches keeps this screen off the back stack, so whatever app screen
        // was beneath it shows again.
        finish();
    }
}
