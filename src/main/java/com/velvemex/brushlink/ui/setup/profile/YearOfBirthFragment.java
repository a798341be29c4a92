/*
 * Asks for the birth year in a PinEntryView and keeps the next button and an invalid-year label in
 * step with the text. refreshValidation runs at creation, after each text change through the
 * TextWatcher callback, and again in onStart. Next re-parses the text and hands the resulting
 * Integer to the owner's ProfileListener, while skip hands it null. Next is enabled only while the
 * text parses as an int that Validators.isValidBirthYear accepts.
 */
package com.velvemex.brushlink.ui.setup.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.brushing.Validators;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;

import me.philio.pinentry.PinEntryView;

public class YearOfBirthFragment extends BaseSetupFragment implements TextWatcher {
    @BindView(R.id.year_of_birth_input)
    PinEntryView yearOfBirthInput;

    @BindView(R.id.btn_next)
    Button nextButton;

    @BindView(R.id.invalid_label)
    View invalidLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_year_of_birth, container, false);
        ButterKnife.bind(this, view);

        // The initial value is applied only on first creation, not when the fragment is recreated
        // from saved state.
        if (savedInstanceState == null) {
            Bundle args = getArguments();

            if (args.containsKey("initial_value")) {
                int year = args.getInt("initial_value");

                // Zero counts as no stored year, so the field is left empty instead of showing 0.
                if (year != 0) {
                    // setText runs before the watcher is attached, so it triggers no refresh; the
                    // explicit refreshValidation call below covers it.
                    yearOfBirthInput.setText(String.valueOf(year));
                }
            }
        }

        // Syncs the button and label with the current text, which may be empty or prefilled.
        refreshValidation();
        // The watcher is added last, so later edits call refreshValidation through
        // afterTextChanged.
        yearOfBirthInput.addTextChangedListener(this);

        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing.
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so the button and label follow the user's typing.
        refreshValidation();
    }

    private void refreshValidation() {
        String stringValue = yearOfBirthInput.getText().toString();

        // Get the int value by attempting to parse it.
        Integer value = parseYear(yearOfBirthInput.getText().toString());

        // A value that can't be parsed is always invalid.
        boolean valid = value != null && Validators.isValidBirthYear(value);
        // Next stays disabled while the text is blank, partial or rejected.
        nextButton.setEnabled(valid);

        // Only show the invalid label for a complete four-digit value that is invalid.
        boolean showInvalidLabel = stringValue.length() == 4 && !valid;
        // Example: "198" disables Next but keeps the label hidden because its length is 3; a
        // four-character entry that the validator rejects shows the label.
        invalidLabel.setVisibility(showInvalidLabel ? View.VISIBLE : View.GONE);
    }

    @OnClick
    public void onSkipButtonClick(View view) {
        Object object = findOwner();

        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            // Null means skipped, so the listener receives no year on this path.
            listener.onBirthYearPicked(null);
        }
    }

    @OnClick
    public void onNextButtonClick(View view) {
        // The year is re-parsed at click time and is null whenever the text is not a number.
        Integer year = parseYear(yearOfBirthInput.getText().toString());
        Object object = findOwner();

        if (object instanceof ProfileListener) {
            ProfileListener listener = (ProfileListener) object;
            listener.onBirthYearPicked(year);
        }
    }

    // Refreshes the validation state.
    @Override
    public void onStart() {
        // The superclass call runs first, then validation is rerun so the button and label match
        // the text.
        super.onStart();

        refreshValidation();
    }

    /**
     * Returns null instead of throwing for text that is not an int, such as "" or "19a4";
     * Integer.parseInt also accepts a leading sign such as "-12".
     */
    private static Integer parseYear(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
