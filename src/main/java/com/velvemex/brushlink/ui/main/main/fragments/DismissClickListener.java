/*
 * A single shared, stateless dialog button listener that only dismisses the dialog it belongs to;
 * the log-out dialog uses it for its cancel button.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
