/*
 * Moves one footer through the IFooter states: idle, loading, finished, failed and all. A scroll
 * to the footer or a tap on its label or error view calls load, which sets the loading state and
 * then calls onLoad. The caller reports back with finish, onFaile or finishAll, and reset makes
 * the footer idle again.
 */
package me.evtatia.app.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calmetro.evtatia.R;

import me.evtatia.app.widget.refresh.OnRefreshListener;

/**
 * The paging footer row of a RecyclerView (layout z_footer_view): shows "load more", and when the
 * row is the last one on screen, or its label is tapped, shows the spinner and calls onLoad.
 * Tracks one state of IFooter like FooterForList.
 */
public class FooterForRecycler implements View.OnClickListener, IFooter {
    private final RecyclerView mRecyclerView;
    private final View mFooterView;
    private final ViewAnimator mViewAnimator;
    private final ProgressBar mProgressBar;
    private final TextView mLabel;
    private final View mError;

    private OnRefreshListener mOnRefreshListener;
    /**
     * The state that isReady, the scroll listener and the report methods all read. It changes only
     * in load, reset and the three report methods.
     */
    private int mCurrentState = STATE_IDEL;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Called on scrolls and, with 0/0, after a layout changes the visible rows.
            if (isAtEnd() && isReady() && mCurrentState != STATE_FAILED) {
                load();
            }
        }
    };

    public FooterForRecycler(RecyclerView recyclerView, View footerView) {
        mRecyclerView = recyclerView;
        mFooterView = footerView;
        mViewAnimator = (ViewAnimator) footerView.findViewById(R.id.options);
        mProgressBar = (ProgressBar) footerView.findViewById(R.id.progress);
        mLabel = (TextView) footerView.findViewById(R.id.label);
        mError = footerView.findViewById(R.id.error);

        mLabel.setOnClickListener(this);
        mError.setOnClickListener(this);
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(mScrollListener);
        }
        showIdle();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public boolean isReady() {
        return mCurrentState == STATE_IDEL || mCurrentState == STATE_FINISHED || mCurrentState == STATE_FAILED;
    }

    /**
     * The footer row is on screen as the adapter's last row.
     */
    private boolean isAtEnd() {
        // The footer must be a child of this RecyclerView right now; a footer that is detached or
        // recycled does not count.
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null || mFooterView.getParent() != mRecyclerView) {
            return false;
        }
        int position = mRecyclerView.getChildAdapterPosition(mFooterView);
        // With 20 data rows and the footer, the count is 21 and the footer must sit at position
        // 20.
        return position != RecyclerView.NO_POSITION && position == mRecyclerView.getAdapter().getItemCount() - 1;
    }

    private void load() {
        // The state changes before onLoad, so a finish() called from inside onLoad sees
        // STATE_LOADING and takes effect.
        mCurrentState = STATE_LOADING;
        mProgressBar.setVisibility(View.VISIBLE);
        mLabel.setText("正在加载...");
        mViewAnimator.setDisplayedChild(0);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onLoad();
        }
    }

    private void showIdle() {
        mProgressBar.setVisibility(View.GONE);
        mLabel.setText("加载更多");
        mViewAnimator.setDisplayedChild(0);
        mViewAnimator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (isReady()) {
            load();
        }
    }

    public void reset() {
        if (mCurrentState != STATE_IDEL) {
            mCurrentState = STATE_IDEL;
            showIdle();
        }
    }

    @Override
    public void onFaile() {
        // Once everything is loaded, late failures are ignored. Otherwise the error view, child 1,
        // replaces the label.
        if (mCurrentState != STATE_ALL) {
            mCurrentState = STATE_FAILED;
            mProgressBar.setVisibility(View.GONE);
            mViewAnimator.setDisplayedChild(1);
        }
    }

    @Override
    public void finish() {
        // Acts only during a load, so a stray call cannot clear FAILED or ALL.
        if (mCurrentState == STATE_LOADING) {
            mCurrentState = STATE_FINISHED;
            showIdle();
        }
    }

    @Override
    public void finishAll() {
        // STATE_ALL is not ready, so neither a scroll nor a tap loads again until reset.
        if (mCurrentState != STATE_ALL) {
            mCurrentState = STATE_ALL;
            mProgressBar.setVisibility(View.GONE);
            mLabel.setText("已加载全部");
            mViewAnimator.setDisplayedChild(0);
        }
    }
}
