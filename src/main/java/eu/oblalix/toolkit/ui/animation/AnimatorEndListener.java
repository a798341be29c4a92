package eu.oblalix.toolkit.ui.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener for which only onAnimationEnd needs to be written.
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
}
