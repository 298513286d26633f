/*
 * Draws one MeasureGroupShape on a horizontally scrollable view and turns touches into drags,
 * flings or beat selections. A Scroller drives all motion: drags and programmatic scrolls go
 * through smoothScrollBy, flings through fling, and computeScroll applies the scroller position
 * with scrollTo, while onScrollChanged keeps proScrollPosition in step for hit tests and drawing.
 * A tap maps its X position to a beat and reports it to the OnItemSelecteListener. Playback
 * callbacks from the shape scroll the view to keep the playing beat visible and forward the end of
 * the group to a registered listener. A MeasureGroupShape must be set before the view is measured
 * or a beat listener is registered.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;
import me.evtatia.app.player.decorate.playerControl.OnBeatPalyStateListener;
import me.evtatia.app.player.decorate.playerControl.OnItemSelecteListener;

/**
 * Registers itself with the shape as its beat listener, so it sits between the shape and one outer
 * listener.
 */
public class ProMeasureGroupShapeView extends View implements OnBeatPalyStateListener {
    /**
     * Holds at most four samples during a drag: the down event plus the three latest moves, from
     * which the up handler takes its fling speed.
     */
    private List<MotionRecording> motionEventList = new ArrayList<>();

    MeasureGroupShape measureGroupShape;
    /**
     * Only gates the listener call on tap; the view still consumes the tap when this is false.
     */
    protected boolean clickSeek = true;


    public void setClicktoSeek(boolean clicktoSeek) {
        this.clickSeek = clicktoSeek;
    }

    public ProMeasureGroupShapeView(Context context) {
        super(context);
        init();
    }

    public ProMeasureGroupShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProMeasureGroupShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ProMeasureGroupShapeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Horizontal scroll in pixels, advanced by each onScrollChanged delta; it matches getScrollX()
     * as long as both start at zero. It is subtracted from shape coordinates to compare them with
     * touch X, and it marks the left edge of the drawing layer.
     */
    private int proScrollPosition;

    private Scroller mScroller;
    private boolean isScrollable;
    /**
     * Down-point coordinates; on a tap touchPositionX is replaced by the midpoint of the down and
     * up X.
     */
    private float touchPositionX, touchPositionY, recordScrollPositionX;

    private void init() {
        mScroller = new Scroller(getContext());
        // A larger friction than the Scroller default makes flings slow down sooner and travel
        // less.
        mScroller.setFriction(0.2f);//摩擦力
        setDrawingCacheEnabled(true);
    }

    /**
     * isScroll is set once a drag passes 50 px from the down point; isScrollInterupt marks such a
     * drag as too steep, after which further moves are ignored until the next down.
     */
    private boolean isScroll, isScrollInterupt;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is overwritten in each handled case; other actions, such as
        // cancel, return it unchanged.
        boolean x = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping any running fling or scroll lets a new touch take the content where it
                // is.
                mScroller.forceFinished(true);
                isScroll = false;
                isScrollInterupt = false;
                motionEventList.clear();
                motionEventList.add(new MotionRecording(event.getX(), event.getY(), event.getDownTime(), event.getEventTime()));

                touchPositionX = event.getX();
                recordScrollPositionX = proScrollPosition;
                touchPositionY = event.getY();
                // Returning true for the down event is what makes the view receive the following
                // move and up events.
                x = true;
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that became a drag never counts as a tap, even when it was
                // interrupted.
                if (isScroll) {
                    // With four samples the last two are move events, so the speed comes from the
                    // final move step rather than from the down point.
                    if (!isScrollInterupt && motionEventList.size() > 3) {
                        float moveDistanceX = motionEventList.get(motionEventList.size() - 1).getX() - motionEventList.get(motionEventList.size() - 2).getX();
                        float moveDistanceY = motionEventList.get(motionEventList.size() - 1).getY() - motionEventList.get(motionEventList.size() - 2).getY();
                        float timeMs = motionEventList.get(motionEventList.size() - 1).getEventTime() - motionEventList.get(motionEventList.size() - 2).getEventTime();

                        // Content scrolls opposite to the finger: a rightward finger motion gives
                        // a negative X velocity.
                        long direction = moveDistanceX > 0 ? -1 : 1;

                        // Step length times 50000, divided by the step time in ms; for example, a
                        // 10 px step over 20 ms gives 10 * 50000 / 20 = 25000.
                        long flingV = Math.round(Math.sqrt(Math.pow(moveDistanceX , 2) + Math.pow(moveDistanceY , 2)) * 50000 / timeMs) * direction;

                        // The speed is raised to at least 50000 with the same sign, so the example
                        // above, with the finger moving right, flings at -50000.
                        fling((int) (direction * Math.max(Math.abs((float) flingV), 50000f)), 0);
                    }

                    isScroll = false;
                    isScrollInterupt = false;
                    x = true;
                    break;
                }
                isScroll = false;
                isScrollInterupt = false;

                // The hit point is the midpoint of the down and up X, so drift between them shifts
                // it by only half.
                touchPositionX = (touchPositionX + event.getX()) / 2;

                int[] measureGroupPosition = new int[2];
                // The view's window location is handed to the listener alongside the selected
                // beat.
                this.getLocationInWindow(measureGroupPosition);

                // Takes the first measure whose end, shifted by the scroll, lies right of the tap,
                // then the first beat in it that does. A tap past the last measure selects nothing
                // and returns the superclass result.
                search:
                for (int i = 0; i < measureGroupShape.getMeasureShapeArr().length; i++) {
                    MeasureShape measureShape = measureGroupShape.getMeasureShapeArr()[i];
                    // The measure end is adjusted by proScrollPosition, like the beat test below.
                    if (((measureShape).getPositionEndXInGroup() - proScrollPosition) > touchPositionX) {
                        for (int j = 0; j < measureShape.getBeatShapes().length; j++) {
                            BeatShape beatShape = measureShape.getBeatShape(j);
                            if ((beatShape.getPositionEndXInMeasureGroup() - proScrollPosition) > touchPositionX) {
                                if (clickSeek && onItemSelecteListener != null) {
                                    onItemSelecteListener.onItemSelected(beatShape, beatShape.getBeatIndex(), measureGroupPosition[0], measureGroupPosition[1]);
                                }
                                x = true;
                                break search;
                            }
                        }
                        // When no beat end passes the tap inside the chosen measure, the last beat
                        // of that measure is reported instead.
                        if (clickSeek && onItemSelecteListener != null) {
                            BeatShape beatShape = measureShape.getBeatShape(measureShape.getBeatShapes().length - 1);
                            onItemSelecteListener.onItemSelected(beatShape, beatShape.getBeatIndex(), measureGroupPosition[0], measureGroupPosition[1]);
                        }
                        x = true;
                        break;
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are refused when the content fits in the view, and also once a drag has
                // been judged too steep.
                if (!isScrollable) {
                    x = false;
                    break;
                }
                if (isScrollInterupt) {
                    x = false;
                    break;
                }
                motionEventList.add(new MotionRecording(event.getX(), event.getY(), event.getDownTime(), event.getEventTime()));
                // Removing index 1 keeps the down sample at index 0 and the newest three moves
                // after it.
                while (motionEventList.size() > 4) {
                    motionEventList.remove(1);
                }

                // Nothing is decided until the finger is more than 50 px from the down point
                // (compared squared, against 2500).
                if (Math.pow(event.getX() - touchPositionX, 2) + Math.pow(event.getY() - touchPositionY, 2) > Math.pow(50, 2)) {
                    // atan of dy/dx lies between -pi/2 and pi/2 and is shifted into [0, 2pi) here;
                    // the first and third tests then accept drags within 30 degrees of horizontal
                    // either way. A purely vertical drag gives an infinite ratio, whose atan is
                    // ±pi/2, so it interrupts.
                    double angle = Math.atan((event.getY() - touchPositionY) / (event.getX() - touchPositionX));
                    angle = angle < 0 ? Math.PI * 2 + angle : angle;

                    // mostly horizontal movement scrolls, anything else interrupts scrolling
                    if (
                            (angle >= 0 && angle <= Math.PI / 6)
                                    || (angle >= 5 * Math.PI / 6 && angle <= 7 * Math.PI / 6)
                                    || (angle >= 11 * Math.PI / 6 && angle <= 2 * Math.PI)
                            ) {
                        isScroll = true;
                    } else {
                        // A steep drag still sets isScroll, so the up event is not treated as a
                        // tap.
                        isScroll = true;
                        isScrollInterupt = true;
                    }

                    if (isScroll && !isScrollInterupt) {
                        // Scrolls by the last step between samples, reversed, and clamps it so the
                        // target stays in 0..content width minus view width; for example, a start
                        // of 100 with move -150 becomes move -100 and lands at 0.
                        int move = Math.round(motionEventList.get(motionEventList.size() - 2).getX()) - Math.round(motionEventList.get(motionEventList.size() - 1).getX());
                        if (scrollStartX() + move < 0) {
                            move = 0 - scrollStartX();
                        } else if (scrollStartX() + move > measureGroupShape.getWidth() - getMeasuredWidth()) {
                            move = (int) (measureGroupShape.getWidth() - getMeasuredWidth() - scrollStartX());
                        }

                        smoothScrollBy(move, 0);
                    }
                }
                x = true;
                break;
        }
        return x;
    }

    /**
     * True while a drag is in progress; it is reset on both down and up.
     */
    public boolean isScroll() {
        return isScroll;
    }


    /**
     * Targets are relative to the final X of a running scroll, or the current X otherwise, so a
     * scroll already in progress is redirected rather than added on top.
     */
    public void smoothScrollTo(int fx, int fy) {
        int dx = fx - scrollStartX();
        int dy = fy - scrollStartY();
        smoothScrollBy(dx, dy);
    }

    /**
     * Starts from scrollStartX/Y, so a second call during a running scroll continues from its end
     * point; invalidate triggers computeScroll for the first frame.
     */
    public void smoothScrollBy(int dx, int dy) {
        mScroller.startScroll(scrollStartX(), scrollStartY(), dx, dy);
        invalidate();
    }

    private int scrollStartX() {
        return mScroller.isFinished() ? mScroller.getCurrX() : mScroller.getFinalX();
    }

    private int scrollStartY() {
        return mScroller.isFinished() ? mScroller.getCurrY() : mScroller.getFinalY();
    }

    /**
     * Applies each scroller step with scrollTo and requests another frame while the scroller runs;
     * scrollTo in turn updates proScrollPosition through onScrollChanged.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }


    /**
     * @param velocityX px/s
     * @param velocityY px/s
     */
    public void fling(int velocityX, int velocityY) {
        // The fling starts at the scroller's current position and is bounded on each axis to
        // 0..max(0, content size minus padded view size), so content smaller than the view cannot
        // fling.
        int height = getHeight() - getPaddingBottom() - getPaddingTop();
        int scrollYRange = (int) measureGroupShape.getHeight();

        int width = getWidth() - getPaddingRight() - getPaddingLeft();
        int scrollXRange = (int) measureGroupShape.getWidth();

        mScroller.fling(mScroller.getCurrX(), mScroller.getCurrY(), velocityX, velocityY, 0, Math.max(0, scrollXRange - width), 0, Math.max(0, scrollYRange - height));
        invalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Adds the delta rather than copying l, so the field follows the view's scroll only if
        // both began at the same value.
        proScrollPosition = proScrollPosition + (l - oldl);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets default values first; setMeasuredDimension replaces them with the
        // content-based size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        // Uses the width just measured; this also throws if no measureGroupShape has been set.
        isScrollable = this.getMeasuredWidth() < measureGroupShape.getWidth();
    }

    /**
     * Only a different instance resets state; setting the same shape again keeps the scroll
     * position. The reset animates back to zero instead of jumping there.
     */
    public void setMeasureGroupShape(MeasureGroupShape measureGroupShape) {
        if (this.measureGroupShape != measureGroupShape) {
            this.measureGroupShape = measureGroupShape;
            this.invalidate();
            scrollToReset();
            //回到开始
        }
    }

    private OnBeatPalyStateListener onBeatPalyStateListener;

    /**
     * Needs a shape already set; only one outer listener is kept, and a second call replaces it
     * and registers this view with the shape again.
     */
    public void registBeatPlayingListener(OnBeatPalyStateListener onBeatPalyStateListener) {
        this.onBeatPalyStateListener = onBeatPalyStateListener;
        measureGroupShape.registBeatPlayingListener(this);
    }

    public MeasureGroupShape getMeasureGroupShape() {
        return measureGroupShape;
    }

    /**
     * EXACTLY uses the given size, AT_MOST caps the rounded content width at it, and UNSPECIFIED
     * uses the content width. Without a shape the content width counts as 0.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int minRemain = 0;
            if (measureGroupShape != null) {
                minRemain = Math.round(measureGroupShape.getWidth());
            }
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(minRemain, specSize);
            } else {
                result = minRemain;
            }
        }
        return result;
    }

    /**
     * Follows the same rules as measureWidth, but the content height is truncated and a shape is
     * required.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int minRemain = 0;
            minRemain = (int) measureGroupShape.getHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(minRemain, specSize);
            } else {
                result = minRemain;
            }
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measureGroupShape != null) {
            // The layer spans the visible window in content coordinates, from proScrollPosition
            // across the view width; the shape draws into it after a clear, and restore composites
            // it onto the view.
            canvas.saveLayer(new RectF(proScrollPosition, 0, proScrollPosition + getWidth(), getHeight()), new Paint(), Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            measureGroupShape.onDraw(canvas);
            canvas.restore();
        }

    }

    private OnItemSelecteListener<BeatShape> onItemSelecteListener;

    public void setOnItemSelecteListener(OnItemSelecteListener<BeatShape> onItemSelecteListener) {
        this.onItemSelecteListener = onItemSelecteListener;
    }

    @Override
    public void onPlayingIndexChanged(Object source, BeatShape playingBeatShape) {
        // When the playing beat ends past the right edge of the visible area, this scrolls so the
        // beat's start sits 50 px from the left edge, capped at the last scroll position. For
        // example, with a 1000 px view and 3000 px of content, a beat starting at 2800 gives
        // target 2750, which is capped to 2000.
        if (playingBeatShape.isPlaying() && playingBeatShape.getPositionEndXInMeasureGroup() > getMeasuredWidth() + proScrollPosition) {
            //向左滚动
            int target = (int) (playingBeatShape.getPositionStartXInMeasureGroup() - 50);
            if (target > measureGroupShape.getWidth() - getMeasuredWidth()) {
                smoothScrollTo((int) (measureGroupShape.getWidth() - getMeasuredWidth()), 0);
            } else {
                smoothScrollTo(target, 0);
            }
        }

        // Beat index 1 in the group sends the view back to the start; because smoothScrollTo
        // redirects a running scroll, this wins over the follow scroll above in the same call.
        if (playingBeatShape.isPlaying() && playingBeatShape.getBeatIndexInGroup() == 1) {
            //回到开始
            smoothScrollTo(0, 0);
        }


        // The group counts as finished when its beat at index beatCount - 1 reports not playing;
        // only then is the outer listener told, with this view as the source.
        if (onBeatPalyStateListener != null && !playingBeatShape.isPlaying() && playingBeatShape.getBeatIndexInGroup() == measureGroupShape.getBeatCount() - 1) {
            //停止了
            onBeatPalyStateListener.onPlayingIndexChanged(this, playingBeatShape);
        }
    }

    public void scrollToReset() {
        smoothScrollTo(0, 0);
    }

    /**
     * One touch sample; the drag and fling code read only x, y and eventTime.
     */
    class MotionRecording {
        public MotionRecording(float x, float y, float downTime, long eventTime) {
            this.x = x;
            this.y = y;
            this.downTime = downTime;
            this.eventTime = eventTime;
        }

        float x, y, downTime;
        long eventTime;

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public long getEventTime() {
            return eventTime;
        }

        public void setEventTime(long eventTime) {
            this.eventTime = eventTime;
        }

        public float getDownTime() {
            return downTime;
        }

        public void setDownTime(float downTime) {
            this.downTime = downTime;
        }
    }
}
