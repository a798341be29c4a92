package com.velvemex.brushlink.api.entities;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class BrushingSession implements RealmModel {

    public long id;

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

    public double rightUpQuality;
    public double frontUpQuality;
    public double leftUpQuality;
    public double rightLowQuality;
    public double frontLowQuality;
    public double leftLowQuality;

    public boolean uploaded;
    public boolean offline;

    public Date createdAt;
    public Date updatedAt;
}
