/*
 * Layout measures for drawing as android.graphics.Point sizes, int margins and bounds, and a float
 * view size; strSizeArr and validStrHeightArr are separate collections whose lengths nothing here
 * ties together.
 */
package me.evtatia.app.player.parse.render;

import android.graphics.Point;

import java.util.List;

public final class RenderInfor {
    public int bottom;
    public int baseTempo;
    public Point backgroundSize;
    public int baseWidth;
    public Point borderSplitSize;
    public int detMargin;
    public Point alterSplitSize;
    public Point fingerSize;
    public Point fingerMarginSize;
    public List<Point> strSizeArr;
    public int top;
    public int[] validStrHeightArr;
    public float viewHeight;
    public float viewWidth;
}
