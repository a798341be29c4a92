/*
 * Wraps another outline provider and scales the alpha of the outline it produces, which lowers the
 * opacity of the view's shadow.
 */
package eu.oblalix.toolkit.ui.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public class AlphaOutlineProvider extends ViewOutlineProvider {

    private final ViewOutlineProvider delegate;
    private final float alpha;

    public AlphaOutlineProvider(ViewOutlineProvider delegate, float alpha) {
        this.delegate = delegate;
        this.alpha = alpha;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        delegate.getOutline(view, outline);
        // Example: a delegate alpha of 1.0 and a factor of 0.35 give 0.35.
        outline.setAlpha(outline.getAlpha() * alpha);
    }

}
