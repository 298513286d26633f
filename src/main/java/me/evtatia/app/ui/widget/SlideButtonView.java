/*
 * Draws a background bitmap and a draggable front bitmap at coordinates held by a SlipEntity, and
 * reports drag results to a SlipListener. The first two constructors build the entity from two
 * drawable resources; the third takes one from the caller. onDraw calls the entity's layout with
 * the current view size while the entity reports itself not ready. Touch handling edits the
 * entity's frontX directly. DOWN records the grab point, and MOVE follows the finger within the
 * clamps. UP asks the entity for its nearest stop and fires the listener callbacks, then every
 * event ends in a redraw.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calmetro.evtatia.R;

public class SlideButtonView extends View {

    private SlipListener slipListener;
    private SlipEntity slipEntity;

    public SlideButtonView(Context context) {

        super(context);
        //为slipEntity添加一个default的初始化操作。
        Bitmap bitmapForBack = ((BitmapDrawable) getResources().getDrawable(R.drawable.remind_slide_bg_img)).getBitmap();
        Bitmap bitmapForFront = ((BitmapDrawable) getResources().getDrawable(R.drawable.remind_slide_icon)).getBitmap();
        slipEntity = new SlipEntity(bitmapForBack, bitmapForFront);
    }

    public SlideButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //为slipEntity添加一个default的初始化操作。
        Bitmap bitmapForBack = ((BitmapDrawable) getResources().getDrawable(R.drawable.remind_slide_bg_img)).getBitmap();
        Bitmap bitmapForFront = ((BitmapDrawable) getResources().getDrawable(R.drawable.remind_slide_icon)).getBitmap();
        slipEntity = new SlipEntity(bitmapForBack, bitmapForFront);
    }

    public SlideButtonView(Context context, SlipEntity slipEntity) {
        super(context);
        // Stored as given; onDraw and onTouchEvent dereference it without a null check.
        this.slipEntity = slipEntity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!slipEntity.ready) {	//Layout完成之前,View的size是0
            Log.v("SlipView", "Init SlipEntity");
            slipEntity.layout(this.getWidth(), this.getHeight());
        }
        // Background first so the front bitmap paints over it.
        canvas.drawBitmap(slipEntity.getBackImage(), slipEntity.backX, slipEntity.backY, null);
        canvas.drawBitmap(slipEntity.getFrontImage(), slipEntity.frontX, slipEntity.frontY, null);
    }

    /**
     * 最后一次Touch的位置
     */
    private float downX;
    /**
     * 点击位置和左边界的距离
     */
    private float offsetX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.v("SlipView", "Touch Position:" + event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // downX and offsetX change only when this hit test passes; otherwise the values
                // from the previous gesture stay and UP compares against them.
                if (slipEntity.hitTest(2, event.getX(), event.getY())) {
                    downX = event.getX();
                    // Keeps the grab point under the finger: frontX 40 touched at 55 gives offset
                    // 15, so a move to 100 puts frontX at 85.
                    offsetX = event.getX() - slipEntity.frontX;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The move is clamped to the track's ends, so a knob dragged past an end lifts
                // at that end's stop.
                if (slipEntity.hitTest(1, event.getX(), event.getY())) {
                    // Only a move passing this hit test repositions the front image, while the
                    // clamps below run on every move.
                    slipEntity.frontX = event.getX() - offsetX;
                }
                slipEntity.clampToEnd();
                slipEntity.clampToStart();
                break;

            case MotionEvent.ACTION_UP:
                Log.v("SlipView", "Up");
                // A lift exactly at downX counts as rightward.
                boolean left = false;
                if (event.getX() < downX) {
                    left = true;
                }
                //Find nearest endpoint
                float currentPosition = slipEntity.findNearestStop();
                if (currentPosition != -1) {  //Is a valid endpoint?
                    //fire slide moved event
                    if (slipListener != null) {
                        // onSlipMoved fires first, with the entity's current stop, before any
                        // direction callback.
                        slipListener.onSlipMoved(slipEntity, event, slipEntity.getCurrentStop());
                    }
                    if (event.getX() < downX) {
                        // Reaching stop 0 on a leftward lift reports true and leaves frontX where
                        // the clamps put it; any other stop snaps frontX to getCurrentPosition and
                        // reports false.
                        if (currentPosition == 0) {
                            if (slipListener != null) {
                                slipListener.onSlipLeft(slipEntity, event, true);
                            }
                            break;
                        } else {
                            slipEntity.frontX = slipEntity.getCurrentPosition();
                            if (slipListener != null) {
                                slipListener.onSlipLeft(slipEntity, event, false);
                            }
                            break;
                        }
                    } else {
                        // Mirror of the leftward case: only stop 1 on a rightward lift reports
                        // true.
                        if (currentPosition == 1) {
                            if (slipListener != null) {
                                slipListener.onSlipRight(slipEntity, event, true);
                            }
                            break;
                        } else {
                            slipEntity.frontX = slipEntity.getCurrentPosition();
                            if (slipListener != null) {
                                slipListener.onSlipRight(slipEntity, event, false);
                            }
                            break;
                        }
                    }
                } else {
                    //solve to "click" event
                    slipEntity.frontX = slipEntity.getCurrentPosition();
                    // With no valid stop the front image is still reset and the lift direction
                    // still reported, always with false.
                    if (slipListener != null) {
                        if (left) {
                            slipListener.onSlipLeft(slipEntity, event, false);
                        } else {
                            slipListener.onSlipRight(slipEntity, event, false);
                        }
                    }
                }

                break;
        }
        // Every event redraws and returns true, so the view keeps receiving the rest of the
        // gesture even when the DOWN missed the front image.
        invalidate();
        return true;
    }

    public SlipListener getOnSlipListener() {
        return slipListener;
    }

    public void setOnSlipListener(SlipListener slipListener) {
        this.slipListener = slipListener;
    }

    //----------------slider interface--------------
    public interface SlipListener {

        /**
         * currentStop is whatever getCurrentStop returns at the moment of the lift.
         */
        public abstract void onSlipMoved(SlipEntity slipEntity, MotionEvent event, float currentStop);

        /**
         * isLeft is true only when stop 0 was found on a leftward lift.
         */
        public abstract void onSlipLeft(SlipEntity slipEntity, MotionEvent event, boolean isLeft);

        /**
         * isRight is true only when stop 1 was found on a rightward lift.
         */
        public abstract void onSlipRight(SlipEntity slipEntity, MotionEvent event, boolean isRight);
    }
}
