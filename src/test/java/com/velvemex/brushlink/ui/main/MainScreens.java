/*
 * Shared setup and helpers for the Robolectric tests of the main screens. Each test calls
 * startBackend in @Before, then logIn, then launch or open for its screens, and calls stopBackend
 * in @After. stopBackend closes every activity recorded in the static launched list, stops the
 * server and resets the process-wide singletons, so the next test starts clean. Requests reach the
 * local server through the brushlink.api.url system property. runUntil moves the main looper's
 * clock forward in steps, while waitFor only runs tasks that are already due and keeps checking
 * until a wall-clock deadline.
 */
package com.velvemex.brushlink.ui.main;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;

import butterknife.internal.DebouncingOnClickListener;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.LocalUserProfile;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.prefs.DevicePrefs;
import com.velvemex.brushlink.prefs.ProfilePrefs;
import com.velvemex.brushlink.services.BrushlinkBluetoothService;

import com.google.gson.JsonObject;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import backend.BackendServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the ui/main tests share: the stand-in backend, the seeded account, and waiting on the main looper. */
public final class MainScreens {

    /**
     * logIn sends these three values to loginUser, and tests look up the server's copy of the
     * account by EMAIL.
     */
    public static final String EMAIL = "ana.demo@example.test";
    public static final String PASSWORD = "Brush2024!";
    public static final String SERIAL = "SN-000101";

    /**
     * Holds the controllers of activities started through launch (and open, which calls it). open
     * finds the covered activity here, and stopBackend closes and empties the list. An activity
     * built directly with Robolectric is neither found nor closed.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    private MainScreens() {
    }

    /** Starts the backend on a free port and points the app at it. */
    public static BackendServer startBackend() {
        // Runs before the server starts, so a previous test that skipped stopBackend cannot leave
        // its singletons behind.
        forgetPreviousApplication();
        // Port 0 lets the server take any free port. baseUrl and getPort then report the port it
        // actually took.
        BackendServer server = BackendServer.start(0);
        System.setProperty("brushlink.api.url", server.baseUrl());
        return server;
    }

    /** Starts the backend with the seeded account changed first (another user type, company...). */
    public static BackendServer startBackend(Consumer<JsonObject> changeAccount) throws IOException {
        forgetPreviousApplication();
        JsonObject seed;
        // The seed is read from the classpath next to BackendServer, so only the copy written
        // below is changed, never the resource.
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, JsonObject.class);
        }
        // Only the first entry of "accounts" goes to the consumer. It changes that JsonObject in
        // place, and the whole changed tree is what gets written out.
        changeAccount.accept(seed.getAsJsonArray("accounts").get(0).getAsJsonObject());
        // The changed seed goes to a temporary file whose path is the second argument of
        // BackendServer.start.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        BackendServer server = BackendServer.start(0, file.toString());
        System.setProperty("brushlink.api.url", server.baseUrl());
        return server;
    }

    /**
     * Robolectric gives each test a new application and looper queue; these process-wide statics
     * would still hold the previous test's preferences, job scheduler and click state.
     */
    private static void forgetPreviousApplication() {
        // Nulling the cached instances makes the next access build them again against the current
        // test's Application.
        ReflectionHelpers.setStaticField(ProfilePrefs.class, "instance", null);
        ReflectionHelpers.setStaticField(DevicePrefs.class, "instance", null);
        // JobIntentService keeps its work enqueuers in this static map. Clearing it makes new ones
        // get created for this test's application.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        // Marks no user as loaded, so logIn in the next test goes through a full login.
        ProfileManager.INSTANCE.setInitialized(false);
        // a click re-enables ButterKnife's clicks through the looper, which the previous test may have reset first
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // the Bluetooth service of a test is never destroyed: drop its brush connection
        DeviceManager.INSTANCE.onDisconnected();
    }

    /**
     * Steps run in this order: close the activities, run what their teardown posted, drop the URL
     * property, stop the server, reset the statics. The finally block empties the list even when a
     * close throws, so a later test never closes stale controllers.
     */
    public static void stopBackend(BackendServer server) {
        // activities left running would still follow ProfileManager's user changes in later tests
        try {
            for (ActivityController<?> controller : launched) {
                controller.close();
            }
        } finally {
            launched.clear();
        }
        // Lets the main-looper work posted by the destroyed activities run while the server still
        // answers.
        idle();
        System.clearProperty("brushlink.api.url");
        server.stop();
        // and leave no statics of this test's application to the next test class
        forgetPreviousApplication();
    }

    /** Logs the seeded account in (region "uk") the way LoginActivity does, through ProfileManager. */
    public static void logIn() throws InterruptedException {
        // the main screens ask for location and then bind the Bluetooth service: this test's own, unless Robolectric binds the real one
        Application app = RuntimeEnvironment.getApplication();
        // Granting location up front lets the screens go on to bind the Bluetooth service without
        // a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Boolean.getBoolean is false when the property is unset, so by default the binder is set
        // up below.
        if (!Boolean.getBoolean("robolectric.bindRealServices")) {
            // Creates the service through Robolectric and takes its binder. Registering it for the
            // service's ComponentName makes the app's bindService calls for that component receive
            // this binder.
            IBinder binder = Robolectric.buildService(BrushlinkBluetoothService.class).create().get().onBind(new Intent());
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BrushlinkBluetoothService.class), binder);
        }

        // Sets the region together with the device's first configured locale, before the login
        // needs it.
        App.getInstance().setRegionId("uk", app.getResources().getConfiguration().getLocales().get(0));
        // runBlocking keeps the test thread waiting until the suspend call loginUser finishes.
        // From Java the continuation has to be passed to it by hand.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> ProfileManager.INSTANCE.loginUser(SERIAL, EMAIL, PASSWORD, continuation));
        // the intro tips show once, on the first start only
        ProfilePrefs.get(App.getInstance()).setIntroTipsShown(true);
    }

    /** Saves a new year of birth through the profile save of the edit-profile screens. */
    public static void saveYearOfBirth(int year) throws InterruptedException {
        // Starts from a copy of the logged-in user, so logIn must already have run. Only the year
        // of birth changes before the save.
        LocalUserProfile profile = new LocalUserProfile(ProfileManager.INSTANCE.getRequireCurrentUser());
        profile.yearOfBirth = year;
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> ProfileManager.INSTANCE.saveUserProfile(profile, continuation));
    }

    /**
     * No intent: MainActivity starts the way a launcher would start it.
     */
    public static MainActivity launchMain() {
        return launch(MainActivity.class, null);
    }

    /** Starts an activity; stopBackend destroys it again, so it does not outlive the test. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible in one
        // call.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        launched.add(controller);
        // Runs whatever the activity posted while it started, so the caller gets a settled screen.
        idle();
        return controller.get();
    }

    /** The fragment MainActivity shows. */
    public static Fragment shown(MainActivity activity) {
        // Looks up R.id.container in the activity's fragment manager. shownTab then looks up the
        // same id again in that fragment's child manager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The tab fragment of the main screen. */
    public static Fragment shownTab(MainActivity activity) {
        return shown(activity).getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the bottom bar item with this menu id. */
    public static void tapTab(MainActivity activity, int itemId) {
        // Each bar child carries its MenuItem as its tag. Every child whose item id matches is
        // clicked, and an unknown id clicks nothing without an error.
        ViewGroup bar = activity.findViewById(R.id.bottom_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View tab = bar.getChildAt(i);
            if (((android.view.MenuItem) tab.getTag()).getItemId() == itemId) {
                tab.performClick();
            }
        }
        idle();
    }

    /** Opens the screen this launched one started, as a phone does: this one pauses, the new one starts, then this one stops. */
    public static <T extends Activity> T open(Activity current, Class<T> screen) {
        // next takes started activities until it finds one for this screen, and the ones taken
        // before it are lost.
        Intent intent = next(shadowOf(current)::getNextStartedActivity, screen);
        // current must have been started through launch. Otherwise the Optional is empty and get()
        // throws NoSuchElementException.
        ActivityController<?> covered = launched.stream().filter(c -> c.get() == current).findFirst().get();
        covered.pause();
        T opened = launch(screen, intent);
        // The covered screen stops only after the new one has finished setup, the same order a
        // device uses.
        covered.stop();
        idle();
        return opened;
    }

    /** Forgets the activities started so far (e.g. the Bluetooth enable request of the start). */
    public static void forgetStarted(Activity activity) {
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue.
        // Later calls then see only activities started after this point.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Clicks a button of the dialog shown last. */
    public static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Lets the click's dismissal and any work it posted run before the caller asserts. which
        // is a DialogInterface button constant such as BUTTON_POSITIVE.
        idle();
    }

    public static void idle() {
        // Runs only tasks that are already due and leaves the clock unchanged, so delayed tasks
        // stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run in 100 ms steps (the brush stand-in ticks on it) until the condition holds. */
    public static void runUntil(BooleanSupplier done) {
        // At most 600 steps of 100 ms each, so up to 60 s of looper time. The 5 ms real sleep
        // gives background threads a chance to post results. If the condition still fails after
        // the loop, the assert below fails the test.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /** Runs until the app starts this component (activity or service), and gives its intent. */
    public static Intent next(Supplier<Intent> started, Class<?> component) {
        // A one-element array because the lambda cannot assign to a local variable.
        Intent[] found = new Intent[1];
        runUntil(() -> {
            // Each check takes intents until it finds a match or the queue is empty. Intents that
            // don't match are used up. Once a match is found it stops taking, so later starts stay
            // in the queue.
            for (Intent i = started.get(); i != null && found[0] == null; i = started.get()) {
                // Implicit intents have no component and never match.
                if (i.getComponent() != null && component.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds: coroutines come back from loopback I/O to Dispatchers.Main. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 s of real time. The looper's clock is not moved here, so delayed tasks
        // such as polls need an idleFor beforehand.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is what ends the loop on timeout.
                fail("condition not met in 10 s");
            }
            try {
                // The short real sleep lets loopback responses arrive before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
