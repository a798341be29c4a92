package com.velvemex.brushlink.ui.brush.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import eu.oblalix.toolkit.ui.animation.PausableValueAnimator;
import eu.oblalix.toolkit.util.WeakHandler;

/**
 * A text view that shows a countdown followed by instructions, fading each text in and out.
 */
public class BrushingInstructionsView extends AppCompatTextView implements WeakHandler.Callback {

    /**
     * Base text size read once in init; setTextAndSize always derives the shown size from it, so
     * halving never compounds across texts.
     */
    private float textSize;
    private PausableValueAnimator alphaAnimator;
    private String countdownText;
    private int countdownSeconds;
    private long endTimeMillis;
    private boolean paused;
    private long pauseTimeMillis;

    private WeakHandler handler;

    /**
     * Used for fading out: only alpha changes, and the scale stays where the last fade in left it.
     */
    private ValueAnimator.AnimatorUpdateListener fadeListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            setAlpha((float) animation.getAnimatedValue());
        }
    };

    /**
     * Alpha and scale share one animated value, so a fade in from 0 to 1 also grows the text from
     * nothing to full size.
     */
    private ValueAnimator.AnimatorUpdateListener fadeScaleListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            setAlpha((float) animation.getAnimatedValue());
            setScaleX((float) animation.getAnimatedValue());
            setScaleY((float) animation.getAnimatedValue());
        }
    };

    /**
     * Creates a {@link BrushingInstructionsView} object.
     *
     * @param context The context of this running object (must not be {@code null}).
     */
    public BrushingInstructionsView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Creates a {@link BrushingInstructionsView} object that was inflated from the UI.
     *
     * @param context The context of this running object (must not be {@code null}).
     * @param attrs the set of attributes to use to decorate/define this object.
     */
    public BrushingInstructionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Creates a {@link BrushingInstructionsView} object that was inflated from the UI.
     *
     * @param context The context of this running object (must not be {@code null}).
     * @param attrs the set of attributes to use to decorate/define this object.
     * @param defStyleAttr The style of the object.
     */
    public BrushingInstructionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every pending step so none fires after the view has left the window.
        cancelMessages();
    }

    /**
     * Initializes common settings.
     *
     * @param context The context of this running object (must not be {@code null}).
     */
    private void init(Context context) {
        handler = new WeakHandler(this);
        // Read before any setTextSize call, so it holds the size given by the layout or style.
        textSize = getTextSize();
        setText("");
    }

    /**
     * Starts the countdown: the last seconds before the end are shown one by one, followed by the instructions.
     *
     * @param instructions The text shown when the countdown ends.
     * @param countdownMillis The time until the end of the countdown in milliseconds.
     * @param seconds The number of seconds shown before the instructions.
     */
    public void startCountdown(String instructions, int countdownMillis, int seconds) {
        countdownText = instructions;
        countdownSeconds = seconds;
        // Absolute wall-clock end; scheduleMessages measures every step from it, and resume moves
        // it forward.
        endTimeMillis = System.currentTimeMillis() + countdownMillis;
        // Steps still queued from an earlier countdown are dropped first.
        cancelMessages();
        scheduleMessages();
    }

    /**
     * Starts an animation of the view's alpha between two values, with a specified time duration.
     *
     * @param from alpha value to start the animation on.
     * @param to alpha value to end the animation on.
     * @param durationMillis The time duration of the animation in milliseconds.
     * @param scale true to also scale the view while fading, false to only fade.
     */
    private void startAlphaAnimation(float from, float to, int durationMillis, boolean scale) {
        // Only one animator may drive alpha at a time, so the previous one is cancelled before the
        // next starts.
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }

        alphaAnimator = PausableValueAnimator.ofPausable(from, to);
        alphaAnimator.setDuration(durationMillis);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.addUpdateListener(scale ? fadeScaleListener : fadeListener);
        alphaAnimator.start();
    }

    /**
     * Sets text on this text view and adjusts size accordingly. The text size will be halved if the text is too long.
     *
     * @param text The text to set on the text view (must not be {@code null}).
     */
    private void setTextAndSize(String text) {
        // Texts under six characters, such as a countdown digit, use the base size; longer ones
        // are halved, e.g. 60 px becomes 30 px.
        if (text.length() < 6) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize / 2);
        }
        setText(text);
    }

    @Override
    public void onMessage(Message message) {
        // 1 fades and scales in over 250 ms, 2 fades out over 250 ms without scaling, 3 sets the
        // text carried in message.obj.
        switch (message.what) {
            case 1:
                startAlphaAnimation(0, 1, 250, true);
                break;

            case 2:
                startAlphaAnimation(1, 0, 250, false);
                break;

            case 3:
                setTextAndSize(String.valueOf(message.obj));
                break;

            default:
                // ignore any unknown messages
        }
    }

    /**
     * Pauses the brushing instructions animation, if there is one currently running.
     */
    public void pause() {
        // A repeated pause returns here, so pauseTimeMillis keeps the first pause time and resume
        // shifts the end by the whole pause.
        if (paused) {
            return;
        }

        if (alphaAnimator != null) {
            alphaAnimator.pause();
        }

        // cancel pending messages; they are scheduled again on resume
        cancelMessages();
        paused = true;
        pauseTimeMillis = System.currentTimeMillis();
    }

    /**
     * Resumes the brushing instructions animation, if it was paused.
     */
    public void resume() {
        if (!paused) {
            return;
        }

        if (alphaAnimator != null) {
            alphaAnimator.resume();
        }

        paused = false;
        // Moves the end forward by the paused time: with 3000 ms left and a 2000 ms pause, 3000 ms
        // are still left after resume. The cancelled steps are then rescheduled from it.
        endTimeMillis = endTimeMillis + (System.currentTimeMillis() - pauseTimeMillis);
        scheduleMessages();
    }

    /**
     * Cancels all messages for handling this {@link BrushingInstructionsView}.
     */
    private void cancelMessages() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
    }

    /**
     * Schedules all messages for handling this {@link BrushingInstructionsView}.
     */
    private void scheduleMessages() {
        // Can be negative once the end has passed; every step whose delay is not positive is
        // skipped, so a late resume schedules only what remains.
        final int millisLeft = (int) (endTimeMillis - System.currentTimeMillis());
        final int endOfCountdownMillis = millisLeft + 1000;
        // The last text fades out one second after the end.
        if (endOfCountdownMillis > 0) {
            handler.sendEmptyMessageDelayed(2, endOfCountdownMillis);
        }

        int fadeInDelay;
        int secondsDelay;
        // With 5000 ms left and 3 seconds: "3" fades in at 1250 ms and out at 1750, "2" at 2250
        // and 2750, "1" at 3250 and 3750, the instructions fade in at 4250 and out at 6000. Digit
        // i is fully hidden i seconds before the end.
        for (int i = countdownSeconds; i > 0; i--) {
            secondsDelay = millisLeft - (i * 1000);
            fadeInDelay = secondsDelay - 750;

            // This delay is when the digit is set and fades in; once it has passed, that digit's
            // fade out is skipped too.
            if (fadeInDelay > 0) {
                // The text is sent before the fade in with the same delay; a handler delivers
                // equal-time messages in send order, so the new text is in place when the fade in
                // starts.
                handler.sendMessageDelayed(handler.obtainMessage(3, String.valueOf(i)), fadeInDelay);
                handler.sendEmptyMessageDelayed(1, fadeInDelay);
                if ((secondsDelay - 250) > 0) {
                    handler.sendEmptyMessageDelayed(2, secondsDelay - 250);
                }
            }
        }

        // The instructions fade in 750 ms before the end, 250 ms after the last digit has faded
        // out.
        fadeInDelay = millisLeft - 750;
        if (fadeInDelay > 0) {
            handler.sendMessageDelayed(handler.obtainMessage(3, countdownText), fadeInDelay);
            handler.sendEmptyMessageDelayed(1, fadeInDelay);
        }
    }
}
