/*
 * Binds the birth year screen into its fragment: the PinEntryView, the next button and the invalid
 * label go into fragment fields, and the next and skip buttons get debounced click listeners.
 * unbind, allowed once, nulls the three fields and detaches both listeners.
 */
package com.velvemex.brushlink.ui.setup.profile;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

import me.philio.pinentry.PinEntryView;

public class YearOfBirthFragment_ViewBinding implements Unbinder {
  private YearOfBirthFragment target;

  private View nextView;

  private View skipView;

  public YearOfBirthFragment_ViewBinding(final YearOfBirthFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if year_of_birth_input is missing or is not a PinEntryView.
    target.yearOfBirthInput = Utils.findRequiredViewAsType(source, R.id.year_of_birth_input, "field 'yearOfBirthInput'", PinEntryView.class);
    // One lookup feeds both the nextButton field, whose enabled state refreshValidation sets, and
    // the onNextButtonClick handler.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'nextButton' and method 'onNextButtonClick'");
    target.nextButton = Utils.castView(view, R.id.btn_next, "field 'nextButton'", Button.class);
    nextView = view;
    // Debounced, so a double tap on an enabled next button reports the year once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextButtonClick(v);
      }
    });
    // Bound as a plain View, because the fragment only toggles its visibility.
    target.invalidLabel = Utils.findRequiredView(source, R.id.invalid_label, "field 'invalidLabel'");
    // The skip button is bound only for its click, so skipView is the only reference unbind has to
    // it.
    view = Utils.findRequiredView(source, R.id.btn_skip, "method 'onSkipButtonClick'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipButtonClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    YearOfBirthFragment target = this.target;
    // A repeated unbind throws here instead of failing on the nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point refreshValidation would hit null fields, so it must not run once the
    // binding is released.
    target.yearOfBirthInput = null;
    target.nextButton = null;
    target.invalidLabel = null;

    nextView.setOnClickListener(null);
    nextView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
