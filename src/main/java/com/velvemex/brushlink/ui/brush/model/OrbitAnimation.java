package com.velvemex.brushlink.ui.brush.model;

import org.rajawali3d.animation.Animation3D;

public class OrbitAnimation
    extends Animation3D
{
    protected OrbitAnimation() {}


    @Override
    public void eventStart()
    {
        super.eventStart();
    }


    @Override
    protected void applyTransformation()
    {
        // Calculate the location on the circle that we should draw.
        double angle = 2.0f * Math.PI * mInterpolatedTime;
        double x = 0.0f + (radius * Math.sin(angle));
        double y = 0.0f;

        if (!clockwise)
        {
            y = 0.0f + (radius * Math.cos(angle));
        }

        // The third coordinate keeps whatever getZ() returns, so only x and y move.
        mTransformable3D.setPosition(x, y, mTransformable3D.getZ());
    }


    public void setRadius(double newRadius)
    {
        radius = newRadius;
    }


    private double radius = 0.3;
    private boolean clockwise;
}
