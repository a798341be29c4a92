/*
 * Drives the JobIntentService subclasses directly through onHandleWork against a local
 * BackendServer, with a logged-in user. Each test first checks that the app queued a job under the
 * expected id. It then switches the API URL system property to NOWHERE so the work fails and must
 * leave its pending state intact. It switches the property back to the server and checks that a
 * second run completes the work and that the server recorded it. The tests cover session upload,
 * logout and push token sync.
 */
package com.velvemex.brushlink.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.RemoteMessage;
import com.velvemex.brushlink.App;
import com.velvemex.brushlink.api.entities.BrushingPlan;
import com.velvemex.brushlink.api.entities.BrushingSession;
import com.velvemex.brushlink.brushing.AngleTable;
import com.velvemex.brushlink.brushing.LiveBrushHandler;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.prefs.DevicePrefs;
import com.velvemex.brushlink.prefs.ProfilePrefs;
import com.velvemex.brushlink.ui.main.MainActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The job services that talk to the backend once the app has queued them (J9, J19, J28). */
@Config(instrumentedPackages = "com.velvemex.brushlink.brushing") // live session time follows the looper clock
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private static final String EMAIL = "ana.demo@example.test";
    /**
     * Calls to this URL fail, so the services follow their error path.
     */
    private static final String NOWHERE = "http://127.0.0.1:1/api/v1/";

    private BackendServer server;
    private ProfilePrefs prefs;

    @Before
    public void logIn() throws Exception {
        // Each test gets a fresh server, and the API URL property is pointed at it before login so
        // that login already goes there.
        server = BackendServer.start(0);
        System.setProperty("brushlink.api.url", server.baseUrl());
        prefs = ProfilePrefs.get(App.getInstance());
        // Both preference files are cleared so that pending-logout, token-sent and device-token
        // state never carries over from an earlier test.
        prefs.clear();
        DevicePrefs.get(App.getInstance()).clear();
        // JobIntentService keeps the JobScheduler of the first test's application in a static map.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        App.getInstance().setRegionId("uk", Locale.UK);
        // loginUser is a suspend function, so runBlocking holds the test until login completes and
        // a current user exists.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> ProfileManager.INSTANCE.loginUser(null, EMAIL, "Brush2024!", continuation));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("brushlink.api.url");
    }

    @Test
    public void j19SessionUpload() {
        // The handler runs for 20 seconds of looper time, and that time is what the server later
        // reports as overall_time 20.
        LiveBrushHandler handler = LiveBrushHandler.create(ProfileManager.INSTANCE.getRequireCurrentUser(),
                BrushingPlan.getDefaultBrushingPlan(), AngleTable.getAngles(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        handler.finish();
        // The job id 1766 is the one runSessionSync in the Bluetooth service test also checks
        // before it runs SessionSyncService.
        assertNotNull(pendingJob(1766));

        // a failed upload leaves the session for the next run
        System.setProperty("brushlink.api.url", NOWHERE);
        Robolectric.setupService(SessionSyncService.class).onHandleWork(new Intent());
        assertEquals(1, notUploaded());

        System.setProperty("brushlink.api.url", server.baseUrl());
        Robolectric.setupService(SessionSyncService.class).onHandleWork(new Intent());
        assertEquals(0, notUploaded());
        // The account ends with two sessions, and index 1 holds the one recorded here.
        assertEquals(2, server.account(EMAIL).getAsJsonArray("brushing_sessions").size());
        assertEquals(20, server.account(EMAIL).getAsJsonArray("brushing_sessions").get(1).getAsJsonObject().get("overall_time").getAsInt());
    }

    @Test
    public void j9Logout() {
        // The token is captured before logout because the logout request must still carry it after
        // it has left App.
        String token = App.getInstance().getAccessToken();
        prefs.setBrushingTipsShown(true);

        ProfileManager.INSTANCE.logout();
        assertFalse(ProfileManager.INSTANCE.isUserStored());
        assertNull(App.getInstance().getAccessToken());
        assertEquals(-1, prefs.getUserId(-1));
        // Logout drops the user id and access token but keeps the tips flag and the active region.
        assertTrue(prefs.getBrushingTipsShown());
        assertEquals("uk", App.getInstance().getActiveRegionId());
        assertTrue(prefs.isLogoutPending());
        // The pending logout keeps the old token and region so that LogoutService can still call
        // the server after the user is gone.
        assertEquals(token, prefs.getLogoutAccessToken());
        assertEquals("uk", prefs.getLogoutRegionId());
        assertNotNull(pendingJob(1239));

        System.setProperty("brushlink.api.url", NOWHERE);
        Robolectric.setupService(LogoutService.class).onHandleWork(new Intent());
        // A failed call leaves the logout pending so that a later run retries it.
        assertTrue(prefs.isLogoutPending());

        System.setProperty("brushlink.api.url", server.baseUrl());
        Robolectric.setupService(LogoutService.class).onHandleWork(new Intent());
        assertFalse(prefs.isLogoutPending());
        assertEquals("", prefs.getLogoutAccessToken());
        // The token travels as a query parameter, so the request line is compared in full.
        assertTrue(server.requests().contains("POST /api/v1/users/logout?access_token=" + token));
    }

    @Test
    public void j28Push() throws Exception {
        // Android creates the manifest's providers as the app starts; Robolectric leaves that to its host
        for (ProviderInfo provider : App.getInstance().getPackageManager().getPackageInfo(
                App.getInstance().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        // One service instance receives every push, so notifications accumulate in a single
        // NotificationManager shadow.
        PushListenerService push = Robolectric.setupService(PushListenerService.class);
        push.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", DevicePrefs.get(App.getInstance()).getDeviceToken());
        // Storing the token also queues job 1317 for DeviceTokenSyncService.
        assertNotNull(pendingJob(1317));

        Robolectric.setupService(DeviceTokenSyncService.class).onHandleWork(new Intent());
        assertEquals("fcm-token-1", server.account(EMAIL).get("device_token").getAsString());
        assertTrue(prefs.isDeviceTokenSent());
        Robolectric.setupService(DeviceTokenSyncService.class).onHandleWork(new Intent());
        // Once isDeviceTokenSent is true, the second run sends nothing, so the server sees exactly
        // one update_device_token call.
        assertEquals(1, server.requests().stream().filter(r -> r.contains("users/update_device_token")).count());

        push.onMessageReceived(new RemoteMessage.Builder("app").addData("kind", "open_url")
                .addData("url", "https://example.com/tips").addData("message", "New tips").build());
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("kind", "open_app").addData("message", "Hi").build());
        // This message has no text, so a notification for it would be stored under a null key and
        // give four entries; getting three shows that the file URL posted nothing.
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("kind", "open_url").addData("url", "file:///x").build());
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("kind", "open_app").addData("message", "Hi again").build());
        Map<String, PendingIntent> opened = new HashMap<>(); // by text; posted under random ids
        for (Notification n : shadowOf(App.getInstance().getSystemService(NotificationManager.class)).getAllNotifications()) {
            opened.put(n.extras.getString(Notification.EXTRA_TEXT), n.contentIntent);
        }
        assertEquals(3, opened.size());
        assertEquals(Intent.ACTION_VIEW, shadowOf(opened.get("New tips")).getSavedIntent().getAction());
        assertEquals("https://example.com/tips", shadowOf(opened.get("New tips")).getSavedIntent().getDataString());
        assertEquals(MainActivity.class.getName(), shadowOf(opened.get("Hi")).getSavedIntent().getComponent().getClassName());
        // each notification opens the app once: tapping one leaves the other's intent usable
        opened.get("Hi").send();
        assertFalse(shadowOf(opened.get("Hi again")).isCanceled());
    }

    private static JobInfo pendingJob(int id) {
        // Returns null when no job with that id is pending on this application's scheduler.
        return shadowOf(App.getInstance().getSystemService(JobScheduler.class)).getPendingJob(id);
    }

    private static long notUploaded() {
        // Counts the current user's sessions whose uploaded flag is still false;
        // getRequireCurrentUser assumes the login in setUp succeeded.
        List<BrushingSession> sessions = ProfileManager.INSTANCE.getRequireCurrentUser().brushingSessions;
        return sessions.stream().filter(s -> !s.uploaded).count();
    }
}
