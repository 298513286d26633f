/*
 * Lets the user pick up to five tags from a paged server list and returns the choice to the
 * caller. The tag list is filled first from a "+"-joined cache in preferences, then from the
 * network. Each page request runs in fetchTags, whose callback posts a result code and tag list to
 * the handler; WrhHandleMessage merges the tags into remoteTags and rebuilds the rows.
 * refreshItems owns the items list that TagAdapter draws, and row clicks rewrite selectedTags from
 * it.
 */
package me.evtatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.adapter.LoadMoreAdapter;
import me.evtatia.app.adapter.OnLoadMoreListener;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.MessageListener;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.util.WeakHandler;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFeedTagActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnLoadMoreListener, MessageListener {
	private ListView tagList;
	/**
	 * Tags currently checked, seeded from the launching intent and sent back by confirmSelection;
	 * row clicks rebuild it in list order.
	 */
	private ArrayList<String> selectedTags;
	private List<TagItem> items = new ArrayList<>();
	TagAdapter adapter;
	private SwipeRefreshLayout swipeContainer;
	private WeakHandler<AddFeedTagActivity> handler = new WeakHandler<>(this);
	/**
	 * Paging cursor from the last response; null or empty means the next request asks for the
	 * first page.
	 */
	String lastId;
	private List<String> remoteTags = new ArrayList<>();
	private List<String> localTags = new ArrayList<>();

	/**
	 * Packs the preselected tags in a bundle under "bundle" with key "tag", the same shape
	 * confirmSelection returns and onCreate reads.
	 */
	public static Intent newIntent(Context context, ArrayList<String> tags) {
		Intent intent = new Intent(context, AddFeedTagActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("tag", tags);
		intent.putExtra("bundle", bundle);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_feed_tag);
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeContainer.setOnRefreshListener(this);
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		tagList = (ListView) findViewById(R.id.list_tag);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			selectedTags = bundle.getStringArrayList("tag");
			if (selectedTags == null) {
				selectedTags = new ArrayList<>();
			}
		}
		// This must come before fetchTags, because refreshItems inside it creates the adapter that
		// fetchTags(true) calls setRefreshing on.
		loadLocalTags();
		fetchTags(true);
		initViews();
	}

	public void confirmSelection() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("tag", selectedTags);
		intent.putExtra("bundle", bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void loadLocalTags() {
		String tags = PreferenceHelper.getInstance().getString("loctags");
		if (!TextUtils.isEmpty(tags)) {
			// cached tags are stored joined with "+"
			String[] tagsAry = tags.split("\\+");
			for (String str : tagsAry) {
				localTags.add(str);
			}
		}
		// Shows cached tags right away, before any network reply.
		refreshItems();
	}

	/**
	 * Rebuilds the rows with the selected tags first, in their own order, then the unselected ones
	 * from remoteTags, or from localTags while no remote tags have arrived; e.g. remote [a, b, c]
	 * with [b] selected gives rows b (checked), a, c.
	 */
	public void refreshItems() {
		items.clear();
		List<String> mTagList;

		if (ListUtils.isEmpty(remoteTags)) {
			mTagList = localTags;
		} else {
			mTagList = remoteTags;
		}

		for (int i = 0, len = mTagList.size(); i < len; i++) {
			String tag = mTagList.get(i);
			// Empty strings are skipped, so a blank entry in the cache never becomes a row.
			if (TextUtils.isEmpty(tag)) continue;
			boolean selected = false;
			for (String ex : selectedTags) {
				if (tag.equals(ex)) {
					selected = true;
					break;
				}
			}

			if (!selected) {
				items.add(new TagItem(mTagList.get(i), selected));
			}
		}

		// Inserting at index i keeps the selected tags at the top in selectedTags order.
		for (int i = 0; i < selectedTags.size(); i++) {
			items.add(i, new TagItem(selectedTags.get(i), true));
		}
		// The adapter is built once here; later calls only notify it.
		if (adapter == null) {
			adapter = new TagAdapter(AddFeedTagActivity.this);
			adapter.setOnLoadMoreListener(AddFeedTagActivity.this);
			tagList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Runs for each fetch result: code 1 means a page with tags arrived and more may follow, while
	 * 0 (empty page) and 11 (error) stop load-more.
	 */
	@Override
	public void WrhHandleMessage(Message msg) {
		swipeContainer.setRefreshing(false);
		@SuppressWarnings("unchecked")
		List<String> datas = (List<String>) msg.obj;
		if (datas != null) {
			// Appends rather than replaces, so pages accumulate until a forced refresh clears
			// remoteTags.
			remoteTags.addAll(datas);
		}
		refreshItems();
		if (msg.what == 1) {
			adapter.setHasMore(true);
		} else {
			adapter.setHasMore(false);
		}
	}

	/**
	 * With forceRefresh the cursor and remote tags are reset so the request starts from the first
	 * page; otherwise the stored lastId asks for the next one.
	 */
	private void fetchTags(final boolean forceRefresh) {
		if (forceRefresh) {
			adapter.setRefreshing(forceRefresh);
			lastId = null;
			remoteTags.clear();
		}
		List<PairMode> params = new ArrayList<PairMode>();
		if (!TextUtils.isEmpty(lastId)) {
			params.add(new PairMode("last_id", lastId));
		}
		Api.getInstance().get("tag", params, new Api.ApiCallBack() {

			@Override
			protected void onError(int code) {
				super.onError(code);
				// Every failure path sends code 11, which turns load-more off.
				handler.sendEmptyMessage(11);
			}

			@Override
			protected void onFailure() {
				super.onFailure();
				handler.sendEmptyMessage(11);
			}

			@Override
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
				handler.sendEmptyMessage(11);
			}

			@Override
			protected void onSuccess(String body) {
				try {
					super.onSuccess(body);
					JSONObject jsonObj = new JSONObject(body);
					// Stored before the data is read, so the next loadMore continues after this
					// page.
					AddFeedTagActivity.this.lastId = jsonObj.optString("last_id");
					JSONArray array = jsonObj.optJSONArray("data");
					if (array != null && array.length() > 0) {
						List<String> tags = new ArrayList<String>();
						StringBuffer buffer = new StringBuffer();
						for (int i = 0; i < array.length(); i++) {
							// Builds the cache string with a trailing "+" after each tag, trimmed
							// below.
							buffer.append(array.optString(i) + "+");
							tags.add(array.optString(i));
						}
						Message msg = handler.obtainMessage();
						msg.obj = tags;
						msg.what = 1;
						handler.sendMessage(msg);

						// Removes the final "+"; safe because this branch has at least one tag,
						// e.g. [x, y] becomes "x+y".
						buffer.deleteCharAt(buffer.length() - 1);
						// The cache is overwritten with this page's tags only.
						PreferenceHelper.getInstance().putString("loctags", buffer.toString());
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(11);
				}

			}

		});
	}

	/**
	 * One row: a tag name and whether it is checked; click handlers flip selected in place.
	 */
	class TagItem {
		private String tagName;
		private boolean selected;

		public TagItem(String tagName, boolean selected) {
			this.tagName = tagName;
			this.selected = selected;
		}
	}

	public class TagAdapter extends LoadMoreAdapter {

		public TagAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return AddFeedTagActivity.this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return getTagItem(position);
		}


		public TagItem getTagItem(int position) {
			return ListUtils.isEmpty(AddFeedTagActivity.this.items) ? null : AddFeedTagActivity.this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The load-more footer row is drawn by the superclass.
			if (super.isLoadMoreItem(position)) {
				return super.getView(position, convertView, parent);
			}
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.tag_list_item, null);
			}

			TextView tag = (TextView) convertView.findViewById(R.id.tv_tag);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_tag);
			final TagItem tagItem = getTagItem(position);
			if (tagItem != null) {
				tag.setText(tagItem.tagName);
				cb.setSelected(tagItem.selected);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checking a new tag is refused once five are selected (size greater than
						// 4), but unchecking is always allowed.
						if (!tagItem.selected && selectedTags.size() > 4) {
							ToastUtil.showToast(R.string.tags_limit);
						} else {
							tagItem.selected = !tagItem.selected;
						}
						// selectedTags is rebuilt from every row, so its order follows the current
						// row order.
						selectedTags.clear();
						for (TagItem item : AddFeedTagActivity.this.items) {
							if (item.selected) {
								selectedTags.add(item.tagName);
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitle(getString(R.string.add_tag));
		searchContainer.setOnClickListener(this);
		menuIcon.setOnClickListener(this);
		subtitleView.setText(getString(R.string.confirm));
	}

	/**
	 * The right action-bar area returns the selection; the left icon closes without a result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_right_container:
				confirmSelection();
				break;
			case R.id.actionbar_left_imgicon:
				finish();
				break;
		}
	}

	/**
	 * Called when the list asks for more; keeps lastId so the next page is fetched.
	 */
	@Override
	public void loadMore() {
		fetchTags(false);
	}

	@Override
	public void onRefresh() {
		fetchTags(true);
	}
}
