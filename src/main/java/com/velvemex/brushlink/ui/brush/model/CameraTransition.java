package com.velvemex.brushlink.ui.brush.model;

import com.velvemex.brushlink.ui.brush.model.settings.CameraPosition;

import org.rajawali3d.animation.Animation3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

/**
 * View transition animations, based on a source and destination {@link CameraPosition}.
 */
public class CameraTransition
    extends Animation3D
{
    protected CameraTransition() {}


    /**
     * Stores both positions by reference; nothing is copied, and applyTransformation() reads them on every call.
     */
    public CameraTransition(CameraPosition startTransform, CameraPosition endTransform)
    {
        this();

        startPosition = startTransform;
        endPosition = endTransform;
    }


    @Override
    public void eventStart()
    {
        super.eventStart();
    }


    @Override
    protected void applyTransformation()
    {
        // Pitch and yaw are blended linearly and negated, and roll stays 0. With pitch 0 to 40 and
        // mInterpolatedTime 0.5, the angle passed is -20.
        final Matrix4 step = Matrix4.createTranslationMatrix(0.0, 0.0, 25.0);

        final Matrix4 orientation = Matrix4.createRotationMatrix(RotationUtils.fromEulerAngles(
            -(startPosition.pitch + (mInterpolatedTime * (endPosition.pitch - startPosition.pitch))),
            -(startPosition.yaw + (mInterpolatedTime * (endPosition.yaw - startPosition.yaw))),
            0));

        // Each axis is blended the same way. With x going from 0 to 2 and mInterpolatedTime 0.25, x is 0.5.
        final Vector3 center =
            new Vector3(
                (startPosition.center.x + (mInterpolatedTime * (endPosition.center.x - startPosition.center.x))),
                (startPosition.center.y + (mInterpolatedTime * (endPosition.center.y - startPosition.center.y))),
                (startPosition.center.z + (mInterpolatedTime * (endPosition.center.z - startPosition.center.z))));

        final Matrix4 transformedOrientation = Matrix4.createTranslationMatrix(center).multiply(orientation.multiply(step));
        mTransformable3D.setPosition(transformedOrientation.getTranslation());
        mTransformable3D.setLookAt(center);
    }


    protected CameraPosition startPosition;
    protected CameraPosition endPosition;
}
