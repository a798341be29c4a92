/*
 * Records the outcome of one brushing session for Realm storage. It holds settings such as brush
 * type, hand, target time and start position, along with the overall time, time spent in green,
 * yellow and red, points, a quality value for each of six positions, and upload and offline flags.
 * It is not Parcelable, and its only methods are plain getters and setters that read or write the
 * public fields directly.
 */
package com.velvemex.brushlink.api.entities;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class BrushingSession implements RealmModel {

    /**
     * Realm requires this value to be unique among stored sessions; realmSet$id is the accessor
     * that assigns it.
     */
    @PrimaryKey
    public long id;

    /**
     * These settings are boxed, so each can be null when unset, while the int counters below
     * default to 0.
     */
    public Integer brushType;
    public Integer brushingHand;
    public Integer targetTime;
    public Integer startBrushPosition;
    public String timezone;

    public int overallTime;

    public int timeInGreen;
    public int timeInYellow;
    public int timeInRed;
    public int points;

    /**
     * One score per position, named by side (right, front, left) and jaw (up, low); only setters
     * exist for them here.
     */
    public double rightUpQuality;
    public double frontUpQuality;
    public double leftUpQuality;
    public double rightLowQuality;
    public double frontLowQuality;
    public double leftLowQuality;

    /**
     * Both flags start false on a new instance; realmSet$uploaded and realmSet$offline are the
     * accessors that change them.
     */
    public boolean uploaded;
    public boolean offline;

    public Date createdAt;
    public Date updatedAt;

    /**
     * Realm accessors, as User has them, for the callers that go through them.
     */
    public Date realmGet$createdAt() {
        return createdAt;
    }

    public int realmGet$overallTime() {
        return overallTime;
    }

    public int realmGet$points() {
        return points;
    }

    public boolean realmGet$offline() {
        return offline;
    }

    public void realmSet$id(long id) {
        this.id = id;
    }

    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void realmSet$points(int points) {
        this.points = points;
    }

    public void realmSet$offline(boolean offline) {
        this.offline = offline;
    }

    public void realmSet$targetTime(Integer targetTime) {
        this.targetTime = targetTime;
    }

    public void realmSet$overallTime(int overallTime) {
        this.overallTime = overallTime;
    }

    public void realmSet$timeInGreen(int timeInGreen) {
        this.timeInGreen = timeInGreen;
    }

    public void realmSet$timeInYellow(int timeInYellow) {
        this.timeInYellow = timeInYellow;
    }

    public void realmSet$timeInRed(int timeInRed) {
        this.timeInRed = timeInRed;
    }

    public void realmSet$brushingHand(Integer brushingHand) {
        this.brushingHand = brushingHand;
    }

    public void realmSet$startBrushPosition(Integer startBrushPosition) {
        this.startBrushPosition = startBrushPosition;
    }

    public void realmSet$brushType(Integer brushType) {
        this.brushType = brushType;
    }

    public void realmSet$timezone(String timezone) {
        this.timezone = timezone;
    }

    public void realmSet$uploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void realmSet$leftLowQuality(double leftLowQuality) {
        this.leftLowQuality = leftLowQuality;
    }

    public void realmSet$leftUpQuality(double leftUpQuality) {
        this.leftUpQuality = leftUpQuality;
    }

    public void realmSet$frontLowQuality(double frontLowQuality) {
        this.frontLowQuality = frontLowQuality;
    }

    public void realmSet$frontUpQuality(double frontUpQuality) {
        this.frontUpQuality = frontUpQuality;
    }

    public void realmSet$rightLowQuality(double rightLowQuality) {
        this.rightLowQuality = rightLowQuality;
    }

    public void realmSet$rightUpQuality(double rightUpQuality) {
        this.rightUpQuality = rightUpQuality;
    }
}
