/*
 * Handler that keeps only a weak reference to its callback, so it does not keep the callback
 * alive; messages arriving after the callback was collected are dropped.
 */
package eu.oblalix.toolkit.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private final WeakReference<Callback> callbackRef;

    public WeakHandler(Looper looper, Callback callback) {
        super(looper);
        callbackRef = new WeakReference<>(callback);
    }

    public WeakHandler(Callback callback) {
        // Without a looper argument, the Handler binds to the calling thread's looper.
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback cb = callbackRef.get();
        if (cb == null)
            return;

        cb.onMessage(msg);
    }

    public interface Callback {
        void onMessage(Message msg);
    }
}
