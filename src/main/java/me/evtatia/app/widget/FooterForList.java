/*
 * Adds a load-more footer to a ListView and runs a small state machine on the IFooter state codes
 * to decide when to ask an OnRefreshListener for the next page. In Auto mode, scrolling to the end
 * starts a load; in Normal mode the user taps the label. The loader reports back through finish,
 * finishAll or onFaile, and LoadMode.init redraws the footer's idle look after each reset or
 * finish. A DataSetObserver hides the footer while the adapter is empty, and scroll-state changes
 * also pause or resume Picasso requests tagged with the list's context.
 */
package me.evtatia.app.widget;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calmetro.evtatia.R;
import com.squareup.picasso.Picasso;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class FooterForList implements View.OnClickListener, AbsListView.OnScrollListener, IFooter {
	private View mFooterView;
	private ViewAnimator mViewAnimator;
	private ProgressBar mProgressBar;
	private TextView mLabel;
	private ListView mListView;
	private View mError;

	private OnRefreshListener mOnRefreshListener;

	private int mScrollState;
	private int mCurrentState;

	private LoadMode mLoadMode = LoadMode.Auto;
	private EvtaTiaApplication mApplication;

	/**
	 * Only acts in a ready state, so a footer that is showing progress stays visible even if the
	 * adapter empties mid-load; it is registered only through setAdapter.
	 */
	private final DataSetObserver mDataSetObserverImpl = new DataSetObserver() {
		@Override public void onChanged() {
			if(isReady()) {
				ListAdapter adapter = mListView.getAdapter();
				mFooterView.setVisibility(adapter != null && !adapter.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	};

	public FooterForList(ListView listView) {
		mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		mCurrentState = 0;

		mListView = listView;

		mApplication = EvtaTiaUtils.getApplication(mListView.getContext());
		// The list is passed as parent only so layout params fit it; attachToRoot is false because
		// addFooterView attaches the view below.
		mFooterView = LayoutInflater.from(mListView.getContext()).inflate(R.layout.z_footer_view, mListView, false);
		mViewAnimator = (ViewAnimator) mFooterView.findViewById(R.id.options);
		mProgressBar = (ProgressBar) mFooterView.findViewById(R.id.progress);
		mLabel = (TextView) mViewAnimator.findViewById(R.id.label);
		mError = mViewAnimator.findViewById(R.id.error);


		// Null data and false make the footer unselectable; the list's scroll listener is then
		// taken over, which is what drives auto loading.
		mListView.addFooterView(mFooterView, null, false);
		mListView.setOnScrollListener(this);

		mLabel.setOnClickListener(this);
		mError.setOnClickListener(this);
		// Taps on the error view or the animator reach the else branch of onClick and are replayed
		// as a label click.
		mViewAnimator.setOnClickListener(this);

		mLoadMode.init(this);
	}

	/**
	 * A label tap loads only in a ready state; without a network it just shows a toast and keeps
	 * the current state.
	 */
	@Override public void onClick(View v) {
		if (v.equals(mLabel)) {
			if (this.isReady()) {
				if (!mApplication.isNetworkConnected()) {
					EvtaTiaUtils.toast(v.getContext(), "网络不可用");
				} else {
					// Reset comes first so LoadMode.init restores the idle look before progress is
					// shown; in Auto mode the animator is hidden, so only the progress bar
					// appears.
					this.reset();
					mProgressBar.setVisibility(View.VISIBLE);
					mCurrentState = STATE_LOADING;
					mLabel.setText("正在加载...");
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onLoad();
					}
				}
			}
		} else {
			mLabel.performClick();
		}
	}

	public void setAdapter(ListAdapter adapter) {
		if (mListView != null && adapter != null) {
			adapter.registerDataSetObserver(mDataSetObserverImpl);
			mListView.setAdapter(adapter);
		}
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void setLoadMode(LoadMode loadMode) {
		if (loadMode != mLoadMode) {
			mLoadMode = loadMode;
			mLoadMode.init(this);
		}
	}

	/**
	 * LOADING and ALL block both tapping and auto loading; onScroll also excludes FAILED, so after
	 * a failure only a tap retries.
	 */
	public boolean isReady() {
		return mCurrentState == STATE_IDEL || mCurrentState == STATE_FINISHED || mCurrentState == STATE_FAILED;
	}

	public void reset() {
		if (mCurrentState != STATE_IDEL) {
			mCurrentState = STATE_IDEL;
			mLoadMode.init(this);
		}
	}

	/**
	 * Ignored once everything is loaded; shows the animator's second child, the error view,
	 * without running init.
	 */
	@Override public void onFaile() {
		if (mCurrentState != STATE_ALL) {
			mCurrentState = STATE_FAILED;
			mProgressBar.setVisibility(View.GONE);
			mViewAnimator.setDisplayedChild(1);
			mViewAnimator.setVisibility(View.VISIBLE);
		}
	}

	@Override public void finish() {
		// Finish calls outside LOADING are ignored, so a late or duplicate report cannot overwrite
		// FAILED or ALL.
		if (mCurrentState == STATE_LOADING) {
			mCurrentState = STATE_FINISHED;
			mLoadMode.init(this);
		}
	}

	@Override public void finishAll() {
		// ALL is left only through reset, because onClick and onScroll both require isReady, which
		// excludes ALL.
		if (mCurrentState != STATE_ALL) {
			mCurrentState = STATE_ALL;
			mProgressBar.setVisibility(View.GONE);
			mLabel.setText("已加载全部");
			mViewAnimator.setDisplayedChild(0);
			mViewAnimator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Init sets only the idle visuals: Normal shows the tappable label, Auto hides the whole
	 * animator because scrolling starts the load.
	 */
	public enum LoadMode {
		Normal {
			@Override void init(FooterForList footerForList) {
				footerForList.mLabel.setText("加载更多");
				footerForList.mProgressBar.setVisibility(View.GONE);
				footerForList.mViewAnimator.setDisplayedChild(0);
				footerForList.mViewAnimator.setVisibility(View.VISIBLE);
			}
		},
		Auto {
			@Override void init(FooterForList footerForList) {
				footerForList.mProgressBar.setVisibility(View.GONE);
				footerForList.mViewAnimator.setVisibility(View.GONE);
			}
		};

		abstract void init(FooterForList footerForList);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		Picasso picasso = Picasso.with(mListView.getContext());
		// Picasso requests tagged with the list's context pause only during a fling and resume on
		// idle or touch scrolling.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			picasso.pauseTag(mListView.getContext());
		} else {
			picasso.resumeTag(mListView.getContext());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires only during user scrolling, when the last visible position is exactly the one
		// before the footer; e.g. 20 rows plus footer give 21 items, so it fires when first +
		// visible is 20.
		if(mOnRefreshListener != null && mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLoadMode == LoadMode.Auto && isReady() && mCurrentState != STATE_FAILED && mCurrentState != STATE_ALL && firstVisibleItem + visibleItemCount == totalItemCount - 1) {
			if (mApplication.isNetworkConnected()) {
				mViewAnimator.setVisibility(View.GONE);
				mCurrentState = STATE_LOADING;
				mProgressBar.setVisibility(View.VISIBLE);
				mOnRefreshListener.onLoad();
			} else {
				// Going offline marks the footer FAILED, and because onScroll excludes FAILED,
				// auto loading stops until the label is tapped.
				onFaile();
			}
		}
	}
}
