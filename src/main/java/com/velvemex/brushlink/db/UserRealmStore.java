/*
 * Reads and writes the profile Realm file holding users, their brushing sessions, angles and
 * brushing plans. Every method opens its own Realm from the shared realmConfig, runs one query or
 * one transaction, and closes the instance before returning, so callers never hold a Realm.
 * Returned objects are detached with copyFromRealm so they stay usable after close. Saving or
 * reading a user also passes its email to ServiceBootstrap.initializeWithKey, and clearUsers
 * passes an empty key.
 */
package com.velvemex.brushlink.db;

import com.velvemex.brushlink.ServiceBootstrap;
import com.velvemex.brushlink.api.entities.Angle;
import com.velvemex.brushlink.api.entities.BrushingPlan;
import com.velvemex.brushlink.api.entities.BrushingSession;
import com.velvemex.brushlink.api.entities.User;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class UserRealmStore {
    public static final UserRealmStore INSTANCE = new UserRealmStore();
    /**
     * Schema version 7 with ProfileRealmMigration: opening a file stored at a lower version runs
     * the migration first.
     */
    private static final RealmConfiguration realmConfig =
            new RealmConfiguration.Builder().name("profile.realm").modules(new ProfileRealmModule()).schemaVersion(7).migration(ProfileRealmMigration.INSTANCE).build();

    private UserRealmStore() {}

    public final void saveUser(User user) {
        Realm realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        try {
            // insertOrUpdate updates a stored object with the same primary key instead of adding a
            // second one.
            realm.insertOrUpdate(user);
            realm.commitTransaction();
        } catch (Exception exception) {
            realm.cancelTransaction();
            realm.close();
            throw new RuntimeException("Unable to save user", exception);
        }
        realm.close();
        // Runs only after a successful commit; a failed save throws before reaching it.
        ServiceBootstrap.initializeWithKey(user.realmGet$email());
    }

    public final User getUserById(int userId){
        Realm realm = Realm.getInstance(realmConfig);
        User user = realm.where(User.class).equalTo("id", userId).findFirst();
        if (user == null) {
            realm.close();
            return null;
        }
        // The copy is taken before close because the managed object becomes invalid once its
        // instance is closed.
        User result = realm.copyFromRealm(user);
        ServiceBootstrap.initializeWithKey(result.realmGet$email());
        realm.close();
        return result;
    }

    public final List<BrushingSession> getBrushingSessions(int userId, Date lowerBound, Date upperBound) {
        Realm realm = Realm.getInstance(realmConfig);
        User user = realm.where(User.class).equalTo("id", userId).findFirst();
        if (user == null) {
            realm.close();
            return CollectionsKt.emptyList();
        }
        List result =
                realm.copyFromRealm(user.realmGet$brushingSessions().where().between("createdAt", lowerBound, upperBound).findAll());
        realm.close();
        return result;
    }

    public final boolean hasUser(int userId){
        Realm realm = Realm.getInstance(realmConfig);
        // count answers without loading or copying the user.
        boolean result = realm.where(User.class).equalTo("id", userId).count() > 0;
        realm.close();
        return result;
    }

    public final void saveBrushingSessions(List<? extends BrushingSession> sessions) {
        Realm realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        try {
            realm.insertOrUpdate(sessions);
            realm.commitTransaction();
        } catch (Exception exception) {
            realm.cancelTransaction();
            realm.close();
            // Unlike saveUser, the exception is rethrown unwrapped.
            throw exception;
        }
        realm.close();
    }

    public final void saveAngles(List<? extends Angle> angles) {
        Realm realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        try {
            // The whole stored set is replaced in one transaction: if copying fails,
            // cancelTransaction keeps the old angles; an empty list leaves none.
            realm.delete(Angle.class);
            realm.copyToRealm(angles, new ImportFlag[0]);
            realm.commitTransaction();
        } catch (Exception exception) {
            realm.cancelTransaction();
            realm.close();
            throw exception;
        }
        realm.close();
    }

    public final List<Angle> getAngles() {
        Realm realm = Realm.getInstance(realmConfig);
        List result = realm.copyFromRealm(realm.where(Angle.class).findAll());
        realm.close();
        return result;
    }

    public final BrushingPlan getBrushingPlan(User user) {
        Realm realm = Realm.getInstance(realmConfig);
        // Only the user's id is used; findFirst returns one plan even if several share the id.
        BrushingPlan plan = realm.where(BrushingPlan.class).equalTo("userId", user.realmGet$id()).findFirst();
        BrushingPlan result = plan != null ? realm.copyFromRealm(plan) : null;
        realm.close();
        return result;
    }

    public final void saveBrushingPlan(User user, BrushingPlan brushingPlan) {
        Realm realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        // Older plans of this user are deleted first, so after commit the user has just the plan
        // written here.
        realm.where(BrushingPlan.class).equalTo("userId", user.realmGet$id()).findAll().deleteAllFromRealm();
        // The caller's plan object is changed: its userId is overwritten with the user's id.
        brushingPlan.realmSet$userId(user.realmGet$id());
        realm.insertOrUpdate(brushingPlan);
        realm.commitTransaction();
        realm.close();
    }

    public final void deleteBrushingPlan(User user) {
        Realm realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        realm.where(BrushingPlan.class).equalTo("userId", user.realmGet$id()).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public final void clearUsers() {
        Realm realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        // Only User objects are deleted; sessions, angles and plans stay in the file.
        realm.delete(User.class);
        realm.commitTransaction();
        ServiceBootstrap.initializeWithKey("");
        realm.close();
    }
}
