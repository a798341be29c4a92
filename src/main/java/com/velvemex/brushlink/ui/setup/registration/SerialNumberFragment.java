/*
 * Serial number step of registration: shows a pin-style entry and forwards what it holds to the
 * owning flow when next is pressed. The fragment expects an arguments Bundle, and its
 * "serial_number" entry decides the mode. With a serial present, the field is prefilled and
 * disabled and the done instructions are shown. Without one, the field is enabled and cleared for
 * manual entry.
 */
package com.velvemex.brushlink.ui.setup.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;

import eu.oblalix.toolkit.util.Preconditions;

import me.philio.pinentry.PinEntryView;

/**
 * Fragment for entering the registration serial number.
 */
public class SerialNumberFragment extends BaseSetupFragment {

    @BindView(R.id.instructions)
    TextView instructionsView;

    @BindView(R.id.input_serial_number)
    PinEntryView serialNumberInput;

    @BindView(R.id.btn_next)
    Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setup_serial_number, container, false);
        ButterKnife.bind(this, rootView);

        Bundle args = getArguments();
        Preconditions.checkNotNull(args, "args");

        // A null value here, whether the key is missing or stored as null, selects manual entry.
        String serialNumber = args.getString("serial_number");
        if (serialNumber != null) {
            instructionsView.setText(R.string.setup_serial_number_instructions_done);
            serialNumberInput.setText(serialNumber);
            serialNumberInput.setEnabled(false);
        } else {
            instructionsView.setText(R.string.setup_serial_number_instructions);
            serialNumberInput.setEnabled(true);
            serialNumberInput.clearText();
        }

        return rootView;
    }

    @OnClick
    public void onNextButtonClick(View v) {
        Object owner = this.findOwner();
        // The text is read at click time, so in locked mode this is the prefilled serial. No
        // validation happens here, and an owner without RegistrationCallbacks makes the click a
        // no-op.
        if (owner instanceof RegistrationCallbacks) {
            ((RegistrationCallbacks) owner).onSerialNumberSubmitted(this.serialNumberInput.getText().toString());
        }
    }
}
