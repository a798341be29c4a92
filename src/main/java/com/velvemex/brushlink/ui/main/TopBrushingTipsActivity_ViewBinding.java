/*
 * Looks up the pager and dot indicator of the tips screen and assigns them to the activity, then
 * wires the close button to the activity's onCloseButtonClick. Each lookup is required, so a
 * layout missing one of these ids fails at bind time with a message naming the field or method.
 */
package com.velvemex.brushlink.ui.main;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

import me.relex.circleindicator.CircleIndicator;

public class TopBrushingTipsActivity_ViewBinding implements Unbinder {

  private TopBrushingTipsActivity target;

  private View closeButton;

  public TopBrushingTipsActivity_ViewBinding(TopBrushingTipsActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.circleIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'circleIndicator'", CircleIndicator.class);
    closeButton = Utils.findRequiredView(source, R.id.btn_close, "method 'onCloseButtonClick'");
    // The debouncing listener drops further taps that arrive before it re-enables, so a quick
    // double tap calls onCloseButtonClick once.
    closeButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onCloseButtonClick(view);
      }
    });
  }

  @Override public void unbind() {}
}
