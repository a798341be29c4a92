/*
 * Drives LiveBrushHandler on Robolectric's main looper. idle moves the clock forward and runs the
 * handler's timed callbacks, so each step sets an exact elapsed time. The listener records each
 * segment start and the final points. evaluateSample is called between steps to read the quality
 * at that moment.
 */
package com.velvemex.brushlink.brushing

import android.os.Looper
import com.velvemex.brushlink.App
import com.velvemex.brushlink.api.entities.BrushingPlan
import com.velvemex.brushlink.api.entities.User
import com.velvemex.brushlink.prefs.ProfilePrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A live session walks the plan's segments and scores each sample against the angle table (J17). */
// instrumented, so the handler's System.currentTimeMillis follows the looper clock
@Config(instrumentedPackages = ["com.velvemex.brushlink.brushing"])
@RunWith(RobolectricTestRunner::class)
class LiveBrushHandlerTest {

    @Test
    fun samplesAreScoredPerSegmentAndShortSessionsAreNotSaved() {
        ProfilePrefs.get(App.getInstance()).clear() // no user: a saved session would throw
        val segments = mutableListOf<LiveBrushHandler.Segment>()
        // The -1 remains only if onFinished never runs.
        var points = -1
        // create reports the first segment at once, before any time passes.
        val handler = LiveBrushHandler.create(User(), BrushingPlan.getDefaultBrushingPlan(), AngleTable.getAngles(),
                object : LiveBrushHandler.LiveBrushListener {
                    override fun onProgress(seconds: Float) {}
                    override fun onFinished(p: Int) { points = p }
                    override fun onSegmentStarted(segment: LiveBrushHandler.Segment) { segments.add(segment) }
                })

        // default start: upper right (5), cheek side first, a third of its 22 s
        assertEquals(listOf(5 to 1), segments.map { it.position to it.zone })
        assertEquals(7.333f, segments[0].endSeconds, 0.001f)

        idle(6000)
        assertEquals(1, handler.evaluateSample(150)!!.quality) // 6 s green
        // Brings the clock to 7 s, still inside the first segment, which ends at about 7.333 s.
        idle(1000)
        assertEquals(2, handler.evaluateSample(190)!!.quality) // 1 s yellow
        // At 8 s the first segment is over and the second, zone 2 of the same position, has
        // started.
        idle(1000)
        assertEquals(listOf(5 to 1, 5 to 2), segments.map { it.position to it.zone })
        assertNull(handler.evaluateSample(150)) // cheek-side angle on the biting surface: red

        idle(4000)
        // finish at 12 s returns normally and reports points, which shows the short session took
        // the path that saves nothing.
        handler.finish()
        // 12 of 120 s: 5, plus (6 + 1 / 2) of 96% of 120 s: 2.8
        assertEquals(8, points)
    }

    @Test
    fun timePausedIsNotCounted() {
        ProfilePrefs.get(App.getInstance()).clear()
        val handler = LiveBrushHandler.create(User(), BrushingPlan.getDefaultBrushingPlan(), AngleTable.getAngles(),
                object : LiveBrushHandler.LiveBrushListener {
                    override fun onProgress(seconds: Float) {}
                    override fun onFinished(p: Int) {}
                    override fun onSegmentStarted(segment: LiveBrushHandler.Segment) {}
                })
        idle(2000)
        handler.pause()
        idle(5000)
        // Of 7 s of clock time, only the 2 s before the pause count.
        assertEquals(2f, handler.elapsedSeconds, 0.01f)
        handler.resume()
        idle(1000)
        // Counting restarts on resume: 2 s plus 1 s.
        assertEquals(3f, handler.elapsedSeconds, 0.01f)
    }

    /**
     * Runs every task posted to the main looper that falls due within the given time, moving the
     * clock forward.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
