/*
 * Draws a tie as a filled crescent between two quadratic curves in the helper's tie colour,
 * arching upward when upOrDown is set and downward otherwise. Its height is 0.4 of the unit
 * height. onDraw draws the tie ending at the current origin with a width the caller gives, and
 * createUnitShapeBitmap renders a single copy one full beat wide.
 */
package me.evtatia.app.player.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

public class UnitShapeTied extends UnitShape {

    final boolean upOrDown;

    public UnitShapeTied(Context context, AutoShapeHelper shapeHelper, boolean upOrDown) {
        super(context, shapeHelper);
        this.upOrDown = upOrDown;
        this.mWidth = shapeHelper.fullBeatWidth;
        this.mHeight = shapeHelper.mSixlineUnitHeight*0.4f;
    }

    public boolean isUpOrDown(){
        return upOrDown;
    }

    @Override
    public void onDraw(Canvas canvas, Object[] args) {
        // args[0] is the tie's end x, and the same value serves as the tie's width.
        if(args==null||args.length==0) throw new NullPointerException("must give shape draw width(type float)");
        float positionEndXInContents = (float)args[0];

        canvas.save();
        // Shifting left by the width makes the tie end at the caller's origin. An upward tie is
        // also raised by its height so that it sits above that point.
        if(upOrDown){
            canvas.translate(-positionEndXInContents,-mHeight);
        }else{
            canvas.translate(-positionEndXInContents,0);
        }
        drawTiedShape(canvas,positionEndXInContents,mHeight);
        canvas.restore();
    }

    @Override
    Bitmap createUnitShapeBitmap() {
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(mWidth),(int)Math.ceil(mHeight),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
        drawTiedShape(canvas,mWidth,mHeight);
        return bitmap;
    }

    /**
     * In the upward tie, the outer curve's control at y 0 puts its midpoint at half the height,
     * and the inner control at half height puts its midpoint at 0.75. With a height of 8, the
     * crescent is 2 thick in the middle and meets itself at both ends. The downward branch mirrors
     * this.
     */
    private void drawTiedShape(Canvas canvas, float width,float height) {
        if(upOrDown){
            Path path = new Path();
            path.reset();
            path.moveTo(0f,  height);
            path.quadTo(width*0.5f, 0f, width,  height);
            path.quadTo(width*0.5f,  height*0.5f, 0f,  height);
            path.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(shapeHelper.getColors().getSixline_beat_effect_tie_color());
            canvas.drawPath(path, mPaint);
        }else{
            Path path = new Path();
            path.reset();
            path.moveTo(0f,  0);
            path.quadTo(width*0.5f,  height*0.5f, width,  0);
            path.quadTo(width*0.5f,  height, 0f,  0);
            path.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(shapeHelper.getColors().getSixline_beat_effect_tie_color());
            canvas.drawPath(path, mPaint);
        }
    }


    public float getWidth(){
        return mWidth;
    }

    public float getHeight(){
        return mHeight;
    }
}
