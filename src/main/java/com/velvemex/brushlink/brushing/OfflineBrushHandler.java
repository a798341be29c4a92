/*
 * Scores one brushing session from a stream of brush-angle samples and stores it as an offline
 * BrushingSession. start checks its inputs and lays out a timeline of segments, two or three per
 * position for six positions, with durations from the plan. Each recordSample call adds one fixed
 * tick and moves to the next segment once the clock passes the current one's end. It then grades
 * the angle against the angle table for that segment and adds the tick to the matching quality
 * total. finish turns elapsed time into points and hands the session to ProfileManager unless it
 * is filtered out. The public instance methods are synchronized, so samples, setUpdatedAt and
 * finish do not interleave.
 */
package com.velvemex.brushlink.brushing;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class OfflineBrushHandler {
    private static final String TAG = "OfflineBrushHandler";

    private User user;
    private BrushingPlan plan;
    private List<Angle> angles;
    private SegmentListener listener;

    /**
     * startPosition and brushingHand fall back to RIGHT_UP and ANY in buildSegments when the user
     * has no value.
     */
    private int startPosition;
    private int brushingHand;
    private List<BrushSegment> segments;

    /**
     * tickSeconds is the time one recordSample call stands for; timeOffset is the millisecond
     * start of the segment timeline and stays 0 here.
     */
    private float tickSeconds;
    private long timeOffset;

    /**
     * segmentIndex is -1 until initialize, then points into segments, and equals segments.size()
     * once the last segment has ended.
     */
    private int segmentIndex;
    private float elapsedSeconds;
    /**
     * previousElapsedSeconds lags one sample behind, so each sample adds one tick to the quality
     * totals.
     */
    private float previousElapsedSeconds;
    private float goodSeconds;
    private float fairSeconds;
    private float poorSeconds;
    private boolean finished;

    private long createdAtMillis;
    private long updatedAtMillis;
    private long endTime;

    /**
     * Indexed by segment.position, so position values must lie in 0 to 5 or recordSample throws
     * ArrayIndexOutOfBoundsException.
     */
    private float[] totalSecondsPerPosition = new float[6];
    private float[] goodSecondsPerPosition = new float[6];
    private float[] fairSecondsPerPosition = new float[6];
    private float[] poorSecondsPerPosition = new float[6];

    private OfflineBrushHandler(User user, BrushingPlan plan, List<Angle> angles, float tickSeconds, long createdAtMillis) {
        this.user = user;
        this.plan = plan;
        this.angles = angles;
        this.listener = null;

        this.tickSeconds = tickSeconds;
        this.timeOffset = 0;
        this.createdAtMillis = createdAtMillis;
        this.updatedAtMillis = createdAtMillis;
    }

    /**
     * Moves the end time and back-dates the start by the elapsed time; e.g. updatedAt 200000 with
     * 90.5 s elapsed gives createdAt 200000 - 90500 = 109500.
     */
    public synchronized void setUpdatedAt(long updatedAt) {
        updatedAtMillis = updatedAt;
        createdAtMillis = updatedAt - (int) Math.floor(elapsedSeconds * 1000);
    }

    public synchronized int recordSample(int degrees) {
        // After finish every sample is reported as RED and nothing is added to the totals.
        if (finished) {
            return AngleQuality.RED;
        }

        elapsedSeconds += tickSeconds;

        // advanceIfNeeded moves at most one segment per call, so with a tick longer than a segment
        // the index catches up one step per sample.
        advanceIfNeeded();

        int quality = AngleQuality.RED; // assume POOR quality
        // Once every segment has ended there is no current segment: the sample stays RED and
        // counts only toward poorSeconds.
        if (segmentIndex >= 0 && segmentIndex < segments.size()) {
            BrushSegment segment = segments.get(segmentIndex);
            quality = classifyAngle(segment, degrees);
            switch (quality) {
                case AngleQuality.GREEN: goodSecondsPerPosition[segment.position] += elapsedSeconds - previousElapsedSeconds; break;
                case AngleQuality.YELLOW: fairSecondsPerPosition[segment.position] += elapsedSeconds - previousElapsedSeconds; break;
                case AngleQuality.RED: poorSecondsPerPosition[segment.position] += elapsedSeconds - previousElapsedSeconds; break;
            }
            totalSecondsPerPosition[segment.position] += elapsedSeconds - previousElapsedSeconds;
        }
        switch (quality) {
            case AngleQuality.GREEN: goodSeconds += elapsedSeconds - previousElapsedSeconds; break;
            case AngleQuality.YELLOW: fairSeconds += elapsedSeconds - previousElapsedSeconds; break;
            case AngleQuality.RED: poorSeconds += elapsedSeconds - previousElapsedSeconds; break;
        }

        previousElapsedSeconds = elapsedSeconds;

        return quality;
    }

    private void initialize() {
        // Segments must exist before advanceSegment moves the index from -1 to 0, so the first
        // sample is judged against the first segment.
        buildSegments();
        advanceSegment();
    }

    private void buildSegments() {

        startPosition = BrushingPosition.RIGHT_UP;
        if (user != null && user.realmGet$startBrushPosition() != null) {
            startPosition = user.realmGet$startBrushPosition();
        }

        brushingHand = BrushingHand.ANY;
        if (user != null && user.realmGet$brushingHand() != null) {
            brushingHand = user.realmGet$brushingHand();
        }

        // build segments
        segments = new ArrayList<>();
        segmentIndex = -1;

        // Six positions are visited, starting from startPosition, each next one chosen by
        // EnumHelpers.nextBrushingPosition.
        int position = startPosition;
        long currentTime = timeOffset;
        float currentTimeSeconds = 0;
        for (int i = 0; i < 6; i ++) {
            // The plan's time for the position is in milliseconds, as the /1000 conversions to
            // seconds below show.
            int totalDuration = plan.calculateAdjustedTimeForPosition(position);

            // positions 0 and 1 are split into two segments, the others into three
            if (position == BrushingPosition.FRONT_UP || position == BrushingPosition.FRONT_LOW) {
                segments.add(createSegment(position, BrushingSection.CHEEK, currentTime, currentTimeSeconds, totalDuration, 0, 2));
                segments.add(createSegment(position, BrushingSection.INNER, currentTime, currentTimeSeconds, totalDuration, 1, 2));
            } else {
                segments.add(createSegment(position, BrushingSection.CHEEK, currentTime, currentTimeSeconds, totalDuration, 0, 3));
                segments.add(createSegment(position, BrushingSection.BITING, currentTime, currentTimeSeconds, totalDuration, 1, 3));
                segments.add(createSegment(position, BrushingSection.INNER, currentTime, currentTimeSeconds, totalDuration, 2, 3));
            }

            // Both clocks advance by the full position duration, not the sum of the rounded-down
            // segments, so the next position starts on the exact boundary.
            currentTime += totalDuration;
            position = EnumHelpers.nextBrushingPosition(position);

            currentTimeSeconds += totalDuration / 1000.0f;
        }

        endTime = currentTime;

        elapsedSeconds = 0;
        previousElapsedSeconds = 0;
    }

    private BrushSegment createSegment(int position, int surface, long currentTime, float currentTimeSeconds, int totalDuration, int index, int count) {
        // Integer division: 20000 ms over three segments gives 6666 ms each, spanning 0 to 6.666
        // s, 6.666 to 13.332 s and 13.332 to 19.998 s. A sample in the 2 ms gap before 20 s
        // already advances to the next position's first segment.
        int duration = totalDuration / count;
        return new BrushSegment(position, surface, duration, currentTimeSeconds + (float) index * duration / 1000f, currentTimeSeconds + (float) (index + 1) * duration / 1000f);
    }

    private void advanceIfNeeded() {
        if (segmentIndex >= 0 && segmentIndex < segments.size()) {
            BrushSegment segment = segments.get(segmentIndex);
            // Strictly greater: a sample exactly on endSeconds still belongs to the current
            // segment.
            if (elapsedSeconds > segment.endSeconds) {
                advanceSegment();
            }
        }
    }

    private void advanceSegment() {
        // Keeps the index from growing past segments.size() once the timeline is done.
        if (segmentIndex >= segments.size()) {
            return;
        }

        segmentIndex++;

        if (segmentIndex >= segments.size()) {
            return;
        }

        BrushSegment nextSegment = segments.get(segmentIndex);
        if (listener != null) {
            listener.onSegmentStarted(nextSegment);
        }
    }

    public synchronized void finish() {
        // A second call logs an error with a stack trace and returns, so one handler saves at most
        // one session.
        if (finished) {
            Log.e(TAG, "Session already finished");
            //noinspection ThrowableNotThrown
            new Throwable().printStackTrace();
            return;
        }

        finished = true;

        int targetTimeSeconds = plan.calculateTotalTimeSeconds();
        float score = computeScore(elapsedSeconds, goodSeconds, fairSeconds, targetTimeSeconds);

        BrushingSession session = new BrushingSession();
        // Subtracting the current time from Long.MAX_VALUE gives later sessions smaller ids.
        session.realmSet$id(Long.MAX_VALUE - System.currentTimeMillis());
        session.realmSet$createdAt(new Date(createdAtMillis));
        session.realmSet$updatedAt(new Date(updatedAtMillis));
        session.realmSet$points(Math.round(score));
        session.realmSet$offline(true);
        session.realmSet$targetTime(targetTimeSeconds);
        session.realmSet$overallTime(Math.round(elapsedSeconds));
        session.realmSet$timeInGreen(0);
        session.realmSet$timeInYellow(0);
        session.realmSet$timeInRed(0);
        session.realmSet$brushingHand(user.realmGet$brushingHand());
        session.realmSet$startBrushPosition(user.realmGet$startBrushPosition());
        session.realmSet$brushType(user.realmGet$brushType());
        session.realmSet$timezone(TimeZone.getDefault().getID());
        session.realmSet$uploaded(false);
        session.realmSet$leftLowQuality(0.0);
        session.realmSet$leftUpQuality(0.0);
        session.realmSet$frontLowQuality(0.0);
        session.realmSet$frontUpQuality(0.0);
        session.realmSet$rightLowQuality(0.0);
        session.realmSet$rightUpQuality(0.0);

        saveSession(session);
    }

    private void saveSession(BrushingSession session) {
        // Offline sessions created before the stored registration date are dropped before the
        // length check runs.
        if (session.realmGet$offline()) {
            long sessionCreatedAt = session.realmGet$createdAt().getTime();
            long registrationDate = ProfilePrefs
                    .getInstance(App.getInstance())
                    .getUserRegistrationDate();
            if (sessionCreatedAt < registrationDate) {
                Log.i(TAG, "Skipping session because it was recorded before registration");
                return;
            }
        }

        // Uses the handler's raw elapsedSeconds, not the rounded overallTime, so 39.9 s is skipped
        // even though it rounds to 40.
        if (elapsedSeconds < 40) {
            Log.i(TAG, "Skipping session as it was shorter than 40 seconds");
            return;
        }

        ProfileManager.INSTANCE.saveBrushingSession(session);
    }

    private float computeScore(float time, float good, float fair, float goal) {
        // The time part caps at 50: 60 s against a 120 s goal gives 25, while 150 s gives min(50,
        // 62.5) = 50.
        float timeScore = Math.min(50.0f, (time / goal) * 50.0f);

        float orientationScore = (good * 1.0f / goal) * 0f + (fair * 0.5f / goal) * 0f;

        return timeScore + Math.min(0.0f, orientationScore);
    }

    private int classifyAngle(BrushSegment segment, int degrees) {
        // find good angles first, then fair
        for (Angle angle : angles) {
            if (angle.realmGet$quality() != AngleQuality.GREEN) { // GOOD
                continue;
            }

            if (!angle.matches(brushingHand, segment.position, segment.surface, degrees)) {
                continue;
            }

            return AngleQuality.GREEN;
        }

        for (Angle angle : angles) {
            if (angle.realmGet$quality() != AngleQuality.YELLOW) { // FAIR
                continue;
            }

            if (!angle.matches(brushingHand, segment.position, segment.surface, degrees)) {
                continue;
            }

            return AngleQuality.YELLOW;
        }

        return AngleQuality.RED;
    }

    /**
     * Validation runs before anything is built; a null angles list fails with NullPointerException
     * at isEmpty rather than with the custom message.
     */
    public static OfflineBrushHandler start(User user, BrushingPlan plan, List<Angle> angles, float tickSeconds, long createdAtMillis) {
        if (user == null) {
            throw new RuntimeException("user cannot be null");
        }
        if (plan == null) {
            throw new RuntimeException("brushing plan cannot be null");
        }
        if (angles.isEmpty()) {
            throw new RuntimeException("angles cannot be empty");
        }

        OfflineBrushHandler handler = new OfflineBrushHandler(user, plan, angles, tickSeconds, createdAtMillis);
        // initialize must run before the handler is returned, since recordSample reads segments
        // without a null check.
        handler.initialize();

        return handler;
    }

    /**
     * One surface of one position on the timeline; startSeconds and endSeconds are offsets from
     * session start, and durationMs is the rounded-down share of the position's time.
     */
    public static final class BrushSegment {
        public int position;
        public int surface;
        public int durationMs;
        public float startSeconds;
        public float endSeconds;

        public BrushSegment(int position, int surface, int durationMs, float startSeconds, float endSeconds) {
            this.position = position;
            this.surface = surface;
            this.durationMs = durationMs;
            this.startSeconds = startSeconds;
            this.endSeconds = endSeconds;
        }
    }

    public interface SegmentListener {
        void onSegmentStarted(BrushSegment segment);
    }

}
