/*
 * Connects a WalkthroughActivity to its layout. The constructor looks up the pager and indicator
 * by id, stores them in the activity's fields and routes close-button clicks to
 * onCloseButtonClick; unbind undoes all of it, once.
 */
package com.velvemex.brushlink.ui.common;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

import me.relex.circleindicator.CircleIndicator;

public class WalkthroughActivity_ViewBinding implements Unbinder {
	private WalkthroughActivity target;

	private View closeButtonView;

	public WalkthroughActivity_ViewBinding(final WalkthroughActivity target, View source) {
		this.target = target;

		View view;
		// Each lookup throws if the id is missing or has the wrong type, and the quoted text names
		// the field in the error.
		target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
		target.circleIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'circleIndicator'", CircleIndicator.class);
		view = Utils.findRequiredView(source, R.id.btn_close, "method 'onCloseButtonClick'");
		closeButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onCloseButtonClick(v);
			}
		});
	}

	@Override
	public void unbind() {
		WalkthroughActivity target = this.target;
		// A second unbind throws instead of doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.viewPager = null;
		target.circleIndicator = null;

		closeButtonView.setOnClickListener(null);
		closeButtonView = null;
	}
}
