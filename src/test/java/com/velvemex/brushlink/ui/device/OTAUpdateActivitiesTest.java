package com.velvemex.brushlink.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velvemex.brushlink.ui.main.MainScreens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.ui.main.MainScreens;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import backend.BackendServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J21 Developer device tools: the server's firmware updates are listed, and one is downloaded for the OTA console. */
@RunWith(RobolectricTestRunner.class)
public class OTAUpdateActivitiesTest {

    private BackendServer server;

    @Before
    public void setUp() throws InterruptedException {
        server = MainScreens.startBackend();
        App.getInstance().setLocalePreference("uk", Locale.UK);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> ProfileManager.INSTANCE.loginUser(null, "ana.demo@example.test", "Brush2024!", continuation));
    }

    @After
    public void tearDown() {
        MainScreens.stopBackend(server);
    }

    @Test
    public void listsTheUpdatesAndDownloadsTheChosenOne() throws IOException {
        OTAUpdateListActivity list = Robolectric.buildActivity(OTAUpdateListActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        waitFor(() -> recycler.getChildCount() == 1);
        assertEquals("v2.40 (240)", ((TextView) recycler.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Longer battery life and faster session download.",
                ((TextView) recycler.getChildAt(0).findViewById(R.id.description)).getText().toString());

        recycler.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(OTAUpdateDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        OTAUpdateDetailActivity detail = Robolectric.buildActivity(OTAUpdateDetailActivity.class, detailIntent).setup().get();
        TextView messages = detail.findViewById(R.id.messages);
        waitFor(() -> messages.getText().toString().contains("OTA updated downloaded, tap START to begin."));
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(detail.getFilesDir(), "FirmwareUpdate.zip")))) {
            boolean hasBin = false;
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) hasBin |= e.getName().equals("app.bin");
            assertTrue(hasBin);
        }
        // START waits for a connected brush
        Menu menu = ((ShadowActivity) shadowOf(detail)).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_start).isVisible());
    }
}
