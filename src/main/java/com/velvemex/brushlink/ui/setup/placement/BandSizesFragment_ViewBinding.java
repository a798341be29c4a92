/*
 * Looks up the band-sizes layout's views for BandSizesFragment and wires btn_next to
 * onNextButtonClick. On unbind it clears every field and the click listener, so the fragment stops
 * referring to the old views.
 */
package com.velvemex.brushlink.ui.setup.placement;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class BandSizesFragment_ViewBinding implements Unbinder {
  private BandSizesFragment target;

  private View nextButtonView;

  public BandSizesFragment_ViewBinding(final BandSizesFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, so a layout mismatch
    // fails at bind time.
    target.toothbrushImageView = Utils.findRequiredViewAsType(source, R.id.toothbrush, "field 'toothbrushImageView'", ImageView.class);
    target.band1ImageView = Utils.findRequiredViewAsType(source, R.id.band_1, "field 'band1ImageView'", ImageView.class);
    target.band2ImageView = Utils.findRequiredViewAsType(source, R.id.band_2, "field 'band2ImageView'", ImageView.class);
    target.band3ImageView = Utils.findRequiredViewAsType(source, R.id.band_3, "field 'band3ImageView'", ImageView.class);
    target.topTextView = Utils.findRequiredViewAsType(source, R.id.top_text, "field 'topTextView'", TextView.class);
    target.bottomTextView = Utils.findRequiredViewAsType(source, R.id.bottom_text, "field 'bottomTextView'", TextView.class);
    // btn_next is fetched once as a plain View, so the nextButton field and the click listener
    // share the same object.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'nextButton' and method 'onNextButtonClick'");
    target.nextButton = Utils.castView(view, R.id.btn_next, "field 'nextButton'", Button.class);
    nextButtonView = view;
    // The debouncing listener drops a second tap that arrives before clicks are re-enabled on the
    // main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextButtonClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BandSizesFragment target = this.target;
    // Calling unbind again throws, since target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toothbrushImageView = null;
    target.band1ImageView = null;
    target.band2ImageView = null;
    target.band3ImageView = null;
    target.topTextView = null;
    target.bottomTextView = null;
    target.nextButton = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
