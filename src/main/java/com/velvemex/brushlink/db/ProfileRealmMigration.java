/*
 * Brings the User and BrushingSession tables of the profile Realm up to the current schema when
 * the file is opened at an older version. It ignores oldVersion and checks the present schema
 * before every step, so one pass works from any earlier version and skips whatever is already in
 * place. Missing fields are added first, then the Integer fields are made nullable.
 */
package com.velvemex.brushlink.db;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

final class ProfileRealmMigration implements RealmMigration {
    public static final ProfileRealmMigration INSTANCE = new ProfileRealmMigration();

    ProfileRealmMigration() {}

    @Override
    public final void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // A schema without User stops the migration with a NullPointerException before any change;
        // a missing BrushingSession stops it after the User fields have been added.
        RealmSchema schema = realm.getSchema();
        RealmObjectSchema userSchema = schema.get("User");
        if (userSchema == null) {
            throw new NullPointerException();
        }

        if (!userSchema.hasField("userType")) {
            userSchema.addField("userType", Integer.class, new FieldAttribute[0]);
        }

        if (!userSchema.hasField("isInternalTester")) {
            // Boolean.TYPE makes isInternalTester a primitive, non-null boolean, while the
            // Integer.class fields are added as nullable boxed fields.
            userSchema.addField("isInternalTester", Boolean.TYPE, new FieldAttribute[0]);
        }

        RealmObjectSchema sessionSchema = schema.get("BrushingSession");
        if (sessionSchema == null) {
            throw new NullPointerException();
        }

        if (!sessionSchema.hasField("brushingHand")) {
            sessionSchema.addField("brushingHand", Integer.class, new FieldAttribute[0]);
        }

        if (!sessionSchema.hasField("startBrushPosition")) {
            sessionSchema.addField("startBrushPosition", Integer.class, new FieldAttribute[0]);
        }

        if (!sessionSchema.hasField("brushType")) {
            sessionSchema.addField("brushType", Integer.class, new FieldAttribute[0]);
        }

        // timezone is a String and gets no setRequired step below.
        if (!sessionSchema.hasField("timezone")) {
            sessionSchema.addField("timezone", String.class, new FieldAttribute[0]);
        }

        if (!sessionSchema.hasField("targetTime")) {
            sessionSchema.addField("targetTime", Integer.class, new FieldAttribute[0]);
        }

        // A freshly added Integer field is already nullable, so these steps only act on fields
        // that an earlier schema stored as required; the isRequired check skips the rest.
        if (userSchema.isRequired("userType")) {
            userSchema.setRequired("userType", false);
        }

        if (sessionSchema.isRequired("brushingHand")) {
            sessionSchema.setRequired("brushingHand", false);
        }

        if (sessionSchema.isRequired("startBrushPosition")) {
            sessionSchema.setRequired("startBrushPosition", false);
        }

        if (sessionSchema.isRequired("brushType")) {
            sessionSchema.setRequired("brushType", false);
        }

        if (sessionSchema.isRequired("targetTime")) {
            sessionSchema.setRequired("targetTime", false);
        }
    }
}
