/*
 * Turns the animated object from one set of three Euler angles, in degrees, to another, taking
 * each angle the shorter way round. The constructor stores the start angles in origin and the
 * wrapped change in delta. Each frame, applyTransformation() adds mInterpolatedTime times delta to
 * origin and sets the rotation that RotationUtils builds from the result.
 */
package com.velvemex.brushlink.ui.brush.model;

import org.rajawali3d.animation.Animation3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

/**
 * Eulerangle transition animations, based on a source and destination {@link org.rajawali3d.math.vector.Vector3}.
 */
public class PoseTween
    extends Animation3D
{
    protected PoseTween() {}


    public PoseTween(
        double startPitch,
        double startRoll,
        double startYaw,
        double endPitch,
        double endRoll,
        double endYaw)
    {
        this();

        // target is stored, but applyTransformation() builds each step from origin and delta only.
        target = new Vector3(endPitch, endRoll, endYaw);
        origin = new Vector3(startPitch, startRoll, startYaw);
        delta = new Vector3(
            angleDelta(startPitch, endPitch),
            angleDelta(startRoll, endRoll),
            angleDelta(startYaw, endYaw));
    }


    @Override
    public void eventStart()
    {
        super.eventStart();
    }


    @Override
    protected void applyTransformation()
    {
        final Matrix4 transformedOrientation =
            Matrix4.createRotationMatrix(RotationUtils.fromEulerAngles(
                origin.x + (mInterpolatedTime * delta.x),
                origin.y + (mInterpolatedTime * delta.y),
                origin.z + (mInterpolatedTime * delta.z)));

        mTransformable3D.setRotation(transformedOrientation);
    }


    /**
     * Wraps the raw difference into -180 to 180 with at most one shift of 360. From 350 to 10 the
     * raw -340 becomes 20, so the tween turns 20 degrees instead of 340; exactly 180 or -180 is
     * left as it is.
     */
    private static double angleDelta(double startAngle, double endAngle)
    {
        double delta = endAngle - startAngle;
        if (delta > 180.0)
        {
            delta -= 360.0;
        }

        if (delta < -180.0)
        {
            delta += 360.0;
        }

        return delta;
    }


    protected Vector3 target;
    protected Vector3 origin;
    protected Vector3 delta;
}
