/*
 * Starts every activity the app declares, each with the extras its real starter passes, for a user
 * logged in to a local backend. The table row for each activity lists its class, its intent and
 * one view id from its layout. The test first checks that the table names exactly the app's
 * declared activities, so an activity added to the manifest without a row fails. Each activity is
 * then taken through setup. The test asserts that the view is found, or that the activity is
 * finishing when the row holds 0, and then tears the activity down before the next row.
 */
package com.velvemex.brushlink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.FirmwareUpdate;
import com.velvemex.brushlink.api.entities.Invitation;
import com.velvemex.brushlink.ui.brush.BrushActivity;
import com.velvemex.brushlink.ui.brush.BrushingTipsActivity;
import com.velvemex.brushlink.ui.brush.TeethModelActivity;
import com.velvemex.brushlink.ui.device.DFUNotificationActivity;
import com.velvemex.brushlink.ui.device.DeviceActivity;
import com.velvemex.brushlink.ui.device.DeviceDebugActivity;
import com.velvemex.brushlink.ui.device.OTAUpdateDetailActivity;
import com.velvemex.brushlink.ui.device.OTAUpdateListActivity;
import com.velvemex.brushlink.ui.main.DentistChangeActivity;
import com.velvemex.brushlink.ui.main.IntroTipsActivity;
import com.velvemex.brushlink.ui.main.MainActivity;
import com.velvemex.brushlink.ui.main.MainScreens;
import com.velvemex.brushlink.ui.main.PasswordChangeActivity;
import com.velvemex.brushlink.ui.main.ReferenceIdActivity;
import com.velvemex.brushlink.ui.main.SupportActivity;
import com.velvemex.brushlink.ui.main.TopBrushingTipsActivity;
import com.velvemex.brushlink.ui.main.VideoPlayerActivity;
import com.velvemex.brushlink.ui.main.firmware_update.UserFirmwareUpdateActivity;
import com.velvemex.brushlink.ui.setup.EditProfileActivity;
import com.velvemex.brushlink.ui.setup.ForgottenPasswordActivity;
import com.velvemex.brushlink.ui.setup.LoginActivity;
import com.velvemex.brushlink.ui.setup.PairDeviceActivity;
import com.velvemex.brushlink.ui.setup.PendingInvitationActivity;
import com.velvemex.brushlink.ui.setup.PlacementActivity;
import com.velvemex.brushlink.ui.setup.PlacementTestActivity;
import com.velvemex.brushlink.ui.setup.RegionChooserActivity;
import com.velvemex.brushlink.ui.setup.RegistrationActivity;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import backend.BackendServer;
import gl.ShadowGlSurfaceView;
import gl.ShadowGles20;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Every activity of the manifest starts, with the extras its starter gives it, for a logged-in user. */
// the 3D screens (teeth model, placement test) run on the GL stand-in
@Config(shadows = {ShadowGles20.class, ShadowGlSurfaceView.class})
@RunWith(RobolectricTestRunner.class)
public class ActivitiesLaunchTest {

    private BackendServer server;

    @Before
    public void setUp() throws InterruptedException {
        server = MainScreens.startBackend();
        // Logging in after the backend starts lets screens that need a current user open instead
        // of sending the user elsewhere.
        MainScreens.logIn();
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void everyDeclaredActivityStartsWithItsLayout() throws Exception {
        FirmwareUpdate update = new FirmwareUpdate();
        update.id = 1;
        update.buildNumber = 240;
        // The file URL uses the test server's port, so any download an update screen starts goes
        // to the local server.
        update.fileUrl = "http://127.0.0.1:" + server.getPort() + "/files/firmware/1.zip";
        Invitation invitation = new Invitation();
        invitation.identifier = "INV-1";
        // The invitation carries only the fields the test fills, the identifier and the company
        // name.
        invitation.companyName = "Northwind Health";
        App app = App.getInstance();
        // activity, the intent its starter builds, a view of its layout (0: it shows none and finishes)
        Object[][] table = {
                {MainActivity.class, new Intent(), R.id.bottom_bar},
                {IntroTipsActivity.class, new Intent(), R.id.pager},
                {TopBrushingTipsActivity.class, new Intent(), R.id.pager},
                {VideoPlayerActivity.class, new Intent().putExtra("video_hls_url", app.getString(R.string.top_tips_video_1)), R.id.player},
                {SupportActivity.class, new Intent(), R.id.main_container},
                {DentistChangeActivity.class, new Intent(), R.id.company_id_input},
                {ReferenceIdActivity.class, new Intent(), R.id.custom_id_input},
                {PasswordChangeActivity.class, new Intent(), R.id.old_password_input},
                {UserFirmwareUpdateActivity.class, new Intent().putExtra("firmware_update", update), R.id.btn_update},
                {BrushActivity.class, new Intent(), R.id.btn_start_brushing},
                {BrushingTipsActivity.class, new Intent().putExtra("show_placement", true), R.id.pager},
                {TeethModelActivity.class, new Intent(), R.id.btn_pause_resume},
                {DeviceActivity.class, new Intent(), R.id.device_status},
                {DeviceDebugActivity.class, new Intent(), R.id.firmware_status},
                {OTAUpdateListActivity.class, new Intent(), R.id.recycler_view},
                {OTAUpdateDetailActivity.class, new Intent().putExtra("firmware_update", update), R.id.messages},
                {DFUNotificationActivity.class, new Intent(), 0},
                {LoginActivity.class, new Intent(), R.id.btn_search_now},
                {RegistrationActivity.class, new Intent(), R.id.btn_accept},
                {PairDeviceActivity.class, new Intent(), R.id.btn_search_now},
                {PlacementActivity.class, new Intent(), R.id.band_1},
                {PlacementTestActivity.class, new Intent(), R.id.btn_finish},
                {EditProfileActivity.class, new Intent(), R.id.name_input},
                {ForgottenPasswordActivity.class, new Intent().putExtra("email", MainScreens.EMAIL), R.id.email_input},
                {PendingInvitationActivity.class, new Intent().putExtra("invitation", invitation), R.id.company_name},
                {RegionChooserActivity.class, new Intent(), R.id.recycler_view},
        };

        // The activity list comes from the merged manifest, so it also holds the activities that
        // libraries declare.
        ActivityInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // the app's own activities (a library's, such as Dexter's, is declared there too)
        Set<String> names = Arrays.stream(declared).map(a -> a.name).filter(n -> n.startsWith(app.getPackageName()))
                .collect(Collectors.toCollection(TreeSet::new));
        // The sets must match both ways: an extra table row that the manifest lacks fails as well.
        assertEquals(names, Arrays.stream(table).map(row -> ((Class<?>) row[0]).getName()).collect(Collectors.toCollection(TreeSet::new)));

        for (Object[] row : table) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) row[0];
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, ((Intent) row[1]).setClass(app, type)).setup();
            // The pending work is run before the check, so views added after resume are found.
            MainScreens.idle();
            Activity activity = controller.get();
            int view = (Integer) row[2];
            if (view == 0) {
                // The class name is the assertion message, so a failure names the activity.
                assertTrue(type.getSimpleName(), activity.isFinishing());
            } else {
                assertNotNull(type.getSimpleName(), activity.findViewById(view));
            }
            // Each activity is destroyed before the next one starts, so none keeps running across
            // rows.
            controller.pause().stop().destroy();
        }
    }
}
