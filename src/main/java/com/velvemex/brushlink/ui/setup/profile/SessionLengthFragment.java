/*
 * Shows the session length step of profile setup. The two, three and four minute buttons each pass
 * one fixed SessionLength constant to the object returned by findOwner, but only when that object
 * is a ProfileListener. No selection is kept in the fragment.
 */
package com.velvemex.brushlink.ui.setup.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.enums.SessionLength;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;

public class SessionLengthFragment extends BaseSetupFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_session_length, container, false);

        // The three click handlers are attached here, before the view is returned.
        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick
    public void onTwoMinutesButtonClick(View view) {
        Object object = findOwner();

        // A null or non-listener owner fails instanceof, so the tap does nothing.
        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            listener.onSessionLengthPicked(SessionLength.TWO_MINUTES);
        }
    }

    @OnClick
    public void onThreeMinutesButtonClick(View view) {
        Object object = findOwner();

        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            // Same path as the two minute button; only the constant changes.
            listener.onSessionLengthPicked(SessionLength.THREE_MINUTES);
        }
    }

    @OnClick
    public void onFourMinutesButtonClick(View view) {
        Object object = findOwner();

        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            // The last of the three choices; each button gives a distinct SessionLength.
            listener.onSessionLengthPicked(SessionLength.FOUR_MINUTES);
        }
    }
}
