/*
 * Shows a horizontally scrolling row of text tabs built from a ViewPager's adapter and keeps it in
 * step with the pager. setViewPager must come first: it registers the inner PageListener and runs
 * notifyDataSetChanged, which builds one TextView per page and records the current page.
 * PageListener copies the pager's position and drag fraction into currentPosition and
 * currentPositionOffset, scrolls the strip and invalidates. onDraw reads those two fields to place
 * the indicator, then paints the underline and dividers. Every pager callback is also passed on to
 * the listener given to setOnPageChangeListener.
 */
package me.evtatia.app.widget.pagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's page titles. The indicator
 * under the tabs follows the pager as it is dragged, the tab of the shown page is selected and
 * scrolled into view, and tapping a tab shows its page. Attributes: the pstsXxx of
 * PagerSlidingTabStrip.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * The only child of the scroll view; child i is the tab of page i, which updateTabStyles,
     * scrollToChild and onDraw all rely on.
     */
    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    /**
     * Gets every pager callback after this strip has handled it; null means nothing is forwarded.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Null until setViewPager; notifyDataSetChanged, updateTabStyles and the tab click handlers
     * dereference it.
     */
    private ViewPager pager;

    /**
     * Number of tabs built by the last notifyDataSetChanged; zero makes scrollToChild and onDraw
     * return at once.
     */
    private int tabCount;
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the drag from currentPosition towards the next page; onDraw blends
     * the indicator between the two tabs by it.
     */
    private float currentPositionOffset;
    /**
     * Last x passed to scrollTo, so repeated callbacks with the same target do not scroll again.
     */
    private int lastScrollX;

    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorColor = 0xFF1A9E6E;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private boolean shouldExpand;
    private boolean textAllCaps = true;
    /**
     * Pixels left between the strip's left edge and the tab being scrolled to, so the tab before
     * it stays partly in view; 52dp unless pstsScrollOffset is set.
     */
    private int scrollOffset;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int dividerWidth;
    /**
     * Drawable resource for each tab's background; 0 leaves tabs without one.
     */
    private int tabBackgroundResId;
    /**
     * Text size in pixels, 14sp by default; there is no attribute for it.
     */
    private int tabTextSize;
    private int tabTextColor = 0xFF666666;
    private int selectedTabTextColor = 0xFF1A9E6E;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab row to at least the strip's width, so tabs with shouldExpand can share
        // the whole width when they fit.
        setFillViewport(true);
        // The container skips onDraw unless this is cleared, and onDraw draws the indicator,
        // underline and dividers.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Defaults in pixels from dp and sp; attributes read below replace them when set.
        scrollOffset = dp(52);
        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        dividerPadding = dp(12);
        tabPadding = dp(16);
        dividerWidth = dp(1);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
        tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
        tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, 0);
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
        textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, true);
        a.recycle();
        // The selected tab's text takes the indicator colour, including one set by
        // pstsIndicatorColor; no attribute sets it separately.
        selectedTabTextColor = indicatorColor;

        rectPaint.setStyle(Paint.Style.FILL);
        // Dividers are drawn with drawLine, so the stroke width is their thickness.
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    /**
     * Converts dp to pixels for this display and truncates; dp(3) at density 2.5 gives 7.5, stored
     * as 7.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Must run before notifyDataSetChanged and before any tab is tapped; throws
     * IllegalStateException when the pager has no adapter.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Only one delegate is kept: a new call replaces the previous one, and null stops forwarding.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Rebuilds every tab from the adapter, so call it after pages or titles change. A null title
     * becomes an empty tab, and the indicator jumps to the pager's current page with no drag
     * offset.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        updateTabStyles();
    }

    /**
     * position is also the child index, so tabs must be added in page order into an empty
     * container. A tap calls setCurrentItem, and the pager's callbacks then reach PageListener,
     * which updates the strip.
     */
    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        // toUpperCase uses the default locale.
        tab.setText(textAllCaps ? title.toUpperCase() : title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        if (tabBackgroundResId != 0) {
            tab.setBackgroundResource(tabBackgroundResId);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // With shouldExpand each tab gets width 0 and weight 1, so tabs share the row equally;
        // otherwise each is as wide as its text plus tabPadding on both sides.
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    /**
     * Only the pager's current item is marked selected and coloured; runs after a rebuild and on
     * each onPageSelected.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == pager.getCurrentItem();
            tab.setSelected(selected);
            tab.setTextColor(selected ? selectedTabTextColor : tabTextColor);
        }
    }

    /**
     * Scrolls so the tab at position, moved on by offset pixels of drag, sits scrollOffset from
     * the left edge. The margin is skipped for the first tab at rest, so the strip stays at 0.
     * Example: left 300, offset 50 and scrollOffset 130 give 220. HorizontalScrollView.scrollTo
     * clamps the value to the scroll range.
     */
    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        int newScrollX = tab.getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // isInEditMode skips drawing in the layout editor, and with tabCount 0 there is no tab to
        // measure against.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // the indicator under the current tab, sliding towards the next one with the pager
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Linear blend towards the next tab: at offset 0.25, a tab from 0 to 200 and a next one
        // from 200 to 350 give 50 to 237.5. The last tab has no next one, so its own bounds are
        // used.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        rectPaint.setColor(underlineColor);
        // The underline spans the whole tab row, which can be wider than the visible strip. It is
        // drawn after the indicator, so it paints over the indicator's bottom pixels.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        dividerPaint.setColor(dividerColor);
        // One divider at the right edge of each tab except the last, inset dividerPadding from top
        // and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    /**
     * Registered on the pager by setViewPager; it copies drag progress and selection into the
     * strip's fields, then forwards each call to delegatePageListener.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Skips scrolling for a position with no tab. The drag in pixels is the fraction times
            // that tab's width.
            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the pager is idle, lines the strip up with the current tab, with no drag
            // offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0;
            // Recolours the tabs for the new page; invalidate redraws the indicator under it.
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
