// Stand-in for the support library's android.support.v4.view.ViewCompat, which Iconify 2.2.2
// (IconTextView and its span animation) calls; the app is on AndroidX and does not ship the support
// library. Only the two members Iconify calls, answered by the framework View itself.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
