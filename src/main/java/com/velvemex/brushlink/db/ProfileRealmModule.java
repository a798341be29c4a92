/*
 * Limits the profile Realm to User, BrushingSession, Angle and BrushingPlan; UserRealmStore opens
 * its file with this module.
 */
package com.velvemex.brushlink.db;

import com.velvemex.brushlink.api.entities.Angle;
import com.velvemex.brushlink.api.entities.BrushingPlan;
import com.velvemex.brushlink.api.entities.BrushingSession;
import com.velvemex.brushlink.api.entities.User;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {User.class, BrushingSession.class, Angle.class, BrushingPlan.class})
public class ProfileRealmModule {
}
