/*
 * Draws one line of centered text: a pull prompt, a release prompt once the pull reaches full
 * height, and a refreshing message after onRefreshing. setPercent switches between the first two
 * only when percent crosses 1, so repeated calls on the same side cause no redraw.
 */
package me.evtatia.app.widget.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.calmetro.evtatia.R;

public class TitleSpringRefreshHeader extends BaseSpringRefreshHeader {

    private Paint mTextPaint = new Paint();
    private Rect mTextBounds = new Rect();
    private String PullToRefresh;
    private String ReleaseToRefresh;
    private String Refreshing;

    private int state_pull = 1;
    private int state_release = 2;

    private String text;
    private int state = state_pull;

    public TitleSpringRefreshHeader(Context context) {
        this(context, null);
    }

    public TitleSpringRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getResources().getColor(R.color.text_tab_color));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));

        PullToRefresh = context.getResources().getString(R.string.spring_refresh_pull_to_refresh);
        ReleaseToRefresh = context.getResources().getString(R.string.spring_refresh_release_to_refresh);
        Refreshing = context.getResources().getString(R.string.spring_refresh_refreshing);

        // The text starts as the pull prompt, matching the initial pull state. The first setPercent
        // below 1 does not change this text, because that switch requires the release state.
        text = PullToRefresh;
        setWillNotDraw(false);
    }

    @Override
    public void setPercent(float percent,boolean invalidateNow) {
        // state remembers the current prompt, so text changes only on a crossing; with
        // invalidateNow false, the new text appears at the next redraw.
        if (percent >= 1 && state == state_pull) {
            text = ReleaseToRefresh;
            state = state_release;
            if(invalidateNow)
            invalidate();
        }else if (percent < 1 && state == state_release) {
            text = PullToRefresh;
            state = state_pull;
            if(invalidateNow)
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        mTextBounds.set(0, 0, 0, 0);
        mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
        Paint.FontMetricsInt metrics = mTextPaint.getFontMetricsInt();
        // Centers the text between font top and bottom: a height of 100, top -30 and bottom 8 give
        // a baseline of 31 + 30 = 61; horizontal centering uses the measured text width.
        int y = (getMeasuredHeight() - metrics.bottom + metrics.top) / 2 - metrics.top;
        canvas.drawText(text, (getMeasuredWidth() / 2) - mTextBounds.width() / 2, y, mTextPaint);
    }

    @Override
    public void onRefreshing() {
        // Replaces the text without changing state, so a later setPercent crossing 1 overwrites
        // the refreshing message.
        text = Refreshing;
        invalidate();
    }

}
