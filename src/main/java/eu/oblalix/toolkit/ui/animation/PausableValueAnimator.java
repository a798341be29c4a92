/*
 * Adds pause and resume to a float ValueAnimator on all API levels: KitKat and newer use the
 * platform methods, while older releases cancel on pause and restart then seek on resume.
 */
package eu.oblalix.toolkit.ui.animation;

import android.animation.ValueAnimator;
import android.os.Build;

public class PausableValueAnimator extends ValueAnimator {
    /**
     * Play time saved by pause on pre-KitKat devices; Long.MIN_VALUE means none is saved, so
     * resume returns early.
     */
    private long pausedPlayTime;

    public PausableValueAnimator() {
        pausedPlayTime = Long.MIN_VALUE;
    }

    public static PausableValueAnimator ofPausable(float... values) {
        PausableValueAnimator va = new PausableValueAnimator();
        va.setFloatValues(values);
        return va;
    }

    @Override
    public void pause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.pause();
        } else {
            // Remember the play time so that resume() can continue from there
            pausedPlayTime = getCurrentPlayTime();
            cancel();
        }
    }

    @Override
    public void resume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.resume();
        } else {
            if (pausedPlayTime == Long.MIN_VALUE)
                return;

            start();
            // Seek only after start(), then clear the marker so a repeated resume does nothing.
            setCurrentPlayTime(pausedPlayTime);
            pausedPlayTime = Long.MIN_VALUE;
        }
    }
}
