/*
 * Presents the brushing hand step of profile setup. Tapping the left or right button sends
 * BrushingHand.LEFT or BrushingHand.RIGHT to the object returned by findOwner, when that object
 * implements ProfileListener.
 */
package com.velvemex.brushlink.ui.setup.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.enums.BrushingHand;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;

public class BrushingHandFragment extends BaseSetupFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_hand, container, false);

        // Click handling is attached here, before the view is returned to the fragment manager.
        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick
    public void onLeftHandButtonClick(View view) {
        Object object = findOwner();

        // A null or non-listener owner fails the instanceof test, so the tap then does nothing.
        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            listener.onBrushingHandPicked(BrushingHand.LEFT);
        }
    }

    @OnClick
    public void onRightHandButtonClick(View view) {
        Object object = findOwner();

        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            // Same flow as the left button; only the BrushingHand constant differs.
            listener.onBrushingHandPicked(BrushingHand.RIGHT);
        }
    }
}
