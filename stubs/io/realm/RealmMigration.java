// Stand-in for Realm's RealmMigration (see Realm.java): run by Realm.getInstance when the stored
// schema version of a file is older than its configuration's.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
