/*
 * Lets the user pick where brushing starts, using six buttons that each map to one
 * BrushingPosition constant. Each handler asks findOwner for the owner and passes its constant on
 * only if the owner is a ProfileListener. The fragment stores no choice itself, so the listener
 * alone keeps the pick.
 */
package com.velvemex.brushlink.ui.setup.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.enums.BrushingPosition;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;

public class BrushingPositionFragment extends BaseSetupFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_brushing_position, container, false);

        // Binding attaches all six click handlers before the view is returned.
        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick
    public void onUpperCenterButtonClick(View view) {
        Object object = findOwner();

        // instanceof rejects null, so without a listening owner the tap is ignored.
        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            // The center buttons use the FRONT_ constants: upper center gives FRONT_UP, and lower
            // center gives FRONT_LOW further down.
            listener.onStartBrushPositionPicked(BrushingPosition.FRONT_UP);
        }
    }

    @OnClick
    public void onUpperLeftButtonClick(View view) {
        Object object = findOwner();

        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            // Side buttons keep their side, and the row picks the suffix: upper gives _UP, lower
            // gives _LOW.
            listener.onStartBrushPositionPicked(BrushingPosition.LEFT_UP);
        }
    }

    @OnClick
    public void onUpperRightButtonClick(View view) {
        Object object = findOwner();

        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            listener.onStartBrushPositionPicked(BrushingPosition.RIGHT_UP);
        }
    }

    @OnClick
    public void onLowerLeftButtonClick(View view) {
        Object object = findOwner();

        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            // For example, lower left gives LEFT_LOW, and lower right below gives RIGHT_LOW.
            listener.onStartBrushPositionPicked(BrushingPosition.LEFT_LOW);
        }
    }

    @OnClick
    public void onLowerRightButtonClick(View view) {
        Object object = findOwner();

        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            listener.onStartBrushPositionPicked(BrushingPosition.RIGHT_LOW);
        }
    }

    @OnClick
    public void onLowerCenterButtonClick(View view) {
        Object object = findOwner();

        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            // Completes the mapping: the six buttons give six distinct constants, with no two
            // buttons sharing one.
            listener.onStartBrushPositionPicked(BrushingPosition.FRONT_LOW);
        }
    }
}
