/*
 * Multi-row score view that follows the playing beat and routes touch gestures.
 * scrollToPlayingBeat keeps the beat on screen. When horizontal it uses needScrollWhenPlaying;
 * when vertical it applies a full-visibility test based on getResetScrollPosition. When scrolling
 * settles, onScrollStateChanged re-follows the beat during playback and, when horizontal, can move
 * playBeatIndex to the beat at the left edge and report its time. A touch stops playback if a
 * scroll listener is set, and long, mostly horizontal drags are left to child views.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;

/**
 * 曲谱里面的套式小节的多行展示View对象
 *
 */
public class ProSixlineView extends ProSixlineBaseView {

    private float touchPositionX;
    private float touchPositionY;
    /**
     * Set by a long, mostly horizontal drag and cleared on ACTION_DOWN; while it is set, this view
     * never intercepts.
     */
    private boolean isChildScroll = false;

    public ProSixlineView(Context context) {
        super(context);
    }

    public ProSixlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProSixlineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the absolute scroll offset: the first visible group's start in whole-song
     * coordinates minus its child's decorated left or top, which is zero or negative once
     * scrolled. A group starting at 1200 with its child at -150 gives 1350; the result is 0 if no
     * holder shows that group.
     */
    @Override
    protected int getResetScrollPosition() {
        if (orientation) {
            // 横向
            int firstVisibleItemPosition = layout.findFirstVisibleItemPosition();
            for (ViewHolder viewHolder : mAdapter.getHolders()) {
                if (viewHolder.measureGroupShapeView.getMeasureGroupShape().getGroupIndex() == firstVisibleItemPosition) {
                    float startPositionOfMeasureGroup = viewHolder.measureGroupShapeView.getMeasureGroupShape().getPositionStartXInTotalAsSingleLine();
                    int startX = layout.getDecoratedLeft(getChildAt(0));
                    // 当前小节组起点
                    float groupStartX = startPositionOfMeasureGroup -  startX;
                    return (int) groupStartX;
                }
            }
            return 0;
        } else {
            // 纵向
            int firstVisibleItemPosition = layout.findFirstVisibleItemPosition();
            for (ViewHolder viewHolder : mAdapter.getHolders()) {
                if (viewHolder.measureGroupShapeView.getMeasureGroupShape().getGroupIndex() == firstVisibleItemPosition) {
                    float startPositionY = viewHolder.measureGroupShapeView.getMeasureGroupShape().getPositionStartY();
                    int startY = layout.getDecoratedTop(getChildAt(0));
                    // 当前小节组起点
                    float groupStartY = startPositionY -  startY;
                    return (int) groupStartY;
                }
            }
            return 0;
        }
    }

    @Override
    public void scrollToPlayingBeat() {
        // Skipped while a scroll is still running or when playBeatIndex is past the last beat.
        if (getScrollState() == SCROLL_STATE_IDLE) {
            if (playBeatIndex < beatShapeArr.length) {
                if (orientation) {
                    if (needScrollWhenPlaying()){
                        BeatShape beatShape = beatShapeArr[playBeatIndex];
                        int groupIndex = beatShape.getGroupIndex();
                        // Puts the beat's group at the left edge, shifted left by the beat's X
                        // within the group so the beat itself lands there, unless the beat opens
                        // its measure.
                        layout.scrollToPositionWithOffset(groupIndex, beatShape.getBeatIndexInMeaure() != 0 ? 0-(int)beatShape.getPositionStartXInMeasureGroup() : 0);
                    }
                } else {
                    int playingBeatIndex = playBeatIndex;
                    BeatShape beatShape = beatShapeArr[playingBeatIndex];
                    int startIndex = beatShape.getGroupIndex();
                    float currentPosition = getResetScrollPosition();
                    float startITop = measureGroupShapeArr[startIndex].getPositionStartY();
                    float startIBottom = measureGroupShapeArr[startIndex].getPositionEndY();

                    // A group counts as fully shown only when its top and bottom both lie strictly
                    // between the viewport top and bottom. If the playing group is fully shown,
                    // the next group decides: the view scrolls only when that one is cut off, and
                    // not at all when the playing group is the last. Example: viewport 0 to 1000,
                    // playing group 200 to 500 and next group 500 to 1100 puts the playing group
                    // at the top.
                    if (currentPosition < startITop && currentPosition + getMeasuredHeight() > startITop && currentPosition < startIBottom && currentPosition + getMeasuredHeight() > startIBottom) {
                        startIndex++;
                        if (startIndex < measureGroupShapeArr.length) {
                            float startJTop = measureGroupShapeArr[startIndex].getPositionStartY();
                            float startJBottom = measureGroupShapeArr[startIndex].getPositionEndY();

                            if (currentPosition < startJTop && currentPosition + getMeasuredHeight() > startJTop && currentPosition < startJBottom && currentPosition + getMeasuredHeight() > startJBottom) {
                                // 不进行滚动
                            } else {
                                layout.scrollToPositionWithOffset(beatShape.getGroupIndex(), 0);
                            }
                        }
                    } else {
                        // A playing group that is even partly hidden, or that touches an edge,
                        // moves to the top.
                        layout.scrollToPositionWithOffset(beatShape.getGroupIndex(), 0);
                    }
                }
            }
        }
    }

    // 手指离开屏幕之后，scrollState变为SCROLL_STATE_IDLE
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);


        if (orientation) {
            // 横向播放
            if (state == SCROLL_STATE_IDLE) {
                if (isPlaying()) {
                    scrollToPlayingBeat();
                }

                if (movePlayIndexToCurrentBeat) {
                    if (mListenerInfor.mOnScrollPlayingIndexChangedListener != null) {
                        // 滑动之后设置当前播放索引
                        int firstVisibleItemPosition = layout.findFirstVisibleItemPosition();
                        // The same first visible position indexes both measureShapeArr and
                        // measureGroupShapeArr.
                        if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition < measureShapeArr.length) {
                            MeasureShape startMeasureShape = measureShapeArr[firstVisibleItemPosition];
                            MeasureGroupShape measureGroupShape = measureGroupShapeArr[firstVisibleItemPosition];
                            int startBeatIndex = startMeasureShape.getBeatShape(0).getBeatIndex();
                            int endBeatIndex = startMeasureShape.getBeatShape(startMeasureShape.getBeatShapes().length - 1).getBeatIndex() + 1;
                            // One past the measure's last beat, capped at the song's last beat, so
                            // the next measure's first beat can be chosen.
                            endBeatIndex = Math.min(endBeatIndex, beatShapeArr.length - 1);
                            float groupStartX = measureGroupShape.getPositionStartXInTotalAsSingleLine();

                            // Stops at the first beat that starts right of the visible left edge,
                            // groupStartX - startX, or ends on endBeatIndex. Example: a group at
                            // 1000 with its child at -120 gives an edge of 1120, so beats at 1000,
                            // 1080 and 1160 stop at 1160.
                            for (int i = startBeatIndex; i <= endBeatIndex; i++){
                                playBeatIndex = i;
                                int startX = layout.getDecoratedLeft(getChildAt(0));
                                BeatShape beatShape = beatShapeArr[i];
                                float beatStartX = beatShape.getPositionStartXInTotalAsSingleLine();
                                if (beatStartX > groupStartX - startX) {
                                  break;
                                }
                            }
                            setStateInforToView();
                            if (mListenerInfor.mOnScrollPlayingIndexChangedListener != null) {
                                mListenerInfor.mOnScrollPlayingIndexChangedListener.onPlayingTimeChanged(beatShapeArr[playBeatIndex].getStartTime());
                            }
                        }
                    }
                }
            }
        } else {
            // In vertical mode a swipe never changes playBeatIndex; only the following of the
            // playing beat resumes.
            if (state == SCROLL_STATE_IDLE) {
                if (isPlaying()) {
                    scrollToPlayingBeat();
                }
            }
        }
    }


    /**
     * The visible range in whole-song X starts at the first visible group's start minus its
     * child's decorated left and spans getMeasuredWidth(). Returns true when the playing beat
     * starts left of that range or when the beat three ahead (fewer near the end) ends past its
     * right edge; false without a valid first visible item.
     */
    private boolean needScrollWhenPlaying() {
        int firstVisibleItemPosition = layout.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition < measureShapeArr.length) {
            MeasureGroupShape measureGroupShape = measureGroupShapeArr[firstVisibleItemPosition];
            float firstX = measureGroupShape.getPositionStartXInTotalAsSingleLine();
            int startX = layout.getDecoratedLeft(getChildAt(0));
            if (beatShapeArr[playBeatIndex].getPositionStartXInTotalAsSingleLine() < firstX - startX) {
                return true;
            } else {
                // Example: 10 beats with playBeatIndex 8 give beatCount 1, so beat 9 is tested;
                // with a range of 1120 to 1920 and its end at 1950, the view scrolls.
                int beatCount = Math.min(3, beatShapeArr.length - 1 - playBeatIndex);
                if (playBeatIndex < beatShapeArr.length - beatCount) {
                    float endX = beatShapeArr[playBeatIndex + beatCount].getPositionEndXInTotalAsSingleLine();
                    return endX > firstX - startX + getMeasuredWidth();
                } else {
                    float endX = beatShapeArr[playBeatIndex].getPositionEndXInTotalAsSingleLine();
                    return endX > firstX - startX + getMeasuredWidth();
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Normal dispatch always runs first, and its result is then replaced: false with no playback
     * state, true for ACTION_DOWN while playing. A false ACTION_DOWN normally keeps Android from
     * sending the rest of that gesture to this view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (playState == PlayingState.STATE_DEFAULT){
            handled = false;
        } else {
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    if (playState == PlayingState.STATE_PLAYING) {
                        handled = true;
                    }
                    break;
            }
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Stops playback on any touch once a scroll-position listener exists, before normal
        // scrolling runs.
        if (mListenerInfor.mOnScrollPlayingIndexChangedListener != null) {
            doStop();
        }
        return super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchPositionX = ev.getX();
                touchPositionY = ev.getY();
                isChildScroll = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                float dx = moveX - touchPositionX;
                float dy = moveY - touchPositionY;
                // The absolute value of Math.atan lies in [0, π/2], so of the ranges below only
                // 0..π/4 can match: |dy| ≤ |dx|. When dx is 0 the result is π/2.
                double atan = Math.abs(Math.atan(dy/dx));
                // Comparing the squared distance with 50 squared avoids a square root. Example: dx
                // 60 and dy 20 give 4000 > 2500 and a small angle, so the drag goes to the
                // children.
                if (Math.pow(dx, 2) + Math.pow(dy, 2) > Math.pow(50, 2)) {
                    if ((atan >= 0 && atan <= Math.PI/4) || (atan >= 3*Math.PI/4 && atan <= 5*Math.PI/4) || (atan >= 7*Math.PI/4 && atan <= 2*Math.PI)) {
                        isChildScroll = true;
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float upX = ev.getX();
                float upY = ev.getY();
                float deltaX = upX - touchPositionX;
                float deltaY = upY - touchPositionY;
                // Gestures that end within 50 pixels of the down point are not intercepted, so
                // taps reach the children.
                if (Math.pow(deltaX, 2) + Math.pow(deltaY, 2) < Math.pow(50, 2)) {
                    return false;
                }
                break;
        }

        if (!isChildScroll){
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }
}
