/*
 * Wraps a player view and turns a tap inside a middle horizontal band into a play/pause callback,
 * while passing other touches to its children. setTouchArea computes the band from the screen's
 * long and short sides by scaling fixed design heights for a top black bar, a seek bar and a
 * bottom black bar out of a 720-wide layout. It must run before touches arrive; otherwise both
 * band bounds stay 0, no y is inside, and every touch goes to the children. With touchable set,
 * dispatchTouchEvent records the down point, keeps a down event that falls in the band from the
 * children, cancels the tap once the finger moves more than 120 px, and calls doPlayOrPause on
 * release.
 */
package me.evtatia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import me.evtatia.app.util2.ScreenMetrics;

public class GamePlayerContainer extends RelativeLayout {
    private OnPlayOrPauseListener onPlayOrPauseListener;
    private float touchDownPositionX;
    private float touchDownPositionY;
    private boolean cancleClick;

    private float blackDownHeight;
    private float blackUpHeight;
    private float seekBarHeight;
    private float othersHeight;
    private float totalHeight;
    private float totalWidth;
    private float touchEffectAreaStartY;
    private float touchEffectAreaEndY;
    /**
     * Overwritten by setTouchArea; 405 is 720 * 720 / 1280, the design height for a 1280 by 720
     * screen.
     */
    private float TotalHeight = 405;
    /**
     * Design heights in units of a layout 720 wide.
     */
    private final float BlackUpHeight = (float) 48.0;
    private final float SeekBarHeight = (float) 30.0;
    private final float BlackDownHeight = (float) 30.0;
    private final float TotalWidth = (float) 720.0;

    // 是否启用点击区域的播放/暂停处理
    private boolean touchable;

    public GamePlayerContainer(Context context) {
        super(context);
    }

    public GamePlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GamePlayerContainer(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GamePlayerContainer(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnPlayOrPauseListener(
            OnPlayOrPauseListener onPlayOrPauseListener) {
        this.onPlayOrPauseListener = onPlayOrPauseListener;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Example for a long side of 1280 and short side of 720: TotalHeight 405, seek bar and bottom
     * bar 720 * 30 / 405 ≈ 53.3, top bar 720 * 48 / 405 ≈ 85.3, othersHeight 0, so the band runs
     * from 85.3 to about 613.3.
     */
    public void setTouchArea() {
        totalWidth = ScreenMetrics.getInstance().getLongSide();
        totalHeight = ScreenMetrics.getInstance().getShortSide();
        TotalHeight = (float) 720 * totalHeight / totalWidth;
        seekBarHeight = totalHeight * SeekBarHeight / TotalHeight;
        blackDownHeight = totalHeight * BlackDownHeight / TotalHeight;
        blackUpHeight = totalHeight * BlackUpHeight / TotalHeight;

        othersHeight = ScreenMetrics.getInstance().getShortSide() - totalHeight;
        touchEffectAreaStartY = othersHeight / (float) 2 + blackUpHeight;
        touchEffectAreaEndY = ScreenMetrics.getInstance().getShortSide()
                - seekBarHeight - blackDownHeight - othersHeight / (float) 2;
    }

    /**
     * Height above the bottom edge covered by the bottom black bar plus 1; about 54.3 with the
     * numbers above, and 1 before setTouchArea runs.
     */
    public float bottomButtonAreaHeight() {
        return othersHeight / (float) 2 + blackDownHeight + 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchable) {
            return super.dispatchTouchEvent(ev);
        }
        // Starts true, so a down event inside the band is consumed without reaching the children
        // and the container still receives the following moves and up.
        boolean b = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownPositionX = ev.getX();
                touchDownPositionY = ev.getY();
                // The bounds are strict, so a down exactly on an edge goes to the children.
                if (touchDownPositionY > touchEffectAreaStartY
                        && touchDownPositionY < touchEffectAreaEndY) {

                } else {
                    b = super.dispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The band test uses the down point, not the current one, so a drag that starts in
                // the band remains a tap candidate wherever it goes; children still get every
                // move.
                if (touchDownPositionY > touchEffectAreaStartY
                        && touchDownPositionY < touchEffectAreaEndY) {
                    // Once set, the flag stays set for the rest of the gesture; the test compares
                    // squared distance with 14400, e.g. a move of (100, 70) gives 14900 and
                    // cancels the tap.
                    if (cancleClick) {
                        b = super.dispatchTouchEvent(ev);
                    } else if ((Math.pow(ev.getX() - touchDownPositionX, 2.0))
                            + (Math.pow(ev.getY() - touchDownPositionY, 2.0)) > Math
                            .pow(120, 2.0)) {
                        cancleClick = true;
                        b = super.dispatchTouchEvent(ev);
                    } else {
                        b = super.dispatchTouchEvent(ev);
                    }

                } else {
                    b = super.dispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchDownPositionY > touchEffectAreaStartY
                        && touchDownPositionY < touchEffectAreaEndY) {
                    if (!cancleClick && onPlayOrPauseListener != null) {
                        // 触发播放或暂停
                        onPlayOrPauseListener.doPlayOrPause();
                    }
                }
                // Cleared on every up so the next gesture starts as a tap candidate; the up is
                // still dispatched to the children afterwards.
                cancleClick = false;
                b = super.dispatchTouchEvent(ev);

                break;
            default:
                b = super.dispatchTouchEvent(ev);
                break;
        }
        return b;
    }

    public interface OnPlayOrPauseListener {
        public void doPlayOrPause();
    }
}
