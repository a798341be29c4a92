// Start command host: runs the app under Robolectric (its Android host on the JVM) beside the
// stand-in backend and a stand-in toothbrush in range, opens the launcher activity as a tap on the
// app icon does, and prints what each screen shows. It plays what is not the app: Android (a clock
// that follows real time, queued JobScheduler work and started services run, bound services
// destroyed at the last unbind, the activity lifecycle, dialogs, toasts, notifications, intents to
// other apps), the user's fingers, the brush in the user's hand and the outside world. A user's
// steps come from the system property brushlink.steps, separated by ';' (the README lists them).
// Run by the README's start command (mvn ... -Dtest=StartApp).
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;
import com.google.firebase.messaging.RemoteMessage;
import com.velvemex.brushlink.services.PushListenerService;
import device.Toothbrush;
import gl.ShadowGles20;
import gl.ShadowGlSurfaceView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGles20.class, ShadowGlSurfaceView.class}) // the GL stand-in: 3D views run, nothing is drawn
public class StartApp {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Class<?>, ServiceController<? extends Service>> started = new HashMap<>();
    private final Set<Notification> posted = Collections.newSetFromMap(new IdentityHashMap<>());
    private Application app;
    private BackendServer server;
    private Toothbrush brush;
    private long clock;
    private int toasts, received;
    private Dialog dialog;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the phone's screen and language: Robolectric qualifiers (e.g. de-rDE, xhdpi)
        RuntimeEnvironment.setQualifiers(System.getProperty("brushlink.qualifiers", ""));
        // Android creates the manifest's content providers (Firebase's set-up among them) as the app starts
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Android creates these providers before Application.onCreate; here the application is
            // already created when they start.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        server = BackendServer.start(Integer.getInteger("brushlink.port", 8080));
        System.setProperty("brushlink.api.url", server.baseUrl());
        System.out.println("Backend stand-in at " + server.baseUrl());
        // Bluetooth on, and location allowed when the app first asked for it
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // bound services are created at the first bind and destroyed at the last unbind
        System.setProperty("robolectric.bindRealServices", "true");
        // animations wait for the clock, which follows real time (settle); Android's own calls read it as the date, as the app does
        ShadowChoreographer.setPaused(true);
        clock = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(clock);
        String address = "F0:0D:00:00:01:01";
        brush = "v1".equals(System.getProperty("brushlink.brush")) ? Toothbrush.v1(address) : Toothbrush.v2(address, "2.40");
        if (System.getProperty("brushlink.firmware") != null) brush.firmware(System.getProperty("brushlink.firmware"));
        brush.battery(Integer.getInteger("brushlink.battery", 80)).inRange();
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
                try {
                    perform(step);
                } catch (IllegalArgumentException e) { // a step that finds nothing to act on, as a user's tap on nothing
                    System.out.println("  (" + e.getMessage() + ")");
                }
                show();
            }
        } finally {
            while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
            server.stop();
        }
    }

    private void perform(String step) throws Exception {
        String[] words = step.split(" ", 3);
        View root = dialog != null ? dialog.getWindow().getDecorView() : stack.peek().get().getWindow().getDecorView();
        switch (words[0]) {
            case "click":
                View target = find(root, step.substring(6).trim());
                while (target != null && !target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                if (target == null) throw new IllegalArgumentException("nothing to click: " + step);
                if (!target.isEnabled()) System.out.println("  (disabled: takes no click)");
                else target.performClick();
                break;
            case "type":
                field(view(root, words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "enter":
                field(view(root, words[1])).onEditorAction(EditorInfo.IME_ACTION_DONE);
                break;
            case "swipe":
                ViewPager pager = (ViewPager) view(root, words[1]);
                pager.setCurrentItem(pager.getCurrentItem() + ("left".equals(words[2]) ? 1 : -1));
                break;
            case "tap":
                String[] at = words[2].split(" ");
                View touched = view(root, words[1]);
                long down = SystemClock.uptimeMillis();
                float x = Float.parseFloat(at[0]), y = Float.parseFloat(at[1]);
                touched.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                // The touch is only a down and an up at one point 50 ms apart, sent straight to
                // this view rather than through the window from the top of the view tree, so no
                // parent can intercept it.
                touched.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
                break;
            case "wait":
                settle(Long.parseLong(words[1]) * 1000);
                break;
            case "back":
                if (dialog != null) dialog.onBackPressed();
                else stack.peek().get().onBackPressed();
                break;
            case "open":
                Intent intent = new Intent().setClassName(app, words[1].startsWith(".")
                        ? app.getPackageName() + ".ui" + words[1] : words[1]);
                for (String extra : words.length > 2 ? words[2].split(" ") : new String[0]) {
                    String[] keyValue = extra.split("=", 2);
                    intent.putExtra(keyValue[0], keyValue[1]);
                }
                open(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "brush":
                brush.brushing(angles(step.substring(6), 10));
                break;
            case "record":
                brush.session(System.currentTimeMillis(), seconds(Integer.parseInt(words[1]), angles(words[2], 10)));
                break;
            case "away":
                brush.putDown();
                break;
            case "near":
                brush.inRange();
                break;
            case "guardian":
                System.out.println("  guardian confirmed: " + server.confirmGuardian(words[1]));
                break;
            case "token":
                Robolectric.setupService(PushListenerService.class).onNewToken(words[1]);
                break;
            case "push":
                RemoteMessage.Builder message = new RemoteMessage.Builder("brushlink");
                for (String pair : step.substring(5).split(",")) {
                    String[] keyValue = pair.split("=", 2);
                    message.addData(keyValue[0], keyValue[1]);
                }
                Robolectric.setupService(PushListenerService.class).onMessageReceived(message.build());
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        settle(1500);
    }

    /** Lets the main looper (its clock following real time), the backend and the brush run, runs the work
     *  the app hands to the system, and follows the activities the app starts and finishes. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            runJobs();
            runStartedServices();
            report();
            Activity top = stack.peek().get();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                open(next);
            } else if (next != null) {
                // Intents for other apps are only printed; nothing is started for them.
                System.out.println("  -> other app: " + next.getAction() + (next.getData() != null ? " " + next.getData() : ""));
            } else if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> finished = stack.pop().pause();
                stack.peek().restart().resume();
                finished.stop().destroy();
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** JobScheduler: each pending job's work runs once, then the job leaves the scheduler. */
    private void runJobs() throws Exception {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Unlike JobScheduler, which waits for a job's delay and constraints and repeats
            // periodic jobs, every pending job runs on the next pass of settle and is cancelled
            // first, so it never runs again.
            scheduler.cancel(job.getId());
            Class<? extends Service> type = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> service = Robolectric.buildService(type).create();
            Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            // The work gets a new intent holding only the job's component, not the intents the app
            // enqueued, and the service is built and destroyed for this one call.
            work.invoke(service.get(), new Intent().setComponent(job.getService()));
            service.destroy();
        }
    }

    /** startService: the service is created once and each start reaches onStartCommand; it goes when it stops itself. */
    private void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // A start aimed at a service that is bound at the time is dropped without
            // onStartCommand, where Android delivers it to the running bound instance.
            if (bound(intent.getComponent())) continue; // a bind, not a start
            ServiceController<? extends Service> service = started.computeIfAbsent(type, t -> Robolectric.buildService(type).create());
            // Every start gets start id 1, where Android gives each start of a running service the
            // next higher id.
            service.withIntent(intent).startCommand(0, 1);
        }
        for (Iterator<ServiceController<? extends Service>> it = started.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> service = it.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                it.remove();
            }
        }
    }

    private boolean bound(ComponentName component) {
        Object services = ReflectionHelpers.getField(shadowOf(InstrumentationRegistry.getInstrumentation()), "realBoundServices");
        return ReflectionHelpers.<Map<?, ?>>getField(services, "records").containsKey(component);
    }

    /** Prints the requests the backend got, and the toasts, notifications and dialog that showed since the last step. */
    private void report() {
        List<String> requests = server.requests();
        for (String request : requests.subList(received, requests.size())) {
            System.out.println("  (backend) " + request.replaceFirst("\\?.*", ""));
        }
        received = requests.size();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (!posted.add(n)) continue;
            Intent opens = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            System.out.println("  (notification) " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + (opens == null ? ""
                    : " -> " + (opens.getComponent() != null ? opens.getComponent().getShortClassName() : opens.getAction() + " " + opens.getData())));
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        dialog = latest != null && latest.isShowing() ? latest : null;
    }

    /** Opens an activity of the app; with FLAG_ACTIVITY_CLEAR_TOP, the instance in the stack and those above it go first. */
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Only FLAG_ACTIVITY_CLEAR_TOP is acted on: the old instance is always destroyed and a new
        // one built, with no onNewIntent even under FLAG_ACTIVITY_SINGLE_TOP, and other flags and
        // launch modes such as singleTask or FLAG_ACTIVITY_NEW_TASK still push onto the one stack.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.stream().anyMatch(c -> type.isInstance(c.get()))) {
            while (!type.isInstance(stack.peek().get())) stack.pop().pause().stop().destroy();
            stack.pop().pause().stop().destroy();
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.peek().pause();
        if (below != null && below.get().isFinishing()) stack.pop();
        stack.push(Robolectric.buildActivity(type, intent).setup());
        if (below != null) below.stop();
        if (below != null && below.get().isFinishing()) below.destroy();
    }

    private void show() {
        if (dialog != null) {
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView());
        }
        Activity top = stack.peek().get();
        System.out.println("== " + top.getClass().getSimpleName() + " ==");
        print(top.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 || view instanceof EditText) {
            String id = view.getId() == View.NO_ID ? "" : "[" + name(view) + "] ";
            CharSequence error = ((TextView) view).getError();
            System.out.println("  " + id + ((TextView) view).getText() + (error != null ? "  (error: " + error + ")" : "")
                    + (view.isEnabled() ? "" : "  (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View view(View root, String key) {
        View found = find(root, key);
        if (found == null) throw new IllegalArgumentException("no view " + key);
        return found;
    }

    /** The text field a view is or holds (a PIN entry holds one). */
    private static TextView field(View view) {
        if (view instanceof EditText || !(view instanceof ViewGroup)) return (TextView) view;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child instanceof EditText || child instanceof ViewGroup) return field(child);
        }
        return (TextView) view;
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

    /** The angles in turn, each held for one second (samples: per second). */
    private static List<Integer> angles(String text, int samples) {
        List<Integer> angles = new ArrayList<>();
        for (String angle : text.trim().split(" +")) {
            angles.addAll(Collections.nCopies(samples, Integer.parseInt(angle)));
        }
        return angles;
    }

    /** A recording of this many seconds through the angles in turn, one a second. */
    private static List<Integer> seconds(int seconds, List<Integer> angles) {
        List<Integer> samples = new ArrayList<>();
        while (samples.size() < seconds * 10) samples.add(angles.get(samples.size() % angles.size()));
        return samples;
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
