/*
 * Measures the content twice when needed: first without a line limit to count the lines, then with
 * five lines when the text is longer and collapsed. The state takes effect only in onMeasure, so
 * every change of text or state requests a new layout. The switch below the text shows the current
 * label and flips the state when tapped.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;

/**
 * A text that shows at most five lines while collapsed, with a "全文" (full text) switch below it
 * when it is longer; tapping the switch shows the whole text and turns it into "收起" (collapse).
 * Attributes: text, textSize.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
    public static final int STATE_SHRINK = 1;
    public static final int STATE_SPREAD = 2;
    private static final int COLLAPSED_LINES = 5;

    public final TextView contentText;
    private final TextView opText;
    /**
     * Starts collapsed.
     */
    private int mState = STATE_SHRINK;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true puts the inflated views inside this vertical LinearLayout, so the
        // switch sits under the text.
        LayoutInflater.from(context).inflate(R.layout.collapsible_textview, this, true);
        contentText = (TextView) findViewById(R.id.desc_content);
        opText = (TextView) findViewById(R.id.desc_op);
        opText.setOnClickListener(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CollapsibleTextView);
        if (a.hasValue(R.styleable.CollapsibleTextView_textSize)) {
            // getDimension returns pixels, hence COMPLEX_UNIT_PX. Without the attribute, the
            // layout's own text size stays.
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.CollapsibleTextView_textSize, 0));
        }
        CharSequence text = a.getText(R.styleable.CollapsibleTextView_text);
        if (text != null) {
            contentText.setText(text);
        }
        // The TypedArray must be recycled once it has been read.
        a.recycle();
    }

    public void setText(CharSequence text) {
        contentText.setText(text);
        requestLayout();
    }

    public CharSequence getText() {
        return contentText.getText();
    }

    public void setMovementMethod(MovementMethod movement) {
        contentText.setMovementMethod(movement);
    }

    /**
     * STATE_SHRINK shows the collapsed text, STATE_SPREAD the whole text.
     */
    public void setmState(int state) {
        mState = state;
        // The line limit is applied only in onMeasure, so the new state shows only after a new
        // layout.
        requestLayout();
    }

    public int getmState() {
        return mState;
    }

    @Override
    public void onClick(View v) {
        setmState(mState == STATE_SPREAD ? STATE_SHRINK : STATE_SPREAD);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // first the whole text, to learn whether it is longer than the collapsed lines
        contentText.setMaxLines(Integer.MAX_VALUE);
        // Hidden for the first pass, so a short text is measured without the switch.
        opText.setVisibility(GONE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getLineCount reflects the unlimited first pass. Example: 8 lines while collapsed shows 5
        // lines and "全文"; 3 lines leaves the switch hidden and skips the second pass.
        if (contentText.getLineCount() > COLLAPSED_LINES) {
            opText.setVisibility(VISIBLE);
            opText.setText(mState == STATE_SPREAD ? "收起" : "全文");
            if (mState != STATE_SPREAD) {
                contentText.setMaxLines(COLLAPSED_LINES);
            }
            // Measured again because the switch and the line limit change the size found by the
            // first pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
