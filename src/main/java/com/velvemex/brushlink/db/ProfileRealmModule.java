package com.velvemex.brushlink.db;

import io.realm.annotations.RealmModule;

/**
 * Given to the profile.realm configuration in UserRealmStore to define which classes that file
 * holds.
 */
@RealmModule
public class ProfileRealmModule {
}
