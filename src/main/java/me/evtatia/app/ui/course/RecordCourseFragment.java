/*
 * Loads the user's recorded courses page by page and shows them as a list whose parent rows expand
 * into sub courses. onRefresh and onLoad call loadRecords, which asks the Api for 20 records after
 * lastId and tags the reply with code 1011 and a refresh or append flag. The handler parses the
 * reply, stores the next lastId, turns the raw maps into RecordCourseItem objects through the
 * adapter's setData, then rebuilds the visible rows with clearItems. The adapter keeps two lists:
 * courseItems, the parsed courses, and items, the flat rows on screen, which clearItems rebuilds
 * after every load and every expand toggle.
 */
package me.evtatia.app.ui.course;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.model.CourseDataEntity;
import me.evtatia.app.model.CourseInfo;
import me.evtatia.app.model.RecordCourseItem;
import me.evtatia.app.model.RecordCourseParent;
import me.evtatia.app.model.UniversalDataModel;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.me.CourseListOfTeacherActivity;
import me.evtatia.app.ui.adapter.base.TypedListAdapter;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.utils.MessageObj;

public class RecordCourseFragment extends BaseRecyclerFragment {
    /**
     * The reply handler casts adapter to RecordCourseAdapter, so the adapter created here has to
     * stay that type.
     */
    @Override
    public TypedListAdapter createAdapter() {
        return newAdapter();
    }

    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that creates the
     * fragment; replies are routed by arg1, and only 1011 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                // reply of getMyRecordCourses
                case 1011: {
                    // Only a what of 1 with a MessageObj.Msg payload gets parsed; any other reply
                    // falls through to stopRefreshing, so the refresh indicator still stops.
                    if (msg.what == 1 && msg.obj != null && msg.obj instanceof MessageObj.Msg) {

                        UniversalDataModel model = UniversalDataModel.parse( ((MessageObj.Msg) msg.obj).result);

                        if (model != null) {
                            // When paging is absent lastId keeps its old value, so the next onLoad
                            // asks for the same position again.
                            if (model.getPaging() != null) {
                                lastId = model.getPaging().last_id;
                            }

                            List<HashMap<String, Object>> data = model.getData();
                            if (!ListUtils.isEmpty(data)){
                                LogUtil.logError(data.size()+"");
                            }

                            // arg2 == 1 means a refresh, otherwise the page is appended
                            ((RecordCourseAdapter) adapter).setData(data, msg.arg2 == 1);
                        }
                        // Runs even when parsing gave null, rebuilding the rows from whatever
                        // courseItems already holds.
                        adapter.clearItems();
                    }
                    stopRefreshing();
                    break;
                }
            }
        }
    };

    public static Fragment newInstance() {
        return new RecordCourseFragment();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recycler_with_swipe, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view starts with a refresh, which resets lastId to "0" before the first
        // request.
        onRefresh();
    }

    /**
     * Row for one course; it holds the adapter so that a tap on a parent row can rebuild the flat
     * list.
     */
    static class RecordItemHolder extends RecyclerView.ViewHolder {

        View itemLayout;

        TextView titleView;

        ImageView arrowView;

        FragmentActivity activity;

        RecordCourseAdapter adapter;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public RecordItemHolder(FragmentActivity activity, ViewGroup parent, RecordCourseAdapter adapter) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_record_course_item, parent, false));

            this.activity = activity;
            this.adapter = adapter;

            itemLayout = super.itemView.findViewById(R.id.item);
            titleView = (TextView) super.itemView.findViewById(R.id.title);
            arrowView = (ImageView) super.itemView.findViewById(R.id.arrow);
        }

        public void bind(final RecordCourseItem item) {
            // A course with sub items shows the expand icon only while collapsed; isExtra true
            // means expanded, and the icon is hidden then.
            if (!ListUtils.isEmpty(item.getSubItems())) {
                arrowView.setImageResource(R.drawable.icon_expand);
                arrowView.setVisibility(item.isExtra() ? View.GONE : View.VISIBLE);
            } else {
                arrowView.setImageResource(R.drawable.indicator_arrow_right);
            }

            titleView.setText(item.getTitle());

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Parent rows toggle isExtra and call clearItems, which adds or drops this
                    // course's sub rows; rows without sub items open the teacher course list with
                    // the title, ui type and id.
                    if (!ListUtils.isEmpty(item.getSubItems())) {

                        if (item.isExtra()) {
                            item.setExtra(false);
                        } else {
                            item.setExtra(true);
                        }

                        adapter.clearItems();

                    } else {
                        activity.startActivity(CourseListOfTeacherActivity.newIntent(activity, item.getTitle(), item.getUI_type(), item.getId()));
                    }
                }
            });
        }
    }

    /**
     * Row for one expanded sub item; bind takes an Object because sub items are held as an untyped
     * list, and casts it to CourseDataEntity.
     */
    static class CourseSubItemHolder extends RecyclerView.ViewHolder {

        View itemLayout;
        TextView titleView;
        FragmentActivity activity;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public CourseSubItemHolder(FragmentActivity activity, ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_record_course_item_sub, parent, false));
            this.activity = activity;
            itemLayout = super.itemView.findViewById(R.id.item);
            titleView = (TextView) super.itemView.findViewById(R.id.title);
        }

        public void bind(Object item) {

            if (item != null) {
                final CourseDataEntity entity = (CourseDataEntity) item;
                final CourseInfo info = entity.getData();

                titleView.setText(entity.getTitle());

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends an empty ui type and the numeric course id turned into a string.
                        activity.startActivity(CourseListOfTeacherActivity.newIntent(activity, info.getName(), "", info.getId()+""));

                    }

                });
            }


        }
    }

    private class RecordCourseAdapter extends TypedListAdapter {

        /**
         * Keeps the last raw page passed to setData; courseItems below accumulates parsed courses
         * across pages.
         */
        private List<HashMap<String, Object>> sourceData;
        private final List<RecordCourseItem> courseItems = new ArrayList<>();

        public RecordCourseAdapter() {}

        public void setData(List<HashMap<String, Object>> sourceData, boolean refresh) {
            this.sourceData = sourceData;

            // A null or empty page returns here before updateItems, so even a refresh leaves
            // courseItems unchanged.
            if (sourceData == null || sourceData.size() == 0) return;

            List<RecordCourseItem> data = new ArrayList<>();

            for (int i = 0, size = sourceData.size(); i < size; i++) {
                HashMap<String, Object> map = sourceData.get(i);

                if (null == map) continue;

                // Each map is serialized back to JSON so the model classes' parse methods can read
                // its nested fields.
                String dataStr = new Gson().toJson(map);

                RecordCourseItem item = null;

                String uiType = (String) map.get("ui_type");

                // demos and course rows keep only title and type, tutorial also takes its id from
                // the nested data, and parent takes its sub items; any other ui_type leaves item
                // null and the entry is dropped.
                switch (uiType) {
                    case "demos":

                        item = new RecordCourseItem();
                        item.setTitle((String) map.get("title"));
                        item.setUI_type(uiType);

                        break;
                    case "tutorial":

                        CourseDataEntity entity = CourseDataEntity.parse(dataStr);

                        item = new RecordCourseItem();
                        item.setTitle((String) map.get("title"));
                        item.setUI_type(uiType);
                        if (entity != null && entity.getData() != null)
                            item.setId("" + entity.getData().getId());

                        break;
                    case "course":

                        item = new RecordCourseItem();
                        item.setTitle((String) map.get("title"));
                        item.setUI_type(uiType);

                        break;
                    case "parent":

                        RecordCourseParent parent = RecordCourseParent.parse(dataStr);

                        item = new RecordCourseItem();
                        item.setTitle((String) map.get("title"));
                        item.setUI_type(uiType);
                        if (parent != null)
                            item.setSubItems(parent.getData());

                        break;
                }

                if (item != null) data.add(item);
            }

            updateItems(data, refresh);
        }

        /**
         * Refresh empties courseItems first, otherwise the page is appended; nothing is redrawn
         * here, since clearItems does that afterwards.
         */
        public void updateItems(List<RecordCourseItem> data, boolean refresh) {

            if (refresh)
                courseItems.clear();

            courseItems.addAll(data);
        }

        // rebuilds the flat row list: 1 = course row, 2 = expanded sub item, 3 = footer
        @Override public void clearItems() {
            // Example: courses A, expanded with 3 sub items, and B, with finished set, give rows
            // of types 1, 2, 2, 2, 1, 3, six in all.
            items.clear();

            for (int i = 0; i < courseItems.size(); i++) {
                items.add(TypedItem.create(1, courseItems.get(i)));
                List<Object> list = courseItems.get(i).getSubItems();
                if (courseItems.get(i).isExtra() && !ListUtils.isEmpty(list)) {
                    for (int j = 0; j < list.size(); j++) {
                        items.add(TypedItem.create(2, list.get(j)));
                    }
                }
            }

            // The footer row appears only once finished is set.
            if (finished) {
                items.add(TypedItem.create(3, null));
            }

            notifyDataSetChanged();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return 0;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;

            // View types match the codes clearItems assigns; any other type returns a null holder.
            switch (viewType) {
                case 1: holder = new RecordItemHolder(getActivity(), parent, this); break;

                case 2: holder = new CourseSubItemHolder(getActivity(), parent); break;

                case 3: holder = new FooterViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.z_footer_view, parent, false),
                        recyclerView, refreshListener);
                    // Keeps the footer holder so updateFooter can update the single footer row.
                    footerHolder = (FooterViewHolder) holder;
                    break;
            }

            return holder;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 1: ((RecordItemHolder) holder).bind((RecordCourseItem) getItem(position)); break;
                case 2: ((CourseSubItemHolder) holder).bind(getItem(position)); break;
                // The footer is refreshed through updateFooter, which works on footerHolder rather
                // than the holder passed in.
                case 3: updateFooter(); break;
            }
        }
    }

    public RecordCourseAdapter newAdapter() {
        return new RecordCourseAdapter();
    }

    /**
     * Refresh resets lastId to "0" so the request starts from the beginning; a plain load keeps
     * the lastId stored from the previous reply so the next 20 follow it.
     */
    void loadRecords(boolean loadMore, boolean refresh) {
        if (refresh) {
            lastId = "0";
        }

        // arg2: 1 = refresh, 2 = load more
        Api.getInstance().getMyRecordCourses(loadMore, 20, lastId, MessageObj.obtain(handler, 1011, refresh ? 1 : 2));
    }

    @Override
    public void onLoad() {
        // Appends the next page: arg2 becomes 2, so the handler passes refresh false to setData
        // and courseItems is extended.
        loadRecords(false, false);
    }

    @Override
    public void onRefresh() {
        loadRecords(false, true);
    }
}
