/*
 * Sets the enabled flag on a view and, depth first, on every descendant when the view is a
 * ViewGroup; disable and enable are shorthands that pass false and true.
 */
package eu.oblalix.toolkit.ui.helpers;

import android.view.View;
import android.view.ViewGroup;

public class ViewEnabler {

    public static void setEnabledRecursively(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup layout = (ViewGroup) view;
            for (int i = 0; i < layout.getChildCount(); i++) {
                View childView = layout.getChildAt(i);
                setEnabledRecursively(childView, enabled);
            }
        }
    }
    public static void disable(View view) { setEnabledRecursively(view, false); }
    public static void enable(View view) { setEnabledRecursively(view, true); }
}
