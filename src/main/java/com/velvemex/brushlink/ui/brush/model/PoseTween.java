package com.velvemex.brushlink.ui.brush.model;

import org.rajawali3d.a.b_2;
import org.rajawali3d.g.a.a_2;
import org.rajawali3d.g.c_2;

/**
 * Eulerangle transition animations, based on a source and destination {@link org.rajawali3d.g.a.a_2}.
 */
public class PoseTween
    extends b_2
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

        // target is stored, but b() builds each step from origin and delta only.
        target = new org.rajawali3d.g.a.a_2(endPitch, endRoll, endYaw);
        origin = new org.rajawali3d.g.a.a_2(startPitch, startRoll, startYaw);
        // Each delta takes the shorter way round, so 350 to 10 turns +20 and not -340.
        delta = new org.rajawali3d.g.a.a_2(
            angleDelta(startPitch, endPitch),
            angleDelta(startRoll, endRoll),
            angleDelta(startYaw, endYaw));
    }


    @Override
    public void a()
    {
        super.a();
    }


    @Override
    protected void b()
    {
        // The three components go into fromEulerAngles in the order they were stored in origin and
        // delta.
        final c_2 transformedOrientation =
            c_2.c(RotationUtils.fromEulerAngles(
                origin.a + (n * delta.a),
                origin.b + (n * delta.b),
                origin.c + (n * delta.c)));

        q.c(transformedOrientation);
    }


    private static double angleDelta(double startAngle, double endAngle)
    {
        // Only one 360 correction is applied. Differences of -540 to 540 come out within -180 to
        // 180, and exactly ±180 is left as it is.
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


    protected a_2 target;
    protected a_2 origin;
    protected a_2 delta;
}
