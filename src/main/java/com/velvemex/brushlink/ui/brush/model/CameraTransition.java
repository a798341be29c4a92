package com.velvemex.brushlink.ui.brush.model;

import com.velvemex.brushlink.ui.brush.model.settings.CameraPosition;

import org.rajawali3d.a.b_2;
import org.rajawali3d.g.a.a_2;
import org.rajawali3d.g.c_2;

/**
 * View transition animations, based on a source and destination {@link CameraPosition}.
 */
public class CameraTransition
    extends b_2
{
    protected CameraTransition() {}


    /**
     * Stores both positions by reference; nothing is copied, and b() reads them on every call.
     */
    public CameraTransition(CameraPosition startTransform, CameraPosition endTransform)
    {
        this();

        startPosition = startTransform;
        endPosition = endTransform;
    }


    @Override
    public void a()
    {
        super.a();
    }


    @Override
    protected void b()
    {
        // Pitch and yaw are blended linearly and negated, and roll stays 0. With pitch 0 to 40 and
        // n 0.5, the angle passed is -20.
        final c_2 step = c_2.c(0.0, 0.0, 25.0);

        final c_2 orientation = c_2.c(RotationUtils.fromEulerAngles(
            -(startPosition.pitch + (n * (endPosition.pitch - startPosition.pitch))),
            -(startPosition.yaw + (n * (endPosition.yaw - startPosition.yaw))),
            0));

        // Each axis is blended the same way. With x going from 0 to 2 and n 0.25, x is 0.5.
        final a_2 center =
            new a_2(
                (startPosition.center.x + (n * (endPosition.center.x - startPosition.center.x))),
                (startPosition.center.y + (n * (endPosition.center.y - startPosition.center.y))),
                (startPosition.center.z + (n * (endPosition.center.z - startPosition.center.z))));

        final c_2 transformedOrientation = c_2.d(center).b(orientation.b(step));
        q.a(transformedOrientation.e());
        q.b(center);
    }


    protected CameraPosition startPosition;
    protected CameraPosition endPosition;
}
