package com.velvemex.brushlink.ui.brush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.main.MainScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J27 3D viewer: the screen comes up with its renderer and pauses and resumes it. There is no GL
 * under Robolectric, so neither the scene (materials need GL capabilities) nor the surface teardown
 * runs here.
 */
@RunWith(RobolectricTestRunner.class)
public class TeethModelActivityTest {

    /** Robolectric has no EGL to ask: the surface is told the device offers OpenGL ES 2. */
    @Before
    public void setUp() {
        MainScreens.offerGles2();
    }

    @Test
    public void launchesAndPausesAndResumesTheRenderer() {
        TeethModelActivity activity = Robolectric.buildActivity(TeethModelActivity.class).setup().get();

        Button pauseResume = activity.findViewById(R.id.btn_pause_resume);
        pauseResume.performClick();
        assertEquals("Resume", pauseResume.getText().toString());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        pauseResume.performClick();
        assertEquals("Pause", pauseResume.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
