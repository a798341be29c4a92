package com.velvemex.brushlink.ui.main.firmware_update;

import static com.velvemex.brushlink.ui.main.MainScreens.logIn;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.FirmwareUpdate;
import com.velvemex.brushlink.ui.main.MainScreens;

import java.io.File;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20, its first step: the update screen downloads the package, then waits for the brush. */
@RunWith(RobolectricTestRunner.class)
public class UserFirmwareUpdateActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws InterruptedException {
        server = MainScreens.startBackend();
        logIn();
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void downloadsThePackageThenAsksForTheBrush() {
        FirmwareUpdate update = new FirmwareUpdate();
        update.id = 1;
        update.buildNumber = 240;
        update.fileUrl = "http://127.0.0.1:" + server.getPort() + "/files/firmware/1.zip";
        Intent intent = new Intent(App.getInstance(), UserFirmwareUpdateActivity.class).putExtra("firmware_update", update);
        UserFirmwareUpdateActivity activity = MainScreens.launch(UserFirmwareUpdateActivity.class, intent);

        File file = new File(App.getInstance().getFilesDir(), "FirmwareUpdate.zip");
        waitFor(file::isFile);
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("GET /files/firmware/1.zip")).count());
        TextView title = activity.findViewById(R.id.updating_title);
        waitFor(() -> title.getText().toString().equals(activity.getString(R.string.ota_connect_device)));

        activity.findViewById(R.id.btn_skip_update).performClick();
        assertTrue(activity.isFinishing());
    }
}
