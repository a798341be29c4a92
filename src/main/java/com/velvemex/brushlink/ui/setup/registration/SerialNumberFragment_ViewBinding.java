/*
 * Connects the serial number fragment to its layout. The instructions and input_serial_number
 * views are stored into the fragment's fields. btn_next is both stored as nextButton and given a
 * debouncing listener that calls onNextButtonClick. unbind clears the fragment reference, nulls
 * all three view fields on the fragment and detaches the button's listener; a second call throws
 * IllegalStateException.
 */
package com.velvemex.brushlink.ui.setup.registration;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

import me.philio.pinentry.PinEntryView;

/**
 * View binding for the serial number fragment.
 */
public class SerialNumberFragment_ViewBinding implements Unbinder {

    private SerialNumberFragment target;
    private View nextButtonView;

    public SerialNumberFragment_ViewBinding(final SerialNumberFragment target, View source) {
        this.target = target;

        target.instructionsView = Utils.findRequiredViewAsType(source, R.id.instructions, "field 'instructionsView'", TextView.class);
        target.serialNumberInput = Utils.findRequiredViewAsType(source, R.id.input_serial_number, "field 'serialNumberInput'", PinEntryView.class);

        // The same view serves both a field and a click method, so it is looked up once and then
        // cast to Button with castView, whose failure message names the field.
        View button = Utils.findRequiredView(source, R.id.btn_next, "field 'nextButton' and method 'onNextButtonClick'");
        target.nextButton = Utils.castView(button, R.id.btn_next, "field 'nextButton'", Button.class);

        nextButtonView = button;
        nextButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextButtonClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy lets the method null this.target first and still clear the view fields on
        // the fragment afterwards.
        SerialNumberFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.instructionsView = null;
        target.serialNumberInput = null;
        target.nextButton = null;

        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
