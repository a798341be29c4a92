package eu.oblalix.toolkit.ui.animation;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

/**
 * Creates animations to "delete" a view.
 * A bitmap copy of the view is animated instead of the view itself.
 * There are two advantages:
 * 1. The original view keeps its size and doesn't get smaller.
 * 2. The original view can be deleted before the animation is finished.
 */
public class ViewRemovalAnimator {
    /**
     * Animates the removal of a view (in the window decor view).
     * @param activity Activity this animation is made in
     * @param view View to animate the removal
     * @param animatorProvider Animation creator
     */
    public static void animateRemoval(
            Activity activity,
            View view,
            ViewRemovalAnimator.AnimatorProvider animatorProvider
    ) {
        animateRemovalInGroup(
                (ViewGroup) activity.getWindow().getDecorView(),
                view,
                animatorProvider
        );
    }

    /**
     * Animates the removal of a view (in a layout).
     * @param container Layout to animate the removal in
     * @param view View to animate the removal
     * @param animatorProvider Animation creator
     */
    public static void animateRemovalInGroup(
            final ViewGroup container,
            View view,
            ViewRemovalAnimator.AnimatorProvider animatorProvider
    ) {
        // Invalidate first so the drawing cache is built from the view's current content.
        view.invalidate();
        view.buildDrawingCache();

        Bitmap viewBitmap = view.getDrawingCache();
        // Without a cache bitmap nothing is added and no animation runs.
        if (viewBitmap != null) {
            // The copy is independent of the view's drawing cache, which the view may rebuild or
            // release.
            viewBitmap = viewBitmap.copy(Bitmap.Config.ARGB_8888, false);

            int[] viewPosition = new int[2];
            int[] containerPosition = new int[2];
            view.getLocationInWindow(viewPosition);
            container.getLocationInWindow(containerPosition);

            // This is the position of the view relative to the container. For example, a view at
            // (120, 300) and a container at (0, 80) in the window give (120, 220).
            final float x = viewPosition[0] - containerPosition[0];
            final float y = viewPosition[1] - containerPosition[1];

            ImageView animatedImage = new ImageView(view.getContext());
            animatedImage.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            animatedImage.setImageBitmap(viewBitmap);
            // Appended as the last child, so it draws above the container's other children.
            container.addView(animatedImage);

            animatedImage.setTranslationX(x);
            animatedImage.setTranslationY(y);
            // setListener replaces any listener the provider set on the returned animator. The
            // copy is removed from the container when the animation ends.
            animatorProvider.createAnimator(view, animatedImage, container)
                    .setListener(new AnimatorEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            container.removeView(animatedImage);
                        }
                    });
        }
    }

    public interface AnimatorProvider {
        /**
         * Creates the correct animation for the given view. The viewCopy
         * can be modified (only the image is animated).
         * @param view Original view
         * @param viewCopy Animatable copy of the view
         * @param layout Layout the copy was added to
         * @return ViewPropertyAnimator
         */
        ViewPropertyAnimator createAnimator(View view, View viewCopy, ViewGroup layout);
    }
}
