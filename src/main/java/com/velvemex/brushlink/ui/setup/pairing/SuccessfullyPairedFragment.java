/*
 * Shows the pairing-success screen and passes a tap on its next button to the owner's
 * onNextClicked when the owner is a PairingListener.
 */
package com.velvemex.brushlink.ui.setup.pairing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;

public class SuccessfullyPairedFragment extends BaseSetupFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setup_successfully_paired, container, false);

        ButterKnife.bind(this, v);

        return v;
    }

    @OnClick
    public void onNextButtonClick(View btn) {
        // If the owner does not implement PairingListener, the tap does nothing.
        Object parent = findOwner();

        if (parent instanceof PairingListener) {
            ((PairingListener) parent).onNextClicked();
        }
    }
}
