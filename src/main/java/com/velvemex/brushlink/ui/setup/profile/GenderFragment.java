/*
 * Handles the gender step of profile setup. The female and male buttons send Gender.FEMALE or
 * Gender.MALE to the object returned by findOwner. The skip button sends null, so the owner gets
 * either a pick or an explicit absence. Nothing is sent when the owner is not a ProfileListener.
 */
package com.velvemex.brushlink.ui.setup.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.enums.Gender;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;

public class GenderFragment extends BaseSetupFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_gender, container, false);

        // All three click handlers are attached here through GenderFragment_ViewBinding.
        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick
    public void onFemaleButtonClick(View view) {
        Object owner = findOwner();

        // instanceof is false for null, so with no listening owner the tap has no effect.
        if (owner instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) owner;
            listener.onGenderPicked(Gender.FEMALE);
        }
    }

    @OnClick
    public void onMaleButtonClick(View view) {
        Object owner = findOwner();

        if (owner instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) owner;
            // Same path as the female button, with the other constant.
            listener.onGenderPicked(Gender.MALE);
        }
    }

    @OnClick
    public void onSkipButtonClick(View view) {
        Object owner = findOwner();

        if (owner instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) owner;
            // Null stands for skipped, so onGenderPicked receives null on this path and must
            // accept it.
            listener.onGenderPicked(null);
        }
    }
}
