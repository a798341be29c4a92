/*
 * Builds the slide-and-fade used for title changes: the incoming view starts offset and
 * transparent and eases into place over 200 ms, while the outgoing view's animator moves the other
 * way and fades, and is returned unstarted. Example: density 2 gives a 60-pixel offset; forward
 * starts the new view at +60 and moves the old one by -60.
 */
package com.velvemex.brushlink.ui.setup

import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import eu.oblalix.toolkit.ui.animation.ViewRemovalAnimator

internal class SlideAnimator(private val isBack: Boolean) : ViewRemovalAnimator.AnimatorProvider {
    override fun createAnimator(targetView: View, otherView: View, parent: ViewGroup): ViewPropertyAnimator {
        val density = targetView.resources.displayMetrics.density
        val directionMultiplier: Float = if (isBack) -1f else 1f
        targetView.translationX = DISTANCE_FROM_CENTER * density * directionMultiplier
        targetView.alpha = 0f
        targetView.animate()
                .setDuration(ANIMATION_DURATION)
                .translationX(0f)
                .alpha(1f)
                .start()
        return otherView.animate()
                .setDuration(ANIMATION_DURATION)
                .translationXBy(-DISTANCE_FROM_CENTER * density * directionMultiplier)
                .alpha(0f)
    }

    companion object {
        private const val ANIMATION_DURATION: Long = 200
        private const val DISTANCE_FROM_CENTER = 30f
    }
}
