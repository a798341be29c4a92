/*
 * Each test calls the UserRealmStore singleton directly after Realm.init and checks what comes
 * back, which shows the store's contract. Saves replace by id, queries return objects that can be
 * changed outside a transaction, and a failing write changes nothing. The last test writes
 * profile.realm at schema version 6 with the nested Version6 classes and closes it. The store then
 * opens that file, which runs the migration.
 */
package com.velvemex.brushlink.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.velvemex.brushlink.api.entities.Angle;
import com.velvemex.brushlink.api.entities.BrushingPlan;
import com.velvemex.brushlink.api.entities.BrushingSession;
import com.velvemex.brushlink.api.entities.User;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.RealmModule;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store of profile.realm: the user, their sessions, the angles and the plan. */
@RunWith(RobolectricTestRunner.class)
public class UserRealmStoreTest {

    private final UserRealmStore store = UserRealmStore.INSTANCE;

    @Before
    public void startWithNoFiles() {
        // Realm must be initialised with a Context before the store opens anything.
        Realm.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void userSavedFoundAndCleared() {
        store.saveUser(user(7, "Ann"));
        // Same id twice: the second save replaces the first, as the name check below shows.
        store.saveUser(user(7, "Anna"));

        assertTrue(store.hasUser(7));
        assertFalse(store.hasUser(8));
        assertEquals("Anna", store.getUserById(7).firstName);
        // An unknown id gives null, not an exception.
        assertNull(store.getUserById(8));

        store.clearUsers();
        assertFalse(store.hasUser(7));
    }

    @Test
    public void sessionsOfAUserBetweenTwoDatesAndFlaggedInPlace() {
        User user = user(7, "Ann");
        user.brushingSessions.addAll(Arrays.asList(session(1, 1000), session(2, 2000), session(3, 3000)));
        store.saveUser(user);

        // Both ends are included: the sessions at 1000 and 2000 ms match, and the one at 3000 does
        // not.
        List<BrushingSession> sessions = store.getBrushingSessions(7, new Date(1000), new Date(2000));
        assertEquals(2, sessions.size());
        // Another user's id gives an empty list.
        assertTrue(store.getBrushingSessions(8, new Date(0), new Date(5000)).isEmpty());

        // the sync flags a session uploaded and saves it on its own: the user's list sees it
        sessions.get(0).uploaded = true;
        // Only the first session is written back, matched by its id.
        store.saveBrushingSessions(sessions.subList(0, 1));
        List<BrushingSession> stored = store.getUserById(7).brushingSessions;
        // Still 3, so the save updated the entry instead of adding one.
        assertEquals(3, stored.size());
        assertTrue(stored.get(0).uploaded);
        assertFalse(stored.get(1).uploaded);
    }

    @Test
    public void anglesReplacedWhole() {
        // Two rows, then one: after the second save only the new row is left, so the whole table
        // was replaced, not merged.
        store.saveAngles(Arrays.asList(new Angle(0, 1, 0, 10f, 40f, 1), new Angle(0, 2, 0, 50f, 80f, 2)));
        store.saveAngles(Arrays.asList(new Angle(2, 3, 1, 300f, 20f, 1)));

        List<Angle> angles = store.getAngles();
        assertEquals(1, angles.size());
        assertEquals(3, angles.get(0).position);
        assertEquals(300f, angles.get(0).from, 0f);
    }

    @Test
    public void aFailedWriteLeavesWhatWasStored() {
        User user = user(7, "Ann");
        user.brushingSessions.add(session(1, 1000));
        store.saveUser(user);
        store.saveAngles(Arrays.asList(new Angle(0, 1, 0, 10f, 40f, 1)));

        BrushingSession flagged = store.getBrushingSessions(7, new Date(0), new Date(5000)).get(0);
        flagged.uploaded = true;
        // The null after the flagged session makes the write fail part-way.
        assertThrows(NullPointerException.class, () -> store.saveBrushingSessions(Arrays.asList(flagged, null)));
        assertThrows(NullPointerException.class, () -> store.saveAngles(Arrays.asList(new Angle(2, 3, 1, 300f, 20f, 1), null)));

        // The flagged session came before the null, yet its change did not stick, so the failed
        // save kept nothing.
        assertFalse(store.getUserById(7).brushingSessions.get(0).uploaded);
        // The old table is still whole, so neither the removal of the old rows nor the new row
        // took effect.
        assertEquals(1, store.getAngles().get(0).position);
    }

    @Test
    public void planSavedFoundByUserAndDeleted() {
        User ann = user(7, "Ann");
        User bob = user(8, "Bob");
        store.saveBrushingPlan(ann, BrushingPlan.getBrushingPlanForSessionLength(3));
        store.saveBrushingPlan(ann, BrushingPlan.getBrushingPlanForSessionLength(4));

        BrushingPlan plan = store.getBrushingPlan(ann);
        assertEquals(240, plan.overallTime);
        // The stored plan carries Ann's id 7, though neither user was ever saved to the store.
        assertEquals(Integer.valueOf(7), plan.userId);
        // A user without a plan gives null.
        assertNull(store.getBrushingPlan(bob));

        store.deleteBrushingPlan(ann);
        assertNull(store.getBrushingPlan(ann));
    }

    @Test
    public void olderFileMigratedOnOpen() {
        // Creates profile.realm with the version 6 classes at schema version 6 and closes it, so
        // the store later finds an older file.
        Realm.getInstance(new RealmConfiguration.Builder().name("profile.realm").modules(new Version6.Module())
                .schemaVersion(6).build()).close();

        // opening it at version 7 fails unless the migration brings its schema up to the classes
        store.saveUser(user(7, "Ann"));
        assertEquals("Ann", store.getUserById(7).firstName);
    }

    /**
     * Starts with an empty session list, so tests can add sessions before saving.
     */
    private static User user(int id, String firstName) {
        User user = new User();
        user.id = id;
        user.firstName = firstName;
        user.email = "ann@example.com";
        user.brushingSessions = new RealmList<>();
        return user;
    }

    private static BrushingSession session(long id, long createdAt) {
        BrushingSession session = new BrushingSession();
        session.id = id;
        session.createdAt = new Date(createdAt);
        return session;
    }

    /** The models as schema version 6 had them, before ProfileRealmMigration's fields. */
    static class Version6 {
        /**
         * Inside Version6, User and BrushingSession mean the nested classes below, while Angle and
         * BrushingPlan are the imported current models. Realm names tables after the simple class
         * name. The file therefore gets the old User and BrushingSession fields next to the
         * current angle and plan tables.
         */
        @RealmModule(classes = {User.class, BrushingSession.class, Angle.class, BrushingPlan.class})
        static class Module {
        }

        static class User implements RealmModel {
            int id, points;
            String firstName, lastName, email, gender, address, phone, brushlinkNumber, dentistChangeToken, avatarUri;
            Date lastVisit, createdAt, updatedAt, dentistChangeTokenLastGenerated;
            Integer associateId, principalId, yearOfBirth, brushingHand, brushType, startBrushPosition;
            boolean isProfileSetupCompleted;
            RealmList<BrushingSession> brushingSessions;
        }

        static class BrushingSession implements RealmModel {
            long id;
            int brushType, overallTime, timeInGreen, timeInYellow, timeInRed, points;
            double rightUpQuality, frontUpQuality, leftUpQuality, rightLowQuality, frontLowQuality, leftLowQuality;
            boolean uploaded, offline;
            Date createdAt, updatedAt;
        }
    }
}
