/*
 * Draws and handles the index column of an IndexableExpandableListView, which owns it and forwards
 * adapter changes, size changes, drawing and touches to it. setAdapter keeps sections only when
 * the adapter implements SectionIndexer; with no sections, both drawing and touch handling do
 * nothing. The bar stays hidden until show is called. After that, a touch inside it starts a drag
 * that maps the finger's height to a section and selects that section's first group in the list,
 * while currentSection marks the entry drawn bold.
 */
package me.evtatia.app.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.SectionIndexer;

/**
 * The index column an IndexableExpandableListView draws at its right edge: one entry per section
 * of a SectionIndexer adapter; touching an entry selects the first group of its section.
 */
class IndexBar {
    private final IndexableExpandableListView listView;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final float density;
    private SectionIndexer indexer;
    private Object[] sections;
    private boolean shown;
    private boolean touching;
    /**
     * -1 means no section is under the finger; it is reset on release so no entry stays bold.
     */
    private int currentSection = -1;

    IndexBar(IndexableExpandableListView listView) {
        this.listView = listView;
        density = listView.getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.argb(64, 0, 0, 0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    void setAdapter(ExpandableListAdapter adapter) {
        indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
        sections = indexer != null ? indexer.getSections() : null;
    }

    void onSizeChanged(int w, int h, int oldw, int oldh) {
        float margin = 8 * density;
        // A column 24 dp wide, inset 8 dp from the right, top and bottom. At density 3 on a 1080
        // px wide view it spans x 984 to 1056.
        barRect.set(w - margin - 24 * density, margin, w - margin, h - margin);
    }

    void show() {
        shown = true;
        listView.invalidate();
    }

    void draw(Canvas canvas) {
        if (!shown || sections == null || sections.length == 0) {
            return;
        }
        canvas.drawRoundRect(barRect, 5 * density, 5 * density, barPaint);
        // Each entry gets an equal slice of the bar. The baseline sits at the slice centre plus a
        // third of the text size so the glyph looks vertically centred.
        float step = barRect.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            textPaint.setFakeBoldText(i == currentSection);
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(),
                    barRect.top + step * i + step / 2 + textPaint.getTextSize() / 3, textPaint);
        }
    }

    boolean onTouchEvent(MotionEvent ev) {
        if (sections == null || sections.length == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down inside the shown bar starts a drag. Once touching is set, later
                // moves are taken even when the finger leaves the bar.
                if (shown && barRect.contains(ev.getX(), ev.getY())) {
                    touching = true;
                    select(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    select(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    touching = false;
                    currentSection = -1;
                    listView.invalidate();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void select(float y) {
        // Example: a 260 px bar with top 24 and 26 sections has 10 px slices, so y 57 gives
        // (57-24)/10 = 3. The clamp maps touches above or below the bar to the first or last
        // section.
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        // Selecting only on change avoids re-selecting the same group on every move.
        if (section != currentSection) {
            currentSection = section;
            listView.setSelectedGroup(indexer.getPositionForSection(section));
            listView.invalidate();
        }
    }
}
