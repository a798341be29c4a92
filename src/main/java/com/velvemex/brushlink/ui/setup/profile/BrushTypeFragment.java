/*
 * Shows the brush type step of profile setup and reports the choice. Each of the two button
 * handlers passes a fixed BrushType to the object returned by findOwner, but only when that object
 * is a ProfileListener.
 */
package com.velvemex.brushlink.ui.setup.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.enums.BrushType;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;

public class BrushTypeFragment extends BaseSetupFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_brush_type, container, false);

        // The binding must happen before the view is returned, so that both buttons already have
        // their click handlers when the view is shown.
        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick
    public void onManualButtonClick(View view) {
        Object object = findOwner();

        // instanceof is false for null, so the click is silently ignored when there is no owner or
        // when the owner is not a listener.
        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            listener.onBrushTypePicked(BrushType.MANUAL);
        }
    }

    @OnClick
    public void onElectricButtonClick(View view) {
        Object object = findOwner();

        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            // The electric button mirrors the manual one; only the BrushType constant differs.
            listener.onBrushTypePicked(BrushType.ELECTRIC);
        }
    }
}
