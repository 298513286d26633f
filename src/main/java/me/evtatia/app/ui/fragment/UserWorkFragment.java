/*
 * Lists a user's works in pages, built on BaseRecyclerFragment with WorkAdapter. The uid from the
 * arguments is sent with every request through loadRecords, which both pull-to-refresh and
 * load-more use. Replies reach messageHandler, which stores last_id as the paging cursor, passes
 * the works to the adapter and rebuilds its rows. It then stops the spinner and shows the tips
 * view when nothing is listed.
 */
package me.evtatia.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.adapter.WorkAdapter;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.WorkInfo;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.adapter.base.TypedListAdapter;
import me.evtatia.app.ui.course.BaseRecyclerFragment;
import me.evtatia.app.utils.MessageObj;

public class UserWorkFragment extends BaseRecyclerFragment {
    String uid;

    @Override
    public TypedListAdapter createAdapter() {
        return createWorkAdapter();
    }

    public static UserWorkFragment newInstance(long uid) {
        UserWorkFragment fragment = new UserWorkFragment();

        Bundle args = new Bundle();
        // The long uid is stored as text so it can later be compared with the app's uid string.
        args.putString("uid", "" + uid);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            uid = args.getString("uid");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onRefresh();
    }

    @Override
    public String getActivityHost() {
        boolean self;
        // A case-insensitive match against the signed-in uid chooses the tip text; an empty or
        // missing uid always counts as someone else's list.
        if (!TextUtils.isEmpty(uid) && uid.equalsIgnoreCase(EvtaTiaApplication.getInstance().getUid() + "")) {
            self = true;
        } else {
            self = false;
        }

        return getString(self ? R.string.tip_mime_work : R.string.tip_no_works);
    }

    private void loadRecords(boolean refresh, boolean cache) {
        // A refresh always starts from the first page; load-more continues from the cursor kept
        // from the last reply.
        String lastId = refresh ? "" : this.lastId;
        // Refresh passes true as the first argument and load-more passes false; arg2 is 1 for
        // refresh and 2 for load-more, and the handler uses it to replace or append.
        Api.getInstance().requestRecordList(cache, uid, 20, lastId, MessageObj.obtain(messageHandler, 11, refresh ? 1 : 2, false));
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {
                case 11: {
                    if (msg.what == 1) {
                        Type type = new TypeToken<APIData<List<WorkInfo>>>() {
                        }.getType();
                        APIData responseData = Api.isHttpResponseSuccess(type, msg);
                        if (responseData != null) {
                            List<WorkInfo> data = (List<WorkInfo>) responseData.getData();
                            lastId = responseData.last_id;
                            ((WorkAdapter) adapter).setWorks(data, msg.arg2 == 1);
                            adapter.setFinished("0".equals(lastId) ? false : true);
                            adapter.clearItems();
                        }
                    }
                }
                break;
            }

            // Runs after every message, failed or not, so the spinner stops and the tips view
            // follows the adapter's row count.
            swipeRefresh.setRefreshing(false);
            tipsView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    };

    @Override
    public void onRefresh() {
        loadRecords(true, true);
    }

    @Override
    public void onLoad() {
        loadRecords(false, false);
    }

    public WorkAdapter createWorkAdapter() {
        return new WorkAdapter(getContext());
    }
}
