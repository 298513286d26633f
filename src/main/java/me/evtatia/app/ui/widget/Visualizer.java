/*
 * Keeps a rolling window of amplitude levels, sized to how many bars fit across the view, and
 * draws them as bars centred on the view's middle, newest at the right edge. updateAmplitude
 * resizes the window when the width changes, drops the oldest level when the window is full, and
 * stores the new one clamped to 0..32767. It also counts consecutive silent readings. reset clears
 * the window and re-arms the one-shot error report.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import me.evtatia.app.interfaces.CompletionCallback;

/**
 * The level meter of the recording screen: each updateAmplitude adds a bar (0..32767 mapped to
 * the view height) at the right, older bars move left. When the recorder reports only silence
 * for ERROR_SAMPLES updates in a row (the microphone gives nothing), the record error callback is
 * called once until reset.
 */
public class Visualizer extends View {
    private static final int MAX_AMPLITUDE = 32767;
    private static final int ERROR_SAMPLES = 50;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private final float barGap;
    /**
     * Starts empty and is sized by the first update; count says how many leading slots hold
     * levels.
     */
    private int[] levels = new int[0];
    private int count;
    private int silentSamples;
    private boolean errorReported;
    private CompletionCallback recordError;

    public Visualizer(Context context) {
        this(context, null);
    }

    public Visualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barWidth = 3 * density;
        barGap = 2 * density;
        barPaint.setColor(0xFF1A9E6E);
    }

    public void setRecordError(CompletionCallback callback) {
        this.recordError = callback;
    }

    public void updateAmplitude(int amplitude) {
        // Example: a 300 px view at density 2 has 6 + 4 px per bar, so 30 bars. A zero width
        // before layout still gives one slot.
        int capacity = Math.max(1, (int) (getWidth() / (barWidth + barGap)));
        if (levels.length != capacity) {
            int[] resized = new int[capacity];
            int keep = Math.min(count, capacity);
            // On resize the newest levels are kept: shrinking from 30 stored levels to 20 slots
            // copies items 10..29.
            System.arraycopy(levels, Math.max(0, count - keep), resized, 0, keep);
            levels = resized;
            count = keep;
        }
        if (count == levels.length) {
            // When the window is full, everything shifts left by one to drop the oldest, and the
            // new level is then appended.
            System.arraycopy(levels, 1, levels, 0, levels.length - 1);
            count--;
        }
        levels[count++] = Math.max(0, Math.min(MAX_AMPLITUDE, amplitude));

        // The raw value decides silence, so a negative reading counts too; any positive one
        // restarts the count.
        silentSamples = amplitude <= 0 ? silentSamples + 1 : 0;
        if (silentSamples >= ERROR_SAMPLES && !errorReported && recordError != null) {
            errorReported = true;
            recordError.onComplete();
        }
        invalidate();
    }

    public void reset() {
        count = 0;
        silentSamples = 0;
        errorReported = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float centre = height / 2;
        float right = getWidth();
        for (int i = count - 1; i >= 0; i--) {
            // Bar i stands count - i slots from the right edge, so the last stored level is the
            // rightmost bar.
            float x = right - (count - i) * (barWidth + barGap);
            // Scaled to half the view height, with at least half a bar width so silent bars stay
            // visible as small squares. Level 16384 in a 100 px view gives a half-height of about
            // 25 px.
            float half = Math.max(barWidth / 2, levels[i] * centre / MAX_AMPLITUDE);
            canvas.drawRect(x, centre - half, x + barWidth, centre + half, barPaint);
        }
    }
}
