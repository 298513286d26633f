/*
 * Builds a filter box over a list in code and loads the device's unposted works once in onCreate,
 * handing them to the adapter. Every edit of the box passes the box's full current text to the
 * adapter's filter, so the shown rows follow what is typed now.
 */
package me.evtatia.app.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import me.evtatia.app.adapter.LocalRecordAdapter;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;

/**
 * The works kept on this device and not posted yet (WorkInfor.getMyWorksNotSaved), with a filter box;
 * a row's own buttons post or play it (LocalRecordAdapter).
 */
public class LocalWorksListActivity extends BaseFragmentActivity {

    /**
     * Kept as a field so the text watcher, created later in onCreate, reaches the same adapter
     * that the list shows.
     */
    LocalRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText filter = new EditText(this);
        filter.setSingleLine(true);
        ListView listView = new ListView(this);
        root.addView(filter);
        // A height of 0 with weight 1 lets the list take all the height left under the one-line
        // filter box.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        List<WorkInfor> works = WorkInfor.getMyWorksNotSaved(this);
        adapter = new LocalRecordAdapter(this, works);
        listView.setAdapter(adapter);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is passed on each change, not just the changed range.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
