package eu.oblalix.toolkit.ui.helpers;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Helper class for tinting compound (left, top, right, bottom) drawables.
 */
public class TextViewDrawables {

    /**
     * Tints all compound drawables with the text color.
     * @param view TextView
     */
    public static void tintCompoundDrawablesWithTextColor(TextView view) {
        // Mask 15 sets bits 0 to 3, selecting all four drawables.
        applyCompoundDrawablesTint(view, 15, view.getTextColors());
    }

    /**
     * Tints all compound drawables with the color of the given theme attribute.
     * @param view TextView
     * @param colorAttr Color attribute
     */
    public static void tintCompoundDrawables(TextView view, int colorAttr) {
        tintCompoundDrawablesWithColor(view, 15, colorAttr);
    }

    /**
     * Selectively tints compound drawables with the ColorStateList of a theme attribute.
     * @param view TextView
     * @param drawableMask Mask for each drawable, bit 0 left, 1 top, 2 right, 3 bottom
     * @param colorAttr Color attribute
     */
    public static void tintCompoundDrawablesWithColor(TextView view, int drawableMask, int colorAttr) {
        ColorStateList colors = resolveColorStateList(view, colorAttr);
        applyCompoundDrawablesTint(view, drawableMask, colors);
    }

    private static void applyCompoundDrawablesTint(TextView view, int drawableMask, ColorStateList colors) {
        Drawable[] drawables = view.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            // Array order is left, top, right, bottom; mask bits above 3 have no effect.
            if ((drawableMask & (1 << i)) != 0) {
                Drawable drawable = drawables[i];
                // Empty slots stay null and are passed back unchanged.
                if (drawable != null) {
                    drawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTintList(drawable, colors);
                    drawables[i] = drawable;
                }
            }
        }
        // All four are set again with their intrinsic bounds, so any custom bounds on them are
        // replaced.
        view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private static ColorStateList resolveColorStateList(View view, int colorAttr) {
        int[] attrs = {colorAttr};
        // Read from the view's theme, not from any style set on the view itself.
        TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs);
        // Null when the theme does not define the attribute.
        ColorStateList colorStateList = typedArray.getColorStateList(0);
        // Recycled only after the list has been read out of the array.
        typedArray.recycle();
        return colorStateList;
    }
}
