/*
 * onCreate shows an empty list under the title bar and requests every kind of notice. The handler
 * receives the reply, replaces all rows with each notice's text and refreshes the adapter, which
 * reads the same rows list.
 */
package me.evtatia.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.evtatia.app.model.APIData;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.me.MineListActivity;
import me.evtatia.app.utils.MessageObj;

/**
 * The signed-in user's notices (replies, likes, follows ...), newest last as the server keeps
 * them.
 */
public class NoticeListActivity extends BaseFragmentActivity {

    /**
     * The adapter reads this same list, so it is changed in place and each change is followed by
     * notifyDataSetChanged.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            APIData<List<Map<String, Object>>> data = Api.isHttpResponseSuccess(new TypeToken<APIData<List<Map<String, Object>>>>() {
            }.getType(), msg);
            // A failed or empty reply leaves the rows shown before untouched.
            if (data == null || data.data == null)
                return;
            rows.clear();
            // A notice without a text entry shows as the string "null", since String.valueOf turns
            // a missing value into that.
            for (Map<String, Object> notice : data.data)
                rows.add(String.valueOf(notice.get("text")));
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        MineListActivity.setContentUnderTitle(this, "消息", list);
        // The adapter is assigned before the request goes out, so the handler always finds it set.
        list.setAdapter(adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // type 0: every kind of notice.
        Api.getInstance().requestIncomingMessages(0, MessageObj.obtain(handler, 0, 0));
    }
}
