/*
 * Frame layout whose shadow is drawn at reduced opacity. Every constructor runs readAttributes,
 * which reads the shadowAlpha attribute with a default of 0.35. On API 21 and above it then
 * installs an AlphaOutlineProvider that multiplies the background outline's alpha by that value.
 */
package eu.oblalix.toolkit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import eu.oblalix.toolkit.R;

public class SoftShadowFrameLayout extends FrameLayout {

    private float shadowAlpha = 0.35f;

    public SoftShadowFrameLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public SoftShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SoftShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // With no attribute set, as in the code-only constructor, the field's 0.35 default is
        // kept.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SoftShadowLayout);
            shadowAlpha = typedArray.getFloat(R.styleable.SoftShadowLayout_shadowAlpha, 0.35f);
            typedArray.recycle();
        }

        // Outline providers exist only from API 21, so nothing is installed on older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ViewOutlineProvider defaultOutlineProvider = ViewOutlineProvider.BACKGROUND;
            // The BACKGROUND provider takes the outline from the background drawable, and the
            // wrapper scales its alpha by shadowAlpha.
            setOutlineProvider(new AlphaOutlineProvider(defaultOutlineProvider, shadowAlpha));
        }
    }

}
