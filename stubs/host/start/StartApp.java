// Start command host: runs the app under Robolectric (its Android host on the JVM) beside the
// stand-in backend and a stand-in toothbrush in range, opens the launcher activity as a tap on the
// app icon does, and prints what each screen shows. A user's steps come from the system property
// brushlink.steps, separated by ';': "click <text or view id>", "type <view id> <text>",
// "wait <seconds>", "back". Run by the README's start command (mvn ... -Dtest=StartApp).
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import com.velvemex.brushlink.services.BrushlinkBluetoothService;
import device.Toothbrush;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("brushlink.port", 8080));
        System.setProperty("brushlink.api.url", server.baseUrl());
        System.out.println("Backend stand-in at " + server.baseUrl());
        // Bluetooth on, and location allowed when the app first asked for it
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the system creates the Bluetooth service when an activity binds it
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(BrushlinkBluetoothService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BrushlinkBluetoothService.class), binder);
        Toothbrush brush = Toothbrush.v2("F0:0D:00:00:01:01", "2.40").inRange();
        System.out.println("Toothbrush stand-in in range at " + brush.address());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.velvemex.brushlink", "com.velvemex.brushlink.ui.main.MainActivity");
            open(launch);
            settle(1500);
            show();
            for (String step : System.getProperty("brushlink.steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                System.out.println("> " + step);
                perform(step);
                show();
            }
        } finally {
            while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
            server.stop();
        }
    }

    private void perform(String step) throws Exception {
        String[] words = step.split(" ", 3);
        View root = stack.peek().get().getWindow().getDecorView();
        switch (words[0]) {
            case "click":
                View target = find(root, step.substring(6).trim());
                if (target == null) throw new IllegalArgumentException("nothing to click: " + step);
                target.performClick();
                break;
            case "type":
                ((EditText) find(root, words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "wait":
                settle(Long.parseLong(words[1]) * 1000);
                break;
            case "back":
                stack.peek().get().onBackPressed();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        settle(1500);
    }

    /** Lets the main looper, the backend and the brush run, and follows the activities the app starts and finishes. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = stack.peek().get();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            } else if (top.isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                stack.peek().resume();
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private void open(Intent intent) throws Exception {
        if (!stack.isEmpty()) stack.peek().pause().stop();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private void show() {
        Activity top = stack.peek().get();
        System.out.println("== " + top.getClass().getSimpleName() + " ==");
        print(top.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 || view instanceof EditText) {
            String id = view.getId() == View.NO_ID ? "" : "[" + name(view) + "] ";
            System.out.println("  " + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View find(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) return null;
        boolean byText = view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(key);
        if (byText || view.getId() != View.NO_ID && key.equals(name(view))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
