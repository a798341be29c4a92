/*
 * Binds the three buttons of the gender screen (female, male and skip) to the fragment's handlers
 * with debounced click listeners, and detaches them in unbind. The fragment holds none of these
 * buttons as fields, so the three view references live only here. unbind may run once; clearing
 * target first makes any later call throw.
 */
package com.velvemex.brushlink.ui.setup.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class GenderFragment_ViewBinding implements Unbinder {
  private GenderFragment target;

  private View femaleView;

  private View maleView;

  private View skipView;

  public GenderFragment_ViewBinding(final GenderFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException, naming onFemaleButtonClick, if btn_female is missing.
    view = Utils.findRequiredView(source, R.id.btn_female, "method 'onFemaleButtonClick'");
    femaleView = view;
    // Debouncing drops a tap that arrives while another debounced click is in progress, so a
    // double tap reports the gender once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFemaleButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_male, "method 'onMaleButtonClick'");
    maleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMaleButtonClick(v);
      }
    });
    // The skip button is required too; a layout without btn_skip fails here even though the other
    // two buttons were found.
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
    GenderFragment target = this.target;
    // Guard against a repeated unbind, which would otherwise hit null view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    // Detaching removes the view's reference to the fragment through the anonymous listener.
    femaleView.setOnClickListener(null);
    femaleView = null;
    maleView.setOnClickListener(null);
    maleView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
