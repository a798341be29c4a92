/*
 * Connects a DeviceOrientationFragment to its layout. The constructor looks up two text views, the
 * rectangle view, the circle view and the next button inside the given root view. It stores them
 * in the fragment's fields and routes button clicks to onNextButtonClick. unbind reverses this and
 * may be called only once.
 */
package com.velvemex.brushlink.ui.setup.placement;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.setup.placement.view.CircleView;
import com.velvemex.brushlink.ui.setup.placement.view.RectangleView;

public class DeviceOrientationFragment_ViewBinding implements Unbinder {
    private DeviceOrientationFragment target;

    /**
     * Kept apart from target.nextButton because unbind nulls the fragment's fields first and still
     * needs the button to remove its click listener.
     */
    private View nextButtonView;

    public DeviceOrientationFragment_ViewBinding(final DeviceOrientationFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent or the view has another type, so the layout must
        // contain all five ids.
        target.topTextView = Utils.findRequiredViewAsType(source, R.id.top_text, "field 'topTextView'", TextView.class);
        target.bottomTextView = Utils.findRequiredViewAsType(source, R.id.bottom_text, "field 'bottomTextView'", TextView.class);
        target.rectangleView = Utils.findRequiredViewAsType(source, R.id.toothbrush_rectangle, "field 'rectangleView'", RectangleView.class);
        target.circleView = Utils.findRequiredViewAsType(source, R.id.toothbrush_circle, "field 'circleView'", CircleView.class);
        view = Utils.findRequiredView(source, R.id.btn_next, "field 'nextButton' and method 'onNextButtonClick'");
        target.nextButton = Utils.castView(view, R.id.btn_next, "field 'nextButton'", Button.class);
        nextButtonView = view;
        // The debouncing listener filters rapid repeat taps before they reach onNextButtonClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextButtonClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        DeviceOrientationFragment target = this.target;
        // A second call finds target already null and throws, so each binding can be cleared only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topTextView = null;
        target.bottomTextView = null;
        target.rectangleView = null;
        target.circleView = null;
        target.nextButton = null;

        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
