/*
 * Collects the user's name for profile setup. On first creation the text field is prefilled from
 * the arguments. The next button clears any earlier error, rejects blank input with an inline
 * error, and otherwise submits the text to the owner when the owner is a ProfileListener.
 */
package com.velvemex.brushlink.ui.setup.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;

public class NameFragment extends BaseSetupFragment {
    /**
     * Assigned by NameFragment_ViewBinding during ButterKnife.bind and set back to null by its
     * unbind.
     */
    @BindView(R.id.name_input)
    EditText nameInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_name, container, false);

        ButterKnife.bind(this, view);

        // Prefilling only on first creation keeps the text that EditText restores on recreation
        // from being overwritten by the initial value.
        if (savedInstanceState == null) {
            // An arguments Bundle must be present here, because containsKey is called on it
            // directly.
            Bundle args = getArguments();

            if (args.containsKey("initial_value")) {
                String name = args.getString("initial_value");
                nameInput.setText(name);
            }
        }

        return view;
    }

    @OnClick
    public void onNextButtonClick(View view) {
        String name = nameInput.getText().toString();
        boolean error = false;

        // Clearing first means a corrected entry no longer shows the earlier error message.
        nameInput.setError(null);
        // trim makes whitespace-only input count as empty; for example, "   " gets the error and
        // is not submitted.
        if (name.trim().isEmpty()) {
            nameInput.setError(view.getContext().getString(R.string.please_enter_your_name));
            error = true;
        }

        if (error) {
            return;
        }

        Object object = findOwner();

        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            // The raw, untrimmed text is submitted, so " Ann " reaches the listener with its
            // spaces.
            listener.onNameSubmitted(nameInput.getText().toString());
        }
    }
}
