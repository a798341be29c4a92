/*
 * Draws a tooth-model picture for one of six jaw positions and animates three layers on it: a
 * highlight overlay for one tooth surface, a ring that slides back and forth along a short path,
 * and a run of frames when the picture turns between the left, front and right views. setState
 * picks the position and surface and queues delayed handler messages. onMessage starts the overlay
 * and ring fades or swaps the shown frame. The animator update listeners copy animated values into
 * fields that onDraw reads. Each queued message is also recorded with a wall-clock due time, so
 * pause can empty the handler queue and resume can resend the messages shifted by the time spent
 * paused.
 */
package com.velvemex.brushlink.ui.brush.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.collection.LruCache;

import com.velvemex.brushlink.R;

import eu.oblalix.toolkit.ui.animation.PausableValueAnimator;
import eu.oblalix.toolkit.util.MathUtils;
import eu.oblalix.toolkit.util.WeakHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Delayed messages come back through WeakHandler.Callback.onMessage, because initialize builds the
 * handler with this view as its callback.
 */
public class TeethModelView extends View implements WeakHandler.Callback {

    /**
     * Message codes that onMessage handles; cancelMessages removes all five from the handler
     * queue.
     */
    private static final int MESSAGE_OVERLAY_SHOW = 1;
    private static final int MESSAGE_OVERLAY_HIDE = 2;
    private static final int MESSAGE_SHOW_FRAME = 3;
    private static final int MESSAGE_RING_SHOW = 4;
    private static final int MESSAGE_RING_HIDE = 5;

    /**
     * Jaw positions: even values are lower and odd values upper. sideIndex folds each pair into
     * one side, and drawRing gives each position its own ring path.
     */
    private static final int STATE_FRONT_LOWER = 0;
    private static final int STATE_FRONT_UPPER = 1;
    private static final int STATE_RIGHT_LOWER = 2;
    private static final int STATE_RIGHT_UPPER = 3;
    private static final int STATE_LEFT_LOWER = 4;
    private static final int STATE_LEFT_UPPER = 5;

    /**
     * The side codes index sSideDrawables and the rows of sOverlayDrawables, so their order must
     * match the order used when those arrays are built in the static block.
     */
    private static final int SIDE_LEFT = 0;
    private static final int SIDE_FRONT = 1;
    private static final int SIDE_RIGHT = 2;

    /**
     * Tooth surface passed to setState; overlayIndex combines it with the state to pick the
     * overlay column.
     */
    private static final int SURFACE_INNER = 0;
    private static final int SURFACE_CHEEK = 1;
    private static final int SURFACE_BITING = 2;

    /**
     * Column indexes into each sOverlayDrawables row. Each upper code is the matching lower code
     * plus 4, and overlayIndex only returns these six values.
     */
    private static final int OVERLAY_LOWER_CHEEK = 0;
    private static final int OVERLAY_LOWER_BITING = 1;
    private static final int OVERLAY_LOWER_INNER = 2;
    private static final int OVERLAY_UPPER_CHEEK = 4;
    private static final int OVERLAY_UPPER_BITING = 5;
    private static final int OVERLAY_UPPER_INNER = 6;

    private static final int[] sSideDrawables;
    private static final int[][] sOverlayDrawables;

    static {
        // Order left, front, right matches SIDE_LEFT, SIDE_FRONT and SIDE_RIGHT.
        sSideDrawables = new int[]{
                R.drawable.bp_left,
                R.drawable.bp_front,
                R.drawable.bp_right
        };
        // One row per side, eight columns each, read as sOverlayDrawables[sideIndex][overlayIndex]
        // in onDraw.
        sOverlayDrawables = new int[3][];
        sOverlayDrawables[SIDE_LEFT] = new int[]{
                R.drawable.bp_left_overlay_lower_cheek,
                R.drawable.bp_left_overlay_lower_biting,
                R.drawable.bp_left_overlay_lower_inner,
                R.drawable.bp_left_overlay_lower_full,
                R.drawable.bp_left_overlay_upper_cheek,
                R.drawable.bp_left_overlay_upper_biting,
                R.drawable.bp_left_overlay_upper_inner,
                R.drawable.bp_left_overlay_upper_full
        };
        sOverlayDrawables[SIDE_FRONT] = new int[]{
                R.drawable.bp_front_overlay_lower_cheek,
                R.drawable.bp_front_overlay_lower_inner,
                R.drawable.bp_front_overlay_lower_inner,
                R.drawable.bp_front_overlay_lower_inner,
                R.drawable.bp_front_overlay_upper_cheek,
                R.drawable.bp_front_overlay_lower_inner,
                R.drawable.bp_front_overlay_upper_inner,
                R.drawable.bp_front_overlay_lower_inner
        };
        sOverlayDrawables[SIDE_RIGHT] = new int[]{
                R.drawable.bp_right_overlay_lower_cheek,
                R.drawable.bp_right_overlay_lower_biting,
                R.drawable.bp_right_overlay_lower_inner,
                R.drawable.bp_right_overlay_lower_full,
                R.drawable.bp_right_overlay_upper_cheek,
                R.drawable.bp_right_overlay_upper_biting,
                R.drawable.bp_right_overlay_upper_inner,
                R.drawable.bp_right_overlay_upper_full
        };
    }

    /**
     * Delivers the delayed messages queued by scheduleMessage and rescheduleMessages back to
     * onMessage.
     */
    private WeakHandler handler;
    /**
     * Pixels per dp, used to size the stroke, the ring radius and the default measured size.
     */
    private float density;
    private Paint strokePaint;
    private Paint fillPaint;

    /**
     * Current position and surface. These defaults match what reset restores.
     */
    private int state = STATE_FRONT_LOWER;
    private int surface = SURFACE_INNER;
    /**
     * Overlay opacity from 0 to 1, written only by overlayUpdateListener; onDraw skips the overlay
     * at exactly 0.
     */
    private float overlayAlpha;
    /**
     * Ring opacity from 0 to 1, written by ringUpdateListener and zeroed by setState when no pulse
     * is running.
     */
    private float ringAlpha;
    /**
     * Position along the ring path from 0 (start point) to 1 (end point), driven by the pulse
     * animator.
     */
    private float progress;
    /**
     * Resource id of the transition frame being shown, or 0 to show the static side picture.
     */
    private int animationFrame;

    /**
     * Loaded drawables keyed by resource id, at most 8 entries; evicted ids are loaded again from
     * resources on the next draw.
     */
    private LruCache<Integer, Drawable> drawableCache = new LruCache<>(8);
    private PausableValueAnimator overlayAnimator;
    private PausableValueAnimator ringAnimator;
    private PausableValueAnimator pulseAnimator;

    // Pause and resume related
    private List<ScheduledMessage> pendingMessages = new ArrayList<>();
    /**
     * Guards pause and resume against repeated calls; pausedAt is the wall-clock time of the last
     * pause, used by resume to shift due times.
     */
    private boolean paused;
    private long pausedAt;

    /**
     * Each listener stores the animator's current value and invalidates, so the next onDraw uses
     * it.
     */
    private ValueAnimator.AnimatorUpdateListener overlayUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    overlayAlpha = (float) animation.getAnimatedValue();
                    invalidate();
                }
            };
    /**
     * Feeds ringAlpha, which drawRing turns into the stroke and fill alpha.
     */
    private ValueAnimator.AnimatorUpdateListener ringUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ringAlpha = (float) animation.getAnimatedValue();
                    invalidate();
                }
            };
    /**
     * Feeds progress, so the ring moves from start to end of its path and back as the pulse
     * repeats.
     */
    private ValueAnimator.AnimatorUpdateListener pulseUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            };

    /**
     * Every constructor calls initialize after super, so the handler and paints exist before any
     * other method runs.
     */
    public TeethModelView(Context context) {
        super(context);
        initialize(context);
    }

    public TeethModelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TeethModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * The four-argument View constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TeethModelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        // Makes sure the framework calls onDraw for this view.
        setWillNotDraw(false);

        handler = new WeakHandler(this);
        density = context.getResources().getDisplayMetrics().density;

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A 3 dp outline; at density 2 it is 6 pixels wide.
        strokePaint.setStrokeWidth(3.0f * density);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // Translucent white; drawRing overwrites the alpha on every draw, so only the white colour
        // lasts.
        fillPaint.setColor(0x66FFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Queued messages are removed and the animators cancelled. pendingMessages are kept.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelMessages();
        if (overlayAnimator != null) {
            overlayAnimator.cancel();
        }
        if (ringAnimator != null) {
            ringAnimator.cancel();
        }
        // Nulls pulseAnimator as well, so onDraw stops drawing the ring and the next setState
        // builds a new pulse.
        stopPulse();
    }

    /**
     * Default size is 244 by 267 dp, rounded up: at density 2.75 that is 671 by 735 pixels.
     * EXACTLY takes the parent's size, AT_MOST caps the default at it, and UNSPECIFIED keeps the
     * default.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = (int) Math.ceil(244.0f * density);
        int height = (int) Math.ceil(267.0f * density);

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                width = Math.min(width, widthSize);
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(height, heightSize);
                break;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn before layout gives the view a size.
        if (width == 0 || height == 0) {
            return;
        }

        // Half sizes used as the drawing centre; drawRing doubles them back, so an odd width of
        // 301 becomes 300 there.
        int hcx = width / 2;
        int hcy = height / 2;
        int sideIndex = sideIndex(state);
        int overlayIndex = overlayIndex(state, surface);
        // During a turn the transition frame replaces the static side picture. MESSAGE_SHOW_FRAME
        // with arg1 0 switches back to the static picture.
        if (animationFrame == 0) {
            drawCenteredDrawable(canvas, hcx, hcy, loadDrawable(sSideDrawables[sideIndex]), 1f);
        } else {
            drawCenteredDrawable(canvas, hcx, hcy, loadDrawable(animationFrame), 1f);
        }
        // The ring is drawn below the overlay for the inner surface, above it otherwise
        if (pulseAnimator != null && surface == SURFACE_INNER) {
            drawRing(canvas, hcx, hcy);
        }
        // Column from overlayIndex and row from sideIndex pick the highlight for the current
        // surface.
        if (overlayAlpha != 0f) {
            drawCenteredDrawable(canvas, hcx, hcy, loadDrawable(sOverlayDrawables[sideIndex][overlayIndex]), overlayAlpha);
        }
        if (pulseAnimator != null && surface != SURFACE_INNER) {
            drawRing(canvas, hcx, hcy);
        }
    }

    /**
     * Draws at the drawable's intrinsic size centred on the view, without scaling to the view
     * size. Opacity 0 to 1 maps to 0 to 255, for example 0.5 rounds to 128. Cached drawables are
     * shared, so bounds and alpha are set again on every call.
     */
    private void drawCenteredDrawable(Canvas canvas, int hcx, int hcy, Drawable drawable, float alpha) {
        int hw = drawable.getIntrinsicWidth() / 2;
        int hh = drawable.getIntrinsicHeight() / 2;
        drawable.setBounds(hcx - hw, hcy - hh, hcx + hw, hcy + hh);
        drawable.setAlpha(MathUtils.clamp(Math.round(alpha * 255f), 0, 255));
        drawable.draw(canvas);
    }

    /**
     * Each position has a start point a and an end point b given as fractions of the view's width
     * and height.
     */
    private void drawRing(Canvas canvas, int hcx, int hcy) {
        float ax, ay, bx, by;

        // Relative start (a) and end (b) positions of the ring
        switch (state) {
            case STATE_FRONT_LOWER:
                ax = 0.35f;
                ay = 0.82f;
                bx = 0.65f;
                by = 0.82f;
                break;
            case STATE_FRONT_UPPER:
                ax = 0.35f;
                ay = 0.18f;
                bx = 0.65f;
                by = 0.18f;
                break;
            case STATE_RIGHT_LOWER:
                ax = 0.165f;
                ay = 0.54f;
                bx = 0.494f;
                by = 0.746f;
                break;
            case STATE_RIGHT_UPPER:
                ax = 0.205f;
                ay = 0.4f;
                bx = 0.506f;
                by = 0.254f;
                break;
            case STATE_LEFT_LOWER:
                ax = 0.835f;
                ay = 0.54f;
                bx = 0.506f;
                by = 0.746f;
                break;
            case STATE_LEFT_UPPER:
                ax = 0.795f;
                ay = 0.4f;
                bx = 0.494f;
                by = 0.254f;
                break;
            default:
                ax = 0f;
                ay = 0f;
                bx = 0f;
                by = 0f;
                break;
        }

        // For the cheek surface the path shifts toward the outside of the jaw: down for lower
        // positions, up for upper ones. Side positions shift by 0.06 and front positions by 0.03.
        if (surface == SURFACE_CHEEK) {
            if (state == STATE_RIGHT_LOWER || state == STATE_LEFT_LOWER) {
                ay += 0.06f;
                by += 0.06f;
            }
            if (state == STATE_RIGHT_UPPER || state == STATE_LEFT_UPPER) {
                ay -= 0.06f;
                by -= 0.06f;
            }
            if (state == STATE_FRONT_LOWER) {
                ay += 0.03f;
                by += 0.03f;
            }
            if (state == STATE_FRONT_UPPER) {
                ay -= 0.03f;
                by -= 0.03f;
            }
        }

        // Linear blend of a and b by progress. In the front lower position with width 300 and
        // progress 0.5, x is (0.35 × 0.5 + 0.65 × 0.5) × 300 = 150.
        float x = (ax * (1f - progress) + bx * progress) * (hcx * 2);
        float y = (ay * (1f - progress) + by * progress) * (hcy * 2);

        // The stroke takes the full ring opacity and the fill 40 percent of it; at ringAlpha 1
        // that gives 255 and 102.
        strokePaint.setAlpha(MathUtils.clamp(Math.round(ringAlpha * 255f), 0, 255));
        fillPaint.setAlpha(MathUtils.clamp(Math.round(ringAlpha * 255f * 0.4f), 0, 255));

        // A 20 dp circle; the fill is drawn first so the outline lies on top.
        canvas.drawCircle(x, y, 20 * density, fillPaint);
        canvas.drawCircle(x, y, 20 * density, strokePaint);
    }

    /**
     * Returns the cached instance when present, so every caller shares one Drawable per resource
     * id and its bounds and alpha.
     */
    @SuppressWarnings("deprecation")
    private Drawable loadDrawable(int resId) {
        Drawable drawable = drawableCache.get(resId);
        if (drawable != null) {
            return drawable;
        }

        //noinspection deprecation
        drawable = getContext().getResources().getDrawable(resId);
        drawableCache.put(resId, drawable);
        return drawable;
    }

    /**
     * Maps lower and upper of each side to that side. Any value outside 0 to 5 throws.
     */
    private static int sideIndex(int state) {
        switch (state) {
            case STATE_FRONT_LOWER:
            case STATE_FRONT_UPPER:
                return SIDE_FRONT;
            case STATE_RIGHT_LOWER:
            case STATE_RIGHT_UPPER:
                return SIDE_RIGHT;
            case STATE_LEFT_LOWER:
            case STATE_LEFT_UPPER:
                return SIDE_LEFT;
            default:
                throw new RuntimeException("Unreachable code reached");
        }
    }

    /**
     * Lower states map to columns 0 to 2 and upper states to 4 to 6. For example STATE_LEFT_UPPER
     * with SURFACE_BITING gives OVERLAY_UPPER_BITING, that is 5, which selects
     * bp_left_overlay_upper_biting in the left row.
     */
    private static int overlayIndex(int state, int surface) {
        switch (state) {
            case STATE_FRONT_LOWER:
            case STATE_RIGHT_LOWER:
            case STATE_LEFT_LOWER:
                switch (surface) {
                    case SURFACE_INNER:
                        return OVERLAY_LOWER_INNER;
                    case SURFACE_CHEEK:
                        return OVERLAY_LOWER_CHEEK;
                    case SURFACE_BITING:
                        return OVERLAY_LOWER_BITING;
                    default:
                        throw new RuntimeException("Unreachable code reached");
                }
            case STATE_FRONT_UPPER:
            case STATE_RIGHT_UPPER:
            case STATE_LEFT_UPPER:
                switch (surface) {
                    case SURFACE_INNER:
                        return OVERLAY_UPPER_INNER;
                    case SURFACE_CHEEK:
                        return OVERLAY_UPPER_CHEEK;
                    case SURFACE_BITING:
                        return OVERLAY_UPPER_BITING;
                    default:
                        throw new RuntimeException("Unreachable code reached");
                }
            default:
                throw new RuntimeException("Unreachable code reached");
        }
    }

    /**
     * Only one overlay fade runs at a time. The new animator starts from alpha0, not from the
     * current overlayAlpha.
     */
    private void animateOverlay(float alpha0, float alpha1, int duration) {
        if (overlayAnimator != null) {
            overlayAnimator.cancel();
            overlayAnimator = null;
        }
        overlayAnimator = PausableValueAnimator.ofPausable(alpha0, alpha1);
        overlayAnimator.setDuration(duration);
        overlayAnimator.setInterpolator(new LinearInterpolator());
        overlayAnimator.addUpdateListener(overlayUpdateListener);
        overlayAnimator.start();
    }

    /**
     * Same pattern as animateOverlay, but for ringAlpha.
     */
    private void animateRing(float alpha0, float alpha1, int duration) {
        if (ringAnimator != null) {
            ringAnimator.cancel();
            ringAnimator = null;
        }
        ringAnimator = PausableValueAnimator.ofPausable(alpha0, alpha1);
        ringAnimator.setDuration(duration);
        ringAnimator.setInterpolator(new LinearInterpolator());
        ringAnimator.addUpdateListener(ringUpdateListener);
        ringAnimator.start();
    }

    /**
     * Does nothing while a pulse runs, so repeated setState calls keep the ring's motion
     * continuous. Each cycle goes from 0 to 1 in 1000 ms, then reverses, with no end.
     */
    private void startPulse() {
        if (pulseAnimator != null) {
            return;
        }
        pulseAnimator = PausableValueAnimator.ofPausable(0f, 1f);
        pulseAnimator.setDuration(1000);
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.addUpdateListener(pulseUpdateListener);
        pulseAnimator.start();
    }

    /**
     * Cancelling alone would leave the field set; nulling it is what onDraw and startPulse test.
     */
    private void stopPulse() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }

    public void setState(int newState, int newSurface, int duration) {
        // sideIndex throws for an unknown newState before any field changes. An unknown newSurface is
        // not checked here and throws later from overlayIndex during onDraw.
        boolean needTransition = sideIndex(state) != sideIndex(newState);
        // From here on, pendingMessages holds only this call's messages, which is what resume will
        // resend.
        pendingMessages.clear();
        handler.removeMessages(MESSAGE_OVERLAY_HIDE);
        handler.removeMessages(MESSAGE_OVERLAY_SHOW);
        if (needTransition) {
            handler.removeMessages(MESSAGE_SHOW_FRAME);
            // Six frames about 33 ms apart, then a frame message with arg1 0 at 200 ms to show the
            // static picture. Turning to left or right plays that side's to-front frames from 6
            // down to 1; turning to front plays them from 1 up to 6, using the side being left.
            switch (sideIndex(newState)) {
                case SIDE_LEFT:
                    // The first frame is set directly, so the invalidate at the end of this call
                    // already shows it; later frames arrive by message.
                    animationFrame = R.drawable.bp_anim_left_to_front_6;
                    scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_left_to_front_5, 0), 33);
                    scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_left_to_front_4, 0), 66);
                    scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_left_to_front_3, 0), 99);
                    scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_left_to_front_2, 0), 133);
                    scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_left_to_front_1, 0), 166);
                    scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, 0, 0), 200);
                    break;
                case SIDE_FRONT:
                    if (sideIndex(state) == SIDE_LEFT) {
                        animationFrame = R.drawable.bp_anim_left_to_front_1;
                        scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_left_to_front_2, 0), 33);
                        scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_left_to_front_3, 0), 66);
                        scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_left_to_front_4, 0), 99);
                        scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_left_to_front_5, 0), 133);
                        scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_left_to_front_6, 0), 166);
                        scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, 0, 0), 200);
                    } else {
                        animationFrame = R.drawable.bp_anim_right_to_front_1;
                        scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_right_to_front_2, 0), 33);
                        scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_right_to_front_3, 0), 66);
                        scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_right_to_front_4, 0), 99);
                        scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_right_to_front_5, 0), 133);
                        scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_right_to_front_6, 0), 166);
                        scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, 0, 0), 200);
                    }
                    break;
                case SIDE_RIGHT:
                    animationFrame = R.drawable.bp_anim_right_to_front_6;
                    scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_right_to_front_5, 0), 33);
                    scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_right_to_front_4, 0), 66);
                    scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_right_to_front_3, 0), 99);
                    scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_right_to_front_2, 0), 133);
                    scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, R.drawable.bp_anim_right_to_front_1, 0), 166);
                    scheduleMessage(handler.obtainMessage(MESSAGE_SHOW_FRAME, 0, 0), 200);
                    break;
            }
        }

        // onDraw reads the new state right away, but the static picture for the new side appears
        // only once animationFrame returns to 0.
        this.state = newState;
        this.surface = newSurface;

        // duration is this position's total time in ms. With duration 3000 and no turn, the
        // overlay fades in at 0, the ring at 450, the ring fades out at 2550 and the overlay at
        // 2750. A turn delays the overlay to 500 and the ring to 750.
        scheduleMessage(handler.obtainMessage(MESSAGE_OVERLAY_HIDE), duration - 250);
        scheduleMessage(handler.obtainMessage(MESSAGE_OVERLAY_SHOW), needTransition ? 500 : 0);
        // With no pulse running the ring starts hidden; a running pulse keeps its current ring
        // opacity until MESSAGE_RING_SHOW fades it in again from 0.
        if (pulseAnimator == null) {
            ringAlpha = 0;
        }
        // The ring messages of an earlier call are removed here, its overlay messages above, and
        // its frame messages when a new transition replaces them.
        handler.removeMessages(MESSAGE_RING_HIDE);
        handler.removeMessages(MESSAGE_RING_SHOW);
        scheduleMessage(handler.obtainMessage(MESSAGE_RING_HIDE), duration - 450);
        scheduleMessage(handler.obtainMessage(MESSAGE_RING_SHOW), needTransition ? 750 : 450);
        // The pulse starts with ringAlpha hidden, and the ring becomes visible through
        // MESSAGE_RING_SHOW.
        startPulse();
        invalidate();
    }

    /**
     * Returns to the front lower inner picture and ends any turn. Stopping the pulse removes the
     * ring from onDraw. Queued messages and the overlay and ring animators are not touched here.
     */
    public void reset() {
        state = STATE_FRONT_LOWER;
        surface = SURFACE_INNER;
        animationFrame = 0;
        stopPulse();
        invalidate();
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_OVERLAY_SHOW:
                animateOverlay(0, 1, 250);
                break;
            case MESSAGE_OVERLAY_HIDE:
                animateOverlay(1, 0, 250);
                break;
            case MESSAGE_SHOW_FRAME:
                animationFrame = msg.arg1;
                invalidate();
                break;
            case MESSAGE_RING_SHOW:
                animateRing(0, 1, 250);
                break;
            case MESSAGE_RING_HIDE:
                animateRing(1, 0, 150);
                break;
        }
    }

    /**
     * Pauses the animators and clears the handler queue. pendingMessages keeps the due times that
     * resume needs.
     */
    public void pause() {
        if (paused) return;

        if (overlayAnimator != null) {
            overlayAnimator.pause();
        }
        if (ringAnimator != null) {
            ringAnimator.pause();
        }
        if (pulseAnimator != null) {
            pulseAnimator.pause();
        }
        paused = true;
        pausedAt = System.currentTimeMillis();
        cancelMessages();
    }

    public void resume() {
        if (!paused) return;

        if (overlayAnimator != null) {
            overlayAnimator.resume();
        }
        if (ringAnimator != null) {
            ringAnimator.resume();
        }
        if (pulseAnimator != null) {
            pulseAnimator.resume();
        }
        paused = false;

        // Shifting by the paused span keeps each message's remaining delay. A message due at
        // T+2000, paused at T+500 for 3000 ms, becomes due at T+5000 and is resent at T+3500 with
        // delay 1500, the same 1500 that was left at the pause.
        long delta = System.currentTimeMillis() - pausedAt;
        for (ScheduledMessage sm : pendingMessages) {
            sm.dueTime += delta;
        }
        rescheduleMessages();
    }

    private void cancelMessages() {
        handler.removeMessages(MESSAGE_OVERLAY_SHOW);
        handler.removeMessages(MESSAGE_OVERLAY_HIDE);
        handler.removeMessages(MESSAGE_SHOW_FRAME);
        handler.removeMessages(MESSAGE_RING_SHOW);
        handler.removeMessages(MESSAGE_RING_HIDE);
    }

    private void rescheduleMessages() {
        for (ScheduledMessage sm : pendingMessages) {
            // Records whose due time has already passed are not resent; this includes messages
            // that were delivered before the pause.
            if (sm.dueTime >= System.currentTimeMillis()) {
                handler.sendMessageDelayed(
                        Message.obtain(handler, sm.messageWhat, sm.messageArg1, sm.messageArg2, sm.messageObj),
                        sm.dueTime - System.currentTimeMillis());
            }
        }
    }

    /**
     * Records a copy of the message fields with an absolute due time, so resume can rebuild the
     * message after the original has been dispatched.
     */
    private void scheduleMessage(Message msg, int delay) {
        pendingMessages.add(new ScheduledMessage(msg, System.currentTimeMillis() + delay));
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Holds the fields needed to rebuild a Message. Only dueTime is mutable, because resume shifts
     * it.
     */
    private class ScheduledMessage {
        public final int messageWhat;
        public final int messageArg1;
        public final int messageArg2;
        public final Object messageObj;
        public long dueTime;

        public ScheduledMessage(Message msg, long dueTime) {
            this.messageWhat = msg.what;
            this.messageArg1 = msg.arg1;
            this.messageArg2 = msg.arg2;
            this.messageObj = msg.obj;
            this.dueTime = dueTime;
        }
    }
}
