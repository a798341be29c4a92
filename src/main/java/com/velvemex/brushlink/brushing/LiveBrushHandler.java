/*
 * Runs one live brushing session: it splits a plan into timed position and zone segments, advances
 * through them on main-looper messages, and grades each incoming sensor sample against an angle
 * list. create checks its arguments and calls start. start builds the segments, posts one delayed
 * advance message per segment end plus a chain of progress ticks, and enters segment 0.
 * evaluateSample credits the time since the previous sample to green, yellow or red, both overall
 * and per position. finish then scores that time, stores a BrushingSession and reports the points.
 * pause and resume cancel and repost the timers so that paused time is left out.
 */
package com.velvemex.brushlink.brushing;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.api.entities.Angle;
import com.velvemex.brushlink.api.entities.BrushingPlan;
import com.velvemex.brushlink.api.entities.BrushingSession;
import com.velvemex.brushlink.api.entities.User;
import com.velvemex.brushlink.api.enums.AngleQuality;
import com.velvemex.brushlink.api.enums.BrushingHand;
import com.velvemex.brushlink.api.enums.BrushingPosition;
import com.velvemex.brushlink.api.enums.BrushingSection;
import com.velvemex.brushlink.api.enums.EnumHelpers;
import com.velvemex.brushlink.prefs.ProfilePrefs;
import com.velvemex.brushlink.services.SessionSyncService;

import eu.oblalix.toolkit.util.WeakHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LiveBrushHandler implements WeakHandler.Callback {
    /**
     * Message codes handled by onMessage. cancelMessages and finish remove pending ones by these
     * codes.
     */
    private static final int MSG_ADVANCE_SEGMENT = 1;
    private static final int MSG_PROGRESS = 2;

    private User user;
    private BrushingPlan plan;
    private List<Angle> angles;
    private List<Segment> segments;
    private WeakHandler handler;
    private LiveBrushListener listener;

    private float totalSeconds;
    private float elapsedSeconds;
    /**
     * The elapsed time up to which samples have already been credited. Each sample adds
     * elapsedSeconds minus this value to one bucket.
     */
    private float lastElapsedSeconds;
    private float timeInRed;
    private float timeInYellow;
    private float timeInGreen;
    /**
     * These per-position arrays are indexed by segment position and sized for the six positions
     * that initSegments walks.
     */
    private float[] positionDurations = new float[6];
    private float[] positionGreen = new float[6];
    private float[] positionYellow = new float[6];
    private float[] positionRed = new float[6];
    private int segmentIndex;
    private long startMillis;
    /**
     * Total length of the pauses that have ended. A pause still running is added separately in
     * updateElapsed.
     */
    private long pausedMillis;

    private boolean paused;
    private long pauseStartMillis;
    private long lastUpdate;
    private long startedAt;
    private boolean finished;

    private int startPosition;
    private int brushingHand;

    private LiveBrushHandler(User user, BrushingPlan plan, List<Angle> angleList, LiveBrushListener listener) {
        this.user = user;
        this.plan = plan;
        this.angles = angleList;
        // Bound to the main looper, so delayed advance and progress messages are handled on the
        // main thread.
        this.handler = new WeakHandler(App.getInstance().getMainLooper(), this);
        this.listener = listener;
        startedAt = System.currentTimeMillis();
        lastUpdate = System.currentTimeMillis();
    }

    /**
     * Returns the matched angle, or null when no angle matches or when the session is paused or
     * finished. A null return while the session is running still counts as red time. For example,
     * samples at 3.2 s and 3.7 s with a green match add 0.5 s to green, both in total and for the
     * segment's position.
     */
    public synchronized Angle evaluateSample(int sample) {
        if (finished || paused)
            return null;

        updateElapsed();

        Angle angle = null;

        // Any time without a matching angle is counted as red.
        int quality = AngleQuality.RED; // default red quality (no matching angle)
        if (segmentIndex >= 0 && segmentIndex < segments.size()) {
            Segment segment = segments.get(segmentIndex);
            angle = findAngle(segment, sample);
            if (angle != null) {
                quality = angle.realmGet$quality();
            }

            switch (quality) {
                case AngleQuality.GREEN:
                    positionGreen[segment.position] += elapsedSeconds - lastElapsedSeconds;
                    break;
                case AngleQuality.YELLOW:
                    positionYellow[segment.position] += elapsedSeconds - lastElapsedSeconds;
                    break;
                case AngleQuality.RED:
                    positionRed[segment.position] += elapsedSeconds - lastElapsedSeconds;
                    break;
            }

            positionDurations[segment.position] += elapsedSeconds - lastElapsedSeconds;
        }

        // The overall totals are updated even when no segment is current, so they can exceed the
        // sum of the per-position buckets.
        switch (quality) {
            case AngleQuality.GREEN:
                timeInGreen += elapsedSeconds - lastElapsedSeconds;
                break;
            case AngleQuality.YELLOW:
                timeInYellow += elapsedSeconds - lastElapsedSeconds;
                break;
            case AngleQuality.RED:
                timeInRed += elapsedSeconds - lastElapsedSeconds;
                break;
        }

        lastElapsedSeconds = elapsedSeconds;

        return angle;
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_ADVANCE_SEGMENT:
                advanceSegment();
                break;
            case MSG_PROGRESS:
                notifyProgress();
                break;
        }
    }

    /**
     * The order matters. initSegments sets elapsedSeconds to 0, which scheduleSegments relies on,
     * and startMillis must be set before notifyProgress reads the clock. advanceSegment moves the
     * index from -1 to 0 and fires onSegmentStarted for the first segment.
     */
    private void start() {
        initSegments();
        startMillis = System.currentTimeMillis();
        pausedMillis = 0;
        notifyProgress();
        scheduleSegments();

        advanceSegment(); // start 0
    }

    private void initSegments() {
        // Create segment list
        startPosition = BrushingPosition.RIGHT_UP;
        if (user != null && user.realmGet$startBrushPosition() != null)
            startPosition = user.realmGet$startBrushPosition();

        brushingHand = BrushingHand.ANY;
        if (user != null && user.realmGet$brushingHand() != null)
            brushingHand = user.realmGet$brushingHand();

        segments = new ArrayList<>();
        segmentIndex = -1;

        // The walk covers six positions, starting at the user's start position or RIGHT_UP, in the
        // order given by EnumHelpers.nextBrushingPosition.
        int position = startPosition;

        float seconds = 0f;
        for (int i=0; i < 6; i++) {
            // The plan gives this value in milliseconds, and seconds collects the start time of
            // each position.
            int duration = plan.calculateAdjustedTimeForPosition(position);

            // Positions 0 and 1 are split into two zones, all others into three
            if (position == BrushingPosition.FRONT_UP || position == BrushingPosition.FRONT_LOW) {
                segments.add(createSegment(position, BrushingSection.CHEEK, seconds, duration, 0, 2));
                segments.add(createSegment(position, BrushingSection.INNER, seconds, duration, 1, 2));
            } else {
                segments.add(createSegment(position, BrushingSection.CHEEK, seconds, duration, 0, 3));
                segments.add(createSegment(position, BrushingSection.BITING, seconds, duration, 1, 3));
                segments.add(createSegment(position, BrushingSection.INNER, seconds, duration, 2, 3));
            }

            position = EnumHelpers.nextBrushingPosition(position);
            seconds += duration / 1000f;
        }

        totalSeconds = seconds;
        elapsedSeconds = 0f;
        lastElapsedSeconds = 0f;
    }

    private Segment createSegment(int position, int zone, float seconds, int totalDuration, int segmentIndex, int segmentCount) {
        // Integer division truncates. For example, 10000 ms over three zones gives 3333 ms per
        // segment, so the last zone ends at 9.999 s while the next position starts at 10 s.
        int durationMillis = totalDuration / segmentCount;
        return new Segment(position, zone, durationMillis,
                seconds + (segmentIndex * durationMillis) / 1000f,
                seconds + (((segmentIndex+1) * durationMillis)) / 1000f);
    }

    /**
     * Posts one advance message for each segment whose end has not yet passed, delayed until that
     * end. At elapsed 5.0 s, a segment ending at 8.0 s is posted 3000 ms ahead. Segments that are
     * already over are skipped, which lets resume call this again.
     */
    private void scheduleSegments() {

        for (Segment segment : segments) {
            if (elapsedSeconds >= segment.endSeconds)
                continue;

            // Calculate remaining duration to next event
            long delay = Math.round((segment.endSeconds - elapsedSeconds) * 1000);
            handler.sendEmptyMessageDelayed(MSG_ADVANCE_SEGMENT, delay);
        }

        scheduleProgressTick();
    }

    private void scheduleProgressTick() {
        // The next tick lands just past the next whole second. From 3.4 s the target is 4.001 s,
        // which gives a 601 ms delay. Ticks stop once the target reaches totalSeconds.
        float point = (float) Math.floor(elapsedSeconds) + 1.001f;
        if (point < totalSeconds)
            handler.sendEmptyMessageDelayed(MSG_PROGRESS, (int) Math.ceil((point - elapsedSeconds) * 1000));
    }

    private void cancelMessages() {
        handler.removeMessages(MSG_ADVANCE_SEGMENT);
        handler.removeMessages(MSG_PROGRESS);
    }

    /**
     * The end message of each segment lands here and moves to the next segment. The message after
     * the last segment calls finish. The first check stops the index from growing once the end has
     * been reached.
     */
    private synchronized void advanceSegment() {
        if (segmentIndex >= segments.size())
            return;

        segmentIndex++;
        if (segmentIndex >= segments.size()) {
            finish(); // all is complete
            return;
        }

        Segment segment = segments.get(segmentIndex);

        if (listener != null)
            listener.onSegmentStarted(segment);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Can be called from outside or by advanceSegment. A second call only logs a stack trace.
     * updateElapsed runs before finished is set, so elapsed time is frozen at this moment.
     */
    public synchronized void finish() {
        if (finished) {
            Log.e("LiveBrushHandler", "Session already finished");
            new Throwable().printStackTrace();
            return; // don't call twice
        }

        updateElapsed();

        finished = true;

        if (handler != null) {
            handler.removeMessages(MSG_ADVANCE_SEGMENT);
            handler.removeMessages(MSG_PROGRESS);
        }

        int planSeconds = plan.calculateTotalTimeSeconds();
        // Example: with a 120 s plan, 120 s brushed, 100 s green and 20 s yellow,
        // computeQualityPercent gives 50 + 47.74 = 97.74, which rounds to 98 points.
        int points = Math.round(computeQualityPercent(elapsedSeconds, timeInGreen, timeInYellow, planSeconds));

        BrushingSession session = new BrushingSession();
        // A later start time gives a smaller id.
        session.realmSet$id(Long.MAX_VALUE - System.currentTimeMillis()); // newer sessions get smaller ids
        session.realmSet$createdAt(new Date(startedAt));
        session.realmSet$updatedAt(new Date(lastUpdate));
        session.realmSet$points(points);
        session.realmSet$offline(false);
        session.realmSet$targetTime(planSeconds);
        session.realmSet$overallTime(Math.round(elapsedSeconds));
        session.realmSet$timeInGreen(Math.round(timeInGreen));
        session.realmSet$timeInYellow(Math.round(timeInYellow));
        session.realmSet$timeInRed(Math.round(timeInRed));
        // The user is dereferenced here without a check. create rejects a null user, so it is
        // always set.
        session.realmSet$brushingHand(user.realmGet$brushingHand());
        session.realmSet$startBrushPosition(user.realmGet$startBrushPosition());
        session.realmSet$brushType(user.realmGet$brushType());
        session.realmSet$timezone(TimeZone.getDefault().getID());
        session.realmSet$uploaded(false);

        // Quality is in 0.0 to 1.0 range, not percent 0-100%
        session.realmSet$leftLowQuality(computeQualityPercent(positionDurations[BrushingPosition.LEFT_LOW], positionGreen[BrushingPosition.LEFT_LOW], positionYellow[BrushingPosition.LEFT_LOW], plan.calculateAdjustedTimeForPosition(BrushingPosition.LEFT_LOW)/1000f)/100f);
        session.realmSet$leftUpQuality(computeQualityPercent(positionDurations[BrushingPosition.LEFT_UP], positionGreen[BrushingPosition.LEFT_UP], positionYellow[BrushingPosition.LEFT_UP], plan.calculateAdjustedTimeForPosition(BrushingPosition.LEFT_UP)/1000f)/100f);
        session.realmSet$frontLowQuality(computeQualityPercent(positionDurations[BrushingPosition.FRONT_LOW], positionGreen[BrushingPosition.FRONT_LOW], positionYellow[BrushingPosition.FRONT_LOW], plan.calculateAdjustedTimeForPosition(BrushingPosition.FRONT_LOW)/1000f)/100f);
        session.realmSet$frontUpQuality(computeQualityPercent(positionDurations[BrushingPosition.FRONT_UP], positionGreen[BrushingPosition.FRONT_UP], positionYellow[BrushingPosition.FRONT_UP], plan.calculateAdjustedTimeForPosition(BrushingPosition.FRONT_UP)/1000f)/100f);
        session.realmSet$rightLowQuality(computeQualityPercent(positionDurations[BrushingPosition.RIGHT_LOW], positionGreen[BrushingPosition.RIGHT_LOW], positionYellow[BrushingPosition.RIGHT_LOW], plan.calculateAdjustedTimeForPosition(BrushingPosition.RIGHT_LOW)/1000f)/100f);
        session.realmSet$rightUpQuality(computeQualityPercent(positionDurations[BrushingPosition.RIGHT_UP], positionGreen[BrushingPosition.RIGHT_UP], positionYellow[BrushingPosition.RIGHT_UP], plan.calculateAdjustedTimeForPosition(BrushingPosition.RIGHT_UP)/1000f)/100f);

        saveSession(session);

        if (listener != null)
            listener.onFinished(points);
    }

    private void saveSession(BrushingSession session) {
        // Discard offline sessions recorded before the user registered
        if (session.realmGet$offline()
                && session.realmGet$createdAt().getTime() < ProfilePrefs.getInstance(App.getInstance()).getUserRegistrationDate()) {
            Log.i("LiveBrushHandler", "Skipping session because it was recorded before registration");
            return;
        }

        // Ignore sessions shorter than 15 seconds
        if (elapsedSeconds < 15f) {
            Log.i("LiveBrushHandler", "Skipping session as it was shorter than 15 seconds");
            return;
        }
        // The session is stored first, and only then is background sync work queued to upload it.
        ProfileManager.INSTANCE.saveBrushingSession(session);
        SessionSyncService.Companion.enqueueWork(App.getInstance(), new Intent(App.getInstance(), SessionSyncService.class));
    }

    /**
     * The result is the sum of two halves, each capped at 50. One is time brushed divided by
     * target time. The other is green seconds plus half of the yellow seconds, divided by 96% of
     * the target. A zero target with positive time makes the ratio infinite, and the cap reduces
     * it to 50.
     */
    private float computeQualityPercent(float actualSeconds, float greenSeconds, float yellowSeconds, float targetSeconds) {
        // 96% green time gives full positioning score
        float greenRatioInFullScore = 0.96f;
        float timeAdjusted = targetSeconds * greenRatioInFullScore; // full score requires ~ 96% green out of target time.

        return Math.min(50, actualSeconds/targetSeconds*50) +
                Math.min(50, greenSeconds/timeAdjusted*50 + yellowSeconds*0.5f/timeAdjusted*50);
    }

    /**
     * All green entries are checked before any yellow entry, so a green match wins wherever it
     * sits in the list. Red entries are never returned.
     */
    private Angle findAngle(Segment segment, int value) {
        for (Angle angle : angles) {
            if (angle.realmGet$quality() != AngleQuality.GREEN)
                continue;
            if (angle.matches(brushingHand, segment.position, segment.zone, value))
                return angle;
        }
        for (Angle angle : angles) {
            if (angle.realmGet$quality() != AngleQuality.YELLOW)
                continue;
            if (angle.matches(brushingHand, segment.position, segment.zone, value))
                return angle;
        }
        return null;
    }

    /**
     * Looks up a green angle by hand, position and zone alone, without a sample value, for example
     * to show the target for a segment.
     */
    public Angle findAngleForSegment(Segment segment) {
        for (Angle angle : angles) {
            if (angle.realmGet$quality() != AngleQuality.GREEN)
                continue;
            if (angle.matches(brushingHand, segment.position, segment.zone))
                return angle;
        }
        return null;
    }

    /**
     * Once the session is finished the value stays frozen at the moment finish ran.
     */
    public float getElapsedSeconds() {
        if (!finished)
            updateElapsed();
        return elapsedSeconds;
    }

    private void updateElapsed() {
        // Wall-clock time since start minus the total time spent paused, a pause still running
        // included.
        long pausing = paused ? System.currentTimeMillis() - pauseStartMillis : 0;
        elapsedSeconds = (float) ((System.currentTimeMillis() - startMillis - pausedMillis - pausing) / 1000d);
        // This becomes the session's updatedAt in finish.
        lastUpdate = System.currentTimeMillis();
    }

    /**
     * Each tick posts the next one, so this forms the progress chain until the session length is
     * reached or the messages are cancelled.
     */
    private void notifyProgress() {
        updateElapsed();

        if (listener != null)
            listener.onProgress(elapsedSeconds);

        scheduleProgressTick();
    }

    /**
     * Returns null before start, and after the last segment once finish has been reached through
     * advancing.
     */
    public Segment getCurrentSegment() {
        if (segments == null || segmentIndex <= -1 || segmentIndex >= segments.size())
            return null;
        return segments.get(segmentIndex);
    }

    public synchronized void pause() {
        if (paused)
            return;
        // Elapsed time is brought up to date before the pause begins, so the time up to the pause
        // is kept. While paused, evaluateSample ignores samples.
        updateElapsed();
        paused = true;
        pauseStartMillis = System.currentTimeMillis();
        cancelMessages();
    }

    public synchronized void resume() {
        if (!paused)
            return;
        paused = false;
        // The finished pause is added to pausedMillis before elapsed time is recomputed. Otherwise
        // the pause would count as brushing time.
        pausedMillis += System.currentTimeMillis() - pauseStartMillis;
        updateElapsed();
        // Posts the end messages for the remaining segments again, measured from the current
        // elapsed time, and restarts the progress ticks.
        scheduleSegments();
    }

    public BrushingPlan getPlan() {
        return plan;
    }

    /**
     * A null angle list throws NullPointerException at isEmpty. The listener may be null.
     */
    public static LiveBrushHandler create(User user, BrushingPlan plan, List<Angle> angles, LiveBrushListener listener) {
        if (user == null)
            throw new RuntimeException("user cannot be null");
        if (plan == null)
            throw new RuntimeException("brushing plan cannot be null");
        if (angles.isEmpty())
            throw new RuntimeException("angles cannot be empty");
        LiveBrushHandler handler = new LiveBrushHandler(user, plan, angles, listener);
        handler.start();
        return handler;
    }

    /**
     * startSeconds and endSeconds are offsets from the session start and leave out paused time.
     */
    public static final class Segment {

        public int position;
        public int zone;
        public int durationMs;
        public float startSeconds;
        public float endSeconds;

        public Segment(int position, int zone, int durationMs, float startSeconds, float endSeconds) {
            this.position = position;
            this.zone = zone;
            this.durationMs = durationMs;
            this.startSeconds = startSeconds;
            this.endSeconds = endSeconds;
        }
    }

    /**
     * onProgress and most onSegmentStarted calls arrive on the main looper. The first
     * onSegmentStarted call comes from create's thread. onFinished runs on whichever thread
     * reaches finish.
     */
    public interface LiveBrushListener {
        void onProgress(float seconds);
        void onFinished(int points);
        void onSegmentStarted(Segment segment);
    }
}
