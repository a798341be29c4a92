/*
 * Static view helpers; animateIn resets alpha to 0 and then animates to 1 with default timing.
 */
package eu.oblalix.toolkit.ui.helpers;

import android.view.View;

public class ViewHelpers {
    /**
     * Fades the view in from transparent.
     */
    public static void animateIn(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f);
    }
}
