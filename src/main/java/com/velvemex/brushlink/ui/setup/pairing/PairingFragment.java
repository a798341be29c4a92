/*
 * Shows a loading placeholder while the device's serial number is obtained, then reports that
 * number to the owning screen as paired. The number comes from DeviceManager when the fragment
 * resumes, or from a local broadcast received while it is resumed. Both paths end in
 * notifySerialNumberIfNeeded, and its flag is kept across recreation so the owner is told at most
 * once.
 */
package com.velvemex.brushlink.ui.setup.pairing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;
import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;

import eu.oblalix.toolkit.ui.views.EmptyViewHolder;

public class PairingFragment extends BaseSetupFragment {

    @BindView(R.id.empty_container)
    View emptyContainer;

    private EmptyViewHolder emptyViewHolder;

    /**
     * One instance per fragment, so the object registered in onResume is the same one unregistered
     * in onPause.
     */
    private SerialNumberReceiver receiver = new SerialNumberReceiver();

    @State
    String serialNumber;

    @State
    boolean successfullyPairedBroadcasted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores serialNumber and the notified flag before onResume reads them, so a recreated
        // fragment does not notify the owner again.
        StateSaver.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setup_pairing, container, false);

        ButterKnife.bind(this, v);
        emptyViewHolder = new EmptyViewHolder(emptyContainer);
        emptyViewHolder.showLoading();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Falls back to DeviceManager only when nothing was restored or received. A null broadcast
        // extra also leads back here on the next resume.
        if (serialNumber == null) {
            serialNumber = DeviceManager.INSTANCE.getSerialNumber();
        }

        notifySerialNumberIfNeeded();

        // Registered after the first notify attempt and only while resumed, so broadcasts sent
        // while paused are not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, DeviceManager.createStatusFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    private void notifySerialNumberIfNeeded() {
        if (!TextUtils.isEmpty(serialNumber) && !successfullyPairedBroadcasted) {
            Object parent = findOwner();

            if (parent instanceof PairingListener) {
                ((PairingListener) parent).onSerialNumberPaired(serialNumber);
            }

            // Set even when the owner is not a PairingListener, so this number is never offered
            // again for this state. A null or empty number leaves the flag false.
            successfullyPairedBroadcasted = true;
        }
    }

    private class SerialNumberReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Any other action in DeviceManager's status filter is ignored.
                case DeviceManager.ACTION_SERIAL_NUMBER_CHANGED:
                    serialNumber = intent.getStringExtra(DeviceManager.EXTRA_SERIAL_NUMBER);
                    notifySerialNumberIfNeeded();
                    break;
            }
        }
    }
}
