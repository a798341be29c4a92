/*
 * Loads the teeth model in TeethModelActivity under shadowed OpenGL, lets its brushing sequence
 * run to the end, then checks the pause button and that destroying the activity releases the
 * model. Runs in the tr-rTR locale to cover names that change under Turkish lower-casing.
 */
package com.velvemex.brushlink.ui.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.brush.model.ToothScene;
import com.velvemex.brushlink.ui.main.MainScreens;

import java.time.Duration;

import gl.ShadowGlSurfaceView;
import gl.ShadowGles20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** J27 3D viewer: the model loads into the 3D view and its brushing sequence runs to the last section. */
@Config(shadows = {ShadowGles20.class, ShadowGlSurfaceView.class})
@RunWith(RobolectricTestRunner.class)
public class TeethModelActivityTest {

    @Test
    @Config(qualifiers = "tr-rTR") // view and region names hold an I, which lower-cases to a dotless i here
    public void loadsTheModelAndRunsTheBrushingSequence() {
        // setup takes the activity through create, start and resume, and the controller is kept
        // for the teardown at the end.
        ActivityController<TeethModelActivity> controller = Robolectric.buildActivity(TeethModelActivity.class).setup();
        TeethModelActivity activity = controller.get();
        // Pending main-looper work is run before the click so the screen is ready to take it.
        MainScreens.idle();
        activity.findViewById(R.id.btn_load_model).performClick();
        // The button bar shows once loading has finished, and that marks the start of the
        // sequence.
        MainScreens.runUntil(() -> activity.findViewById(R.id.button_bar).getVisibility() == View.VISIBLE);

        // the sequence ends on the bottom center, highlighted with the half-opacity texture
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(63));
        // The private model field is read by reflection to look at the scene's textures.
        ToothScene model = ReflectionHelpers.getField(activity, "model");
        assertTrue(model.teethModel.getChildByName("bottom_center").getMaterial().getTextureList().contains(model.teeth50Texture));

        Button pauseResume = activity.findViewById(R.id.btn_pause_resume);
        pauseResume.performClick();
        // One click pauses the sequence and turns the label to "Resume".
        assertEquals("Resume", pauseResume.getText().toString());
        MainScreens.idle(); // ButterKnife takes one click per frame

        // After the full teardown teethModel is null, which shows that destroying the activity
        // drops the model.
        controller.pause().stop().destroy();
        assertNull(model.teethModel);
    }
}
