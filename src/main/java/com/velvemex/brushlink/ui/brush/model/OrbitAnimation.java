package com.velvemex.brushlink.ui.brush.model;

import org.rajawali3d.a.b_2;

public class OrbitAnimation
    extends b_2
{
    protected OrbitAnimation() {}


    @Override
    public void a()
    {
        super.a();
    }


    @Override
    protected void b()
    {
        // Calculate the location on the circle that we should draw.
        double angle = 2.0f * Math.PI * n;
        double x = 0.0f + (radius * Math.sin(angle));
        double y = 0.0f;

        if (!clockwise)
        {
            y = 0.0f + (radius * Math.cos(angle));
        }

        // The third coordinate keeps whatever q.f() returns, so only x and y move.
        q.a(x, y, q.f());
    }


    public void setRadius(double newRadius)
    {
        radius = newRadius;
    }


    private double radius = 0.3;
    private boolean clockwise;
}
