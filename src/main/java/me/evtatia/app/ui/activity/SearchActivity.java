/*
 * Pressing search with a query resets paging and raises a generation counter before asking for
 * page 1. Reaching the footer asks for the next index, and a refresh asks for page 1 again. load
 * lets only one request run at a time and does nothing once index is negative. Each request
 * carries its page and generation. The handler drops replies from an older query, replaces the
 * list on page 1, appends on later pages, and sets the next index, or -1, from last_id.
 */
package me.evtatia.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.APIData;
import me.evtatia.app.model.SearchHistory;
import me.evtatia.app.model.SearchScore;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.SearchResultAdapter;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.refresh.OnRefreshListener;

/**
 * Searches courses (int extra "Type" 0) or songs (1, the default): the history of this type is
 * shown until a search runs; results come a page at a time (POST search, index 1, 2 …), the next
 * page when the footer is reached, until the reply's last_id is "0".
 */
public class SearchActivity extends BaseFragmentActivity implements TextView.OnEditorActionListener,
        View.OnClickListener, OnRefreshListener {

    /**
     * 0 means courses and anything else means songs. The type picks the hint, the history store
     * and the result kind.
     */
    private int type;
    private EditText searchInput;
    private SearchHistory history;
    private SearchResultAdapter adapter;
    private String query;
    /**
     * The next page to request. -1 means the last page has arrived, and load then does nothing.
     */
    private int index = 1;
    /**
     * True while a page request is outstanding, so footer and refresh calls cannot start a second
     * one.
     */
    private boolean loading;
    /**
     * Raised for each new query; a reply whose arg2 differs belongs to an older query and is
     * ignored.
     */
    private int generation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        type = getIntent().getIntExtra("Type", 1);
        searchInput = (EditText) findViewById(R.id.search);
        searchInput.setHint(type == 0 ? "搜索课程" : "搜索曲谱");
        searchInput.setOnEditorActionListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The history store gets the type, and its entries fill the list until a search runs.
        history = new SearchHistory(getSharedPreferences("search_history", MODE_PRIVATE), type);
        adapter = new SearchResultAdapter(SearchResultAdapter.SearchType.History, history, this, recycler, searchInput);
        adapter.setRefreshListener(this);
        recycler.setAdapter(adapter);
        adapter.setItems(history.get());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String text = searchInput.getText().toString().trim();
            // An empty query is consumed without searching or saving.
            if (TextUtils.isEmpty(text)) return true;
            history.add(text);
            query = text;
            index = 1;
            // Raising generation and clearing loading lets the new query start at once, even while
            // a page of the old one is still on its way. That old reply is then discarded.
            generation++;
            loading = false;
            adapter.setSearchType(type == 0 ? SearchResultAdapter.SearchType.Course : SearchResultAdapter.SearchType.Song);
            load();
            return true;
        }
        return false;
    }

    private void load() {
        // index <= 0 covers the -1 end marker. If checkNetwork fails, loading stays false, so a
        // later call can retry.
        if (loading || index <= 0 || !checkNetwork(true)) return;
        loading = true;
        // The page and generation passed here are what the handler reads back as arg1 and arg2.
        Api.getInstance().requestSearchScores(type, query, index, MessageObj.obtain(handler, index, generation));
    }

    @Override
    public void onLoad() {
        load();
    }

    @Override
    public void onRefresh() {
        // Refresh goes back to page 1 even after the end, and the page-1 reply then replaces the
        // list.
        index = 1;
        load();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Checked before loading is cleared, so a stale reply cannot free the slot held by the
            // current query's request.
            if (msg.arg2 != generation) return;
            loading = false;
            // After destroy, or on a failed request, the footer shows the failure. index is kept,
            // so the next load asks for the same page again.
            if (isDestroyed() || msg.what != 1) {
                if (adapter.getFooter() != null) adapter.getFooter().onFaile();
                return;
            }
            APIData<List<SearchScore>> data = Api.isHttpResponseSuccess(
                    new TypeToken<APIData<List<SearchScore>>>() {}.getType(), msg);
            if (data == null) return;
            // A reply without a list counts as an empty page.
            List<SearchScore> page = data.getData() == null ? new ArrayList<SearchScore>() : data.getData();
            if (msg.arg1 == 1) adapter.setItems(new ArrayList<>(page));
            else adapter.addItems(page);
            // A last_id of "0" or empty marks the end. For example, page 2 with last_id "37" sets
            // index to 3, while "0" sets -1.
            index = "0".equals(data.last_id) || TextUtils.isEmpty(data.last_id) ? -1 : msg.arg1 + 1;
            if (adapter.getFooter() != null) {
                // finishAll tells the footer that no more pages exist; finish only ends this load.
                if (index < 0) adapter.getFooter().finishAll();
                else adapter.getFooter().finish();
            }
        }
    };
}
