/*
 * Converts three angles in degrees into one quaternion by building a single-angle quaternion for
 * each from the sine and cosine of half the angle, then multiplying the three together.
 */
package com.velvemex.brushlink.ui.brush.model;

import org.rajawali3d.math.Quaternion;

public class RotationUtils
{
    public static Quaternion fromEulerAngles(double pitch, double yaw, double roll)
    {
        final double radianYaw = Math.toRadians(yaw);
        final double radianPitch = Math.toRadians(pitch);
        final double radianRoll = Math.toRadians(roll);

        // Half angles are used because a quaternion for a turn of t holds cos(t/2) and sin(t/2); a
        // yaw of 90 gives a bank of 45 degrees in radians.
        final double bank = radianYaw * 0.5;
        final double cosBank = Math.cos(bank);
        final double sinBank = Math.sin(bank);

        final double attitude = radianRoll * 0.5;
        final double cosAttitude = Math.cos(attitude);
        final double sinAttitude = Math.sin(attitude);

        final double heading = radianPitch * 0.5;
        final double cosHeading = Math.cos(heading);
        final double sinHeading = Math.sin(heading);

        final Quaternion bankRotation =
            new Quaternion(0,
                sinBank,
                0,
                cosBank);

        final Quaternion yawRotation =
            new Quaternion(0,
                0,
                sinHeading,
                cosHeading);

        final Quaternion rollRotation =
            new Quaternion(sinAttitude,
                0,
                0,
                cosAttitude);

        // Quaternion products don't commute, so this order, bankRotation times rollRotation first
        // and then yawRotation times that, fixes which turn applies first.
        return yawRotation.multiply(bankRotation.multiply(rollRotation));
    }
}
