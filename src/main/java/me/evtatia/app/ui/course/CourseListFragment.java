/*
 * Lists courses, either one user's or all courses, in pages of pageSize from the server.
 * loadCourses picks the API by the uid argument and tags each request with 11 and 1 for refresh or
 * 2 for a next page. courseHandler parses the reply, saves the paging cursor, sets the footer
 * flag, merges the page into CourseAdapter.courses and rebuilds the rows. Refreshes restart from
 * cursor "0", while onLoad continues from coursesLastId.
 */
package me.evtatia.app.ui.course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.CourseInfo;
import me.evtatia.app.model.NewBaseListModel;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.adapter.base.TypedListAdapter;
import me.evtatia.app.ui.adapter.holder.CourseViewHolder;
import me.evtatia.app.ui.adapter.holder.DividerViewHolder;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.utils.MessageObj;

public class CourseListFragment extends BaseRecyclerFragment {

    private boolean isSelf = false;
    private long uid;
    private boolean isAll = false;

    /**
     * Sent with every request; it is never changed here.
     */
    private boolean includeHidden = true;

    /**
     * Cursor of this fragment's course paging, kept apart from the base class's lastId; null until
     * a response or a reset sets it.
     */
    private String coursesLastId;

    /**
     * Built with the fragment, so it is ready before onViewCreated sends the first request.
     */
    private Handler courseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages tagged 11 are handled; what 1 carries a MessageObj.Msg whose result is
            // parsed.
            if (msg.arg1 == 11) {
                if (msg.what == 1) {
                    if (msg.obj != null && msg.obj instanceof MessageObj.Msg) {
                        MessageObj.Msg dataMsg = (MessageObj.Msg) msg.obj;
                        // A null parse result skips the merge and the rebuild, but the spinner is
                        // still stopped below.
                        NewBaseListModel<CourseInfo> courseListModel = CourseInfo
                                .parseList(dataMsg.result);
                        if (courseListModel != null) {
                            List<CourseInfo> list = courseListModel.getData();
                            if (null != courseListModel.getPaging()) {
                                // The cursor is saved only when paging data is present, so a reply
                                // without it repeats the previous cursor on the next onLoad.
                                coursesLastId = courseListModel.getPaging().getLast_id();
                                adapter.setFinished(!"-1".equals(coursesLastId));
                            }
                            adapter.setFinished(!ListUtils.isEmpty(list));
                            ((CourseAdapter) adapter).updateCourses(list, msg.arg2 == 1);
                            // Rebuilds the rows from the merged list and the footer flag.
                            adapter.clearItems();
                        }
                    }
                }
                // Runs for every tagged reply, whether refresh, page load or failure.
                stopRefreshing();
            }
        }
    };

    @Override
    public TypedListAdapter createAdapter() {
        return newAdapter();
    }

    /**
     * No swipe flag is put in the arguments, so the base class keeps pull-to-refresh.
     */
    public static CourseListFragment newInstance(long uid) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uid = getArguments().getLong("uid");
            // Compares the given uid with the logged-in user's uid.
            isSelf = uid == EvtaTiaApplication.getInstance().getUid();
            // Any negative uid means all courses, for example -1 makes loadCourses call
            // getAllCourses.
            isAll = !(uid >= 0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The first load comes after super.onViewCreated, which has created the adapter that the
        // handler casts.
        super.onViewCreated(view, savedInstanceState);
        onRefresh();
    }

    public CourseAdapter newAdapter() {
        return new CourseAdapter();
    }

    @Override
    public void onLoad() {
        loadCourses(false, false);
    }

    void loadCourses(boolean reset, boolean cache) {
        // A refresh, or a first load with no cursor yet, starts at "0".
        if (reset || coursesLastId == null) {
            coursesLastId = "0";
        }
        // reset maps to arg2 1, which makes updateCourses clear the list, and otherwise to 2,
        // which appends.
        if (isAll) {
            Api.getInstance().getAllCourses(cache, includeHidden, pageSize, coursesLastId,
                    MessageObj.obtain(courseHandler, 11, reset ? 1 : 2, false));
        } else {
            Api.getInstance().getMyCourses(cache, includeHidden, uid, pageSize, coursesLastId,
                    MessageObj.obtain(courseHandler, 11, reset ? 1 : 2, false));
        }
    }

    @Override
    public void onRefresh() {
        loadCourses(true, false);
    }

    class CourseAdapter extends TypedListAdapter {

        private List<CourseInfo> courses = new ArrayList<>();

        /**
         * clear true replaces the list and false appends; a null page adds nothing.
         */
        public void updateCourses(List<CourseInfo> courses, boolean clear) {
            if (clear) {
                this.courses.clear();
            }
            if (courses != null)
                this.courses.addAll(courses);
        }

        @Override
        public void clearItems() {
            items.clear();
            // view types: 1 divider, 2 course, 3 footer
            for (int i = 0; i < courses.size(); i++) {
                // Each course is preceded by a divider row, so 3 courses give 6 rows, plus one
                // more when the footer is shown.
                items.add(TypedItem.create(1, DividerViewHolder.DividerStyle.DIVIDER_TP_8DP));
                items.add(TypedItem.create(2, courses.get(i)));
            }
            // The footer is the last row and appears only when finished is set.
            if (finished) items.add(TypedItem.create(3, null));
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 2:
                    holder = new CourseViewHolder(getActivity(), parent);
                    break;
                case 1:
                    holder = new DividerViewHolder(parent);
                    break;
                case 3:
                    holder = new FooterViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.z_footer_view, parent, false), recyclerView, refreshListener);
                    footerHolder = (FooterViewHolder) holder;
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 2:
                    ((CourseViewHolder) holder).bind(getItem(position));
                    break;
                case 1:
                    ((DividerViewHolder) holder).bind((DividerViewHolder.DividerStyle) getItem(position));
                    break;
                case 3:
                    resetFooter();
                    break;
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // No course row swipes.
            return 0;
        }
    }

}
