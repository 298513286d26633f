/*
 * Measure drawing data: two lists of PointF, an origin point, x and y scales, and numerator,
 * denominator and tempo ints, all unset until filled.
 */
package me.evtatia.app.player.parse.render;

import android.graphics.PointF;

import java.util.List;

public final class MeasureRender {
    public List<PointF> alterSplitPointArr;
    public List<PointF> borderSplitPointArr;
    public int denominator;
    public int measureInforIndex;
    public int measureRenderIndex;
    public int numerator;
    public PointF point;
    public float scaleX;
    public float scaleY;
    public int tempo;
}
