/*
 * Draws a drawable inline in text, centred vertically on the font. getSize reports the drawable's
 * right bound as the span width. When given line metrics, it also widens the ascent and descent so
 * a drawable taller than the font fits. draw then translates the canvas so the drawable's middle
 * sits near the font's middle, lifted slightly.
 */
package eu.oblalix.toolkit.ui.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class CenteredDrawableSpan extends DynamicDrawableSpan {
    private final Drawable drawable;
    private final boolean tinted;

    public CenteredDrawableSpan(Drawable drawable) {
        this.drawable = drawable;
        this.tinted = false;
    }

    public CenteredDrawableSpan(Context context, int idRes) {
        this.drawable = context.getResources().getDrawable(idRes);
        // getSize and draw read width and height from the bounds, so they are set to the intrinsic
        // size here; the other constructor relies on bounds already set on the given drawable.
        this.drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        this.tinted = false;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Rect rect = drawable.getBounds();

        if (fm != null) {
            Paint.FontMetrics fmPaint = paint.getFontMetrics();
            float fontHeight = -fmPaint.ascent + fmPaint.descent;

            float drHeight = drawable.getBounds().height();
            float off = fmPaint.ascent;
            // Extend the line metrics by part of the height the drawable exceeds the font
            off -= (drHeight - fontHeight) / 1.5f;

            // Example: ascent -20 and descent 5 give a font height of 25. A 40 px drawable exceeds
            // that by 15, so 10 is added on each side, giving ascent -30 and descent 15.
            fm.ascent = (int) Math.ceil(off);
            fm.descent = (int) Math.ceil(fmPaint.descent + (drHeight - fontHeight) / 1.5f);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }

        // The width is the right edge of the bounds, which equals the drawable width only when the
        // left bound is 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // save and restore bracket the translate, so text drawn after the span keeps the
        // untranslated coordinates.
        canvas.save();

        Paint.FontMetrics fm = paint.getFontMetrics();

        int imageHeight = drawable.getBounds().height();

        float fontHeight = -fm.ascent + fm.descent;
        float raise = fontHeight * 0.025f;
        // y is the baseline. Example: y 100, ascent -20, descent 5, image 40 and raise 0.625 give
        // 100 + 5 - 40 + 7.5 - 0.625 = 71.875, floored to 71. The image spans 71 to 111 with its
        // middle at 91, just above the font's middle of 92.5.
        float drawableTop = y + fm.descent - imageHeight + (imageHeight - fontHeight) / 2f - raise;
        canvas.translate(x, (int) Math.floor(drawableTop));
        if (tinted) {
            drawable.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
        }
        drawable.draw(canvas);
        canvas.restore();
    }
}
