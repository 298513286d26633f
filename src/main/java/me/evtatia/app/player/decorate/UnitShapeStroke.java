/*
 * Draws a vertical arrow, a line shaft with a filled triangular head, centred in a cell one note
 * fret wide. The arrow points up when isUpOrDown is set and down otherwise. The head and shaft
 * sizes are fixed in the constructor from the helper's unit height, and are larger for a chord.
 * onDraw paints the arrow at a given x and length in a status colour and adds a dot past the tip.
 * createUnitShapeBitmap paints it once into a one-cell bitmap in the helper's stroke colour.
 */
package me.evtatia.app.player.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

import me.evtatia.app.model.ReplayScoreEntity;

public class UnitShapeStroke extends UnitShape {

    private final boolean isUpOrDown;
    private final boolean isAllChord;
    private boolean allDead;

    private float arrawWidth;
    private float arrawHeight;
    private float arrawStrokeWidth;
    private float allDeadWidth;


    public UnitShapeStroke(Context context, boolean isUpOrDown, boolean isAllChord, boolean allDead, AutoShapeHelper shapeHelper){
        super(context,shapeHelper);
        this.allDead = allDead;
        this.isUpOrDown = isUpOrDown;
        this.isAllChord = isAllChord;

        // These getters read isAllChord and allDead, so they must run after those fields are set.
        // With a unit height of 20, a chord arrow gets a head width of 10, a head height of 16 and
        // a shaft of 2.4; any other arrow gets 8, 10 and 2.
        arrawWidth = getArrawWidth();
        arrawHeight = getArrawHeight();
        arrawStrokeWidth = getArrawStrokeWidth();
        allDeadWidth = getAllDeadWidth();

        mWidth = shapeHelper.mNoteFretWidth;
        mHeight = shapeHelper.mSixlineUnitHeight;
    }

    @Override
    public void onDraw(Canvas canvas, Object ... args) {
        // The args must be, in order: an x position, the y of the six-line end in the measure, the
        // stroke length and a score status.
        if(args==null||args.length==0) return;
        float positionX = (float)args[0];
        float sixlineEndYInMeasure = (float)args[1];
        float strokeLength = (float)args[2];
        ReplayScoreEntity.ScoreStatus status = (ReplayScoreEntity.ScoreStatus)args[3];

        int drawColor = shapeHelper.getColors().getBeatEffectColor(status);

        canvas.save();
        // Together these move the origin to the arrow's top-left corner, so drawStrokeShape works
        // from y 0 down to strokeLength.
        canvas.translate(0,sixlineEndYInMeasure);
        canvas.translate(positionX,0);
        drawStrokeShape(canvas,strokeLength,drawColor);
        if(!allDead){

        }
        // The dot sits one allDeadWidth past the tip, above an upward arrow and below a downward
        // one, in the colour drawStrokeShape left on mPaint. Its radius is zero unless both
        // isAllChord and allDead are set.
        if(isUpOrDown){
            canvas.drawCircle(shapeHelper.mNoteFretWidth*0.5f,-allDeadWidth,allDeadWidth/2,mPaint);
        }else{
            canvas.drawCircle(shapeHelper.mNoteFretWidth*0.5f, strokeLength +allDeadWidth,allDeadWidth/2,mPaint);
        }

        canvas.restore();
    }

    @Override
    protected Bitmap createUnitShapeBitmap() {
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(mWidth),(int)Math.ceil(mHeight),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawStrokeShape(canvas,mHeight,shapeHelper.getColors().getSixline_beat_effect_stroke_color());
        return bitmap;
    }

    /**
     * 是否是和弦组
     */
    public boolean isAllChord() {
        return isAllChord;
    }

    private void drawStrokeShape(Canvas canvas,float strokeLength,int drawColor) {
        canvas.save();
        // This centres the shaft in the cell; save and restore keep the shift off the caller's
        // canvas.
        canvas.translate( shapeHelper.mNoteFretWidth *0.5f,0);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(drawColor);
        mPaint.setStrokeWidth(arrawStrokeWidth);

        Path path = new Path();
        // Canvas y grows downward. For an upward arrow the tip is at 0 and the shaft starts below
        // the head. For a downward arrow the shaft stops arrawHeight short of strokeLength, where
        // the tip sits.
        if(isUpOrDown){
            canvas.drawLine(0f,arrawHeight,0f, strokeLength, mPaint);
            path.moveTo(0f, 0f);
            path.lineTo(arrawWidth*0.5f,  arrawHeight);
            path.lineTo(-arrawWidth*0.5f,  arrawHeight);
            path.close();
            canvas.drawPath(path, mPaint);
        }else{
            canvas.drawLine(0f,0f,0f, strokeLength -arrawHeight, mPaint);
            path.moveTo(0f,  strokeLength);
            path.lineTo(arrawWidth*0.5f,  strokeLength-arrawHeight);
            path.lineTo(-arrawWidth*0.5f,  strokeLength-arrawHeight);
            path.close();
            canvas.drawPath(path,mPaint);
        }
        path.reset();
        canvas.restore();
    }

    public boolean isUpOrDown() {
        return isUpOrDown;
    }

    public float getArrawWidth() {
        return isAllChord ? shapeHelper.mSixlineUnitHeight * 0.5f : shapeHelper.mSixlineUnitHeight*0.4f;
    }

    public float getArrawHeight() {
        return isAllChord ? shapeHelper.mSixlineUnitHeight * 0.8f : shapeHelper.mSixlineUnitHeight*0.5f;
    }

    public float getArrawStrokeWidth() {
        return isAllChord ? shapeHelper.mSixlineUnitHeight * 0.12f : shapeHelper.mSixlineUnitHeight*0.1f;
    }

    public boolean isAllDead(){
        return allDead;
    }

    /**
     * Example: an area height of 50 gives 10 for a chord stroke with allDead set, so the dot has a
     * radius of 5.
     */
    public float getAllDeadWidth() {
        return isAllChord&&allDead
                ? shapeHelper.mSixlineAreaHeight * 0.2f
                : 0;
    }


}
