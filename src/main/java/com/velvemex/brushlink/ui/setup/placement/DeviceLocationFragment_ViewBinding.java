/*
 * Binds the heading, both arrow views and btn_next of the device-location layout to
 * DeviceLocationFragment, and routes next taps to onNextButtonClick. Unbind undoes all of it.
 */
package com.velvemex.brushlink.ui.setup.placement;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.setup.placement.view.DownArrowView;
import com.velvemex.brushlink.ui.setup.placement.view.UpArrowView;

public class DeviceLocationFragment_ViewBinding implements Unbinder {
  private DeviceLocationFragment target;

  private View nextButtonView;

  public DeviceLocationFragment_ViewBinding(final DeviceLocationFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is absent or has another type, so layout mismatches
    // show up at bind time.
    target.topTextView = Utils.findRequiredViewAsType(source, R.id.top_text, "field 'topTextView'", TextView.class);
    target.upArrowView = Utils.findRequiredViewAsType(source, R.id.up_arrow, "field 'upArrowView'", UpArrowView.class);
    target.downArrowView = Utils.findRequiredViewAsType(source, R.id.down_arrow, "field 'downArrowView'", DownArrowView.class);
    // One lookup feeds both the nextButton field and the listener, so both refer to the same view.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'nextButton' and method 'onNextButtonClick'");
    target.nextButton = Utils.castView(view, R.id.btn_next, "field 'nextButton'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextButtonClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceLocationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are set to null so the fragment keeps no views from a destroyed layout. A second
    // unbind throws above.
    target.topTextView = null;
    target.upArrowView = null;
    target.downArrowView = null;
    target.nextButton = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
