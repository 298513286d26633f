/*
 * Shows works in a grid of three per row, with an optional footer row once loading is finished.
 * The add methods merge new works into one sorted list and skip any whose key is already in
 * mediaUrls. onBindViewHolder cuts that list into slices of three for WorkRowHolder. The footer
 * holder made in onCreateViewHolder is stored in footerHolder, so the base class footer methods
 * can reach it. onUpdateCountEvent changes a matching work's like and comment counts in place and
 * redraws the grid.
 */
package me.evtatia.app.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.UpdateCountEvent;
import me.evtatia.app.model.WorkInfo;
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.base.SwipeLoadAdapter;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.widget.AsyncImageView;

public class WorkGridAdapter extends SwipeLoadAdapter<RecyclerView.ViewHolder> {

    private BaseFragmentActivity activity;
    private List<WorkInfo> works;
    /**
     * Works keyed by _id (or job id), holding their media URL; it doubles as the seen-set the add
     * methods use to skip duplicates, so it must be cleared together with works.
     */
    private HashMap<String,String> mediaUrls = new HashMap<>();
    /**
     * This field hides the protected recyclerView of SwipeLoadAdapter; the constructor sets only
     * this one, and it is the one passed on to the footer holder.
     */
    private RecyclerView recyclerView;
    private boolean showPrice;

    public WorkGridAdapter(BaseFragmentActivity activity,RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    /**
     * Returns the adapter for chaining; bind reads showPrice when a row is drawn, so rows already
     * on screen change only after they are bound again.
     */
    public WorkGridAdapter setShowPrice(boolean showPrice){
        this.showPrice = showPrice;
        return this;
    }

    /**
     * Updates only the first work whose _id equals the event id, then stops; works with a null _id
     * never match. notifyDataSetChanged runs whenever the list is non-empty, even if no work
     * matched.
     */
    public void onUpdateCountEvent(UpdateCountEvent event){
        if(!ListUtils.isEmpty(works)){
            for(int i =0 ; i < works.size(); i++){
                WorkInfo info = works.get(i);
                if(info.get_id()!=null && info.get_id().equals(event.getId())) {
                    info.setLikes_count(event.getLikeCount());
                    info.setComments_count(event.getCommentCount());
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Adds a batch, keyed by _id, or by job id when _id is empty. A work whose key is already in
     * mediaUrls is dropped, so a second batch with the same key does not overwrite the first. A
     * null or empty batch changes nothing and does not notify.
     */
    public void addWorks(List<WorkInfo> workInfoList) {
        if(workInfoList != null && !workInfoList.isEmpty()){
            if(works==null){
                works = new ArrayList<>();
            }
            for(WorkInfo info:workInfoList){
                String id;
                if(!TextUtils.isEmpty(info.get_id())){
                    id = info.get_id();
                }else {
                    id = info.getJob_id();
                }

                if(!mediaUrls.containsKey(id)){
                    mediaUrls.put(id,info.getMediaUrl());
                    works.add(info);
                }
            }
            // The whole list is sorted again after each batch, so WorkInfo must be Comparable and
            // new works can land anywhere in the grid, not only at the end.
            Collections.sort(works);
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the view; the grid keeps its old rows until a later add call or the caller
     * notifies. Clearing mediaUrls as well lets the same works be added again.
     */
    public void clearWorks(){
        if(works!=null){
            works.clear();
        }
        if(mediaUrls!=null){
            mediaUrls.clear();
        }
    }

    /**
     * Unlike addWorks, this keys only by job id. It also creates the list, sorts and notifies even
     * when the batch is null or empty.
     */
    public void appendWorks(List<WorkInfo> workInfoList){
        if(works == null) works = new ArrayList<>();
        if(workInfoList != null && !workInfoList.isEmpty()){
            for(WorkInfo info:workInfoList){
                if(!mediaUrls.containsKey(info.getJob_id())){
                    mediaUrls.put(info.getJob_id(),info.getMediaUrl());
                    works.add(info);
                }
            }
        }
        Collections.sort(works);
        notifyDataSetChanged();
    }

    /**
     * Same merge as addWorks: key is _id, or job id when _id is empty, with the same duplicate
     * skipping and sorting.
     */
    public void addMoreWorks(List<WorkInfo> workInfoList) {
        if(workInfoList != null && !workInfoList.isEmpty()){
            if(works==null){
                works = new ArrayList<>();
            }
            for(WorkInfo info:workInfoList){
                String id;
                if(!TextUtils.isEmpty(info.get_id())){
                    id = info.get_id();
                }else {
                    id = info.getJob_id();
                }
                if(!mediaUrls.containsKey(id)){
                    mediaUrls.put(id,info.getMediaUrl());
                    works.add(info);
                }
            }
            Collections.sort(works);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the extra last row is the footer, and only while finished is true; every other row,
        // even a half-filled last one, is a work row (type 1).
        if(finished && position == getItemCount() - 1){
            return 2;
        }else {
            return 1;
        }
    }

    // three works per row, plus one footer row once loading is finished
    @Override
    public int getItemCount() {
        // (n + 2) / 3 rounds up: 7 works give 9 / 3 = 3 rows, and finished adds a 4th. A null list
        // gives 0, with no footer even if finished.
        return works == null?0:(works.size() + 2)/3 + (finished?1:0);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Row p holds works 3p, 3p+1 and 3p+2; any index past the end is passed as null. Example:
        // with 7 works, row 2 gets works[6], null, null.
        if(getItemViewType(position) == 1){
            ((WorkRowHolder)holder).bind(works != null && !works.isEmpty() && position * 3 < works.size() ? works.get(position*3) : null,
                    works != null && !works.isEmpty() && position * 3+1 < works.size() ? works.get(position*3+1) : null,
                    works != null && !works.isEmpty() && position * 3+2 < works.size() ? works.get(position*3+2) : null);
        }else {
            // The footer row resets the footer view each time it is bound.
            resetFooter();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1: {
                // Each work row inflates one layout that holds three columns.
                holder = new WorkRowHolder(activity,LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_work_item_grid, parent, false));
                break;
            }

            case 2: {
                // Stored in footerHolder so setFinished and the showFooter methods can reach this
                // view later; before this type is first created, those methods do nothing.
                FooterViewHolder footer = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.z_footer_view, parent, false),recyclerView,refreshListener);
                footerHolder = footer;
                holder = footer;
                break;
            }
        }
        // Stays null for any view type other than 1 or 2.
        return holder;
    }

    /**
     * One grid row with three columns. Each column's views are looked up once, and the works from
     * the last bind are kept for click handling.
     */
    class WorkRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private BaseFragmentActivity activity;
        private LinearLayout column1;
        private AsyncImageView image1;
        private TextView title1;
        private TextView level1;
        private TextView score1;
        private TextView likes1;
        private TextView price1;
        private TextView comments1;

        private LinearLayout column2;
        private AsyncImageView image2;
        private TextView title2;
        private TextView level2;
        private TextView score2;
        private TextView likes2;
        private TextView price2;
        private TextView comments2;

        private LinearLayout column3;
        private AsyncImageView image3;
        private TextView title3;
        private TextView level3;
        private TextView score3;
        private TextView likes3;
        private TextView price3;
        private TextView comments3;

        /**
         * Set on every bind, so onClick opens the work shown at the time of the click, not the one
         * first bound to this reused holder.
         */
        private WorkInfo leftWork;
        private WorkInfo middleWork;
        private WorkInfo rightWork;

        public WorkRowHolder(BaseFragmentActivity activity,View view) {
            super(view);
            this.activity = activity;
            // Column 1 uses the unsuffixed ids, and columns 2 and 3 use the ids ending in 2 and 3.
            column1 =(LinearLayout) view.findViewById(R.id.column1);
            image1 = (AsyncImageView)view.findViewById(R.id.work);
            level1 = (TextView)view.findViewById(R.id.level);
            score1 = (TextView)view.findViewById(R.id.score);
            title1 = (TextView)view.findViewById(R.id.title);
            likes1 = (TextView) view.findViewById(R.id.parise);
            comments1 = (TextView) view.findViewById(R.id.comment);
            price1 = (TextView) view.findViewById(R.id.price);

            column2 = (LinearLayout) view.findViewById(R.id.column2);
            image2 = (AsyncImageView)view.findViewById(R.id.work2);
            level2 = (TextView)view.findViewById(R.id.level2);
            score2 = (TextView)view.findViewById(R.id.score2);
            title2 = (TextView)view.findViewById(R.id.title2);
            likes2 = (TextView) view.findViewById(R.id.parise2);
            price2 = (TextView) view.findViewById(R.id.price2);
            comments2 = (TextView) view.findViewById(R.id.comment2);

            column3 = (LinearLayout) view.findViewById(R.id.column3);
            image3 = (AsyncImageView)view.findViewById(R.id.work3);
            level3 = (TextView)view.findViewById(R.id.level3);
            score3 = (TextView)view.findViewById(R.id.score3);
            title3 = (TextView)view.findViewById(R.id.title3);
            likes3 = (TextView) view.findViewById(R.id.parise3);
            price3 = (TextView) view.findViewById(R.id.price3);
            comments3 = (TextView) view.findViewById(R.id.comment3);

            // A click anywhere in a column opens that column's work.
            column1.setOnClickListener(this);
            column2.setOnClickListener(this);
            column3.setOnClickListener(this);
        }

        /**
         * Each column is set up the same way. A null work hides the column (GONE). Otherwise
         * visibility is set again explicitly, because a recycled holder may still be hidden from
         * an earlier short row.
         */
        public void bind(WorkInfo leftWork,WorkInfo middleWork,WorkInfo rightWork) {
            this.leftWork = leftWork;
            this.middleWork = middleWork;
            this.rightWork = rightWork;
            if(leftWork == null){
                column1.setVisibility(View.GONE);
            }else{
                price1.setVisibility(showPrice?View.VISIBLE:View.GONE);
                price1.setText("￥299");
                column1.setVisibility(View.VISIBLE);
                image1.load(leftWork.getImageUrl(), R.drawable.evtatia_placeholder);
                title1.setText(leftWork.getName());
                likes1.setText(String.valueOf(leftWork.getLikes_count()));
                comments1.setText(String.valueOf(leftWork.getComments_count()));
                // Level and score are shown only for types 0, 1 and 2 and hidden for any other
                // type; both branches set visibility, so a reused holder never keeps the other
                // work's state.
                if(leftWork.getType()==0||leftWork.getType()==1||leftWork.getType()==2){
                    level1.setText(leftWork.getLevel());
                    score1.setText(String.valueOf(leftWork.getScore()));
                    level1.setVisibility(View.VISIBLE);
                    score1.setVisibility(View.VISIBLE);
                }else {
                    level1.setVisibility(View.GONE);
                    score1.setVisibility(View.GONE);
                }
            }

            if(middleWork == null){
                column2.setVisibility(View.GONE);
            }else {
                price2.setVisibility(showPrice?View.VISIBLE:View.GONE);
                price2.setText("￥299");
                column2.setVisibility(View.VISIBLE);
                image2.load(middleWork.getImageUrl(), R.drawable.evtatia_placeholder);
                title2.setText(middleWork.getName());
                likes2.setText(String.valueOf(middleWork.getLikes_count()));
                comments2.setText(String.valueOf(middleWork.getComments_count()));
                if(middleWork.getType()==0||middleWork.getType()==1||middleWork.getType()==2){
                    level2.setText(middleWork.getLevel());
                    score2.setText(String.valueOf(middleWork.getScore()));
                    level2.setVisibility(View.VISIBLE);
                    score2.setVisibility(View.VISIBLE);
                }else {
                    level2.setVisibility(View.GONE);
                    score2.setVisibility(View.GONE);
                }
            }

            if(rightWork ==null){
                column3.setVisibility(View.GONE);
            } else {
                price3.setVisibility(showPrice?View.VISIBLE:View.GONE);
                price3.setText("￥299");
                column3.setVisibility(View.VISIBLE);
                image3.load(rightWork.getImageUrl(), R.drawable.evtatia_placeholder);
                title3.setText(rightWork.getName());
                likes3.setText(String.valueOf(rightWork.getLikes_count()));
                comments3.setText(String.valueOf(rightWork.getComments_count()));
                if(rightWork.getType()==0||rightWork.getType()==1||rightWork.getType()==2){
                    level3.setText(rightWork.getLevel());
                    score3.setText(String.valueOf(rightWork.getScore()));
                    level3.setVisibility(View.VISIBLE);
                    score3.setVisibility(View.VISIBLE);
                }else {
                    level3.setVisibility(View.GONE);
                    score3.setVisibility(View.GONE);
                }
            }

        }

        /**
         * A column is hidden when its work is null, so it takes no clicks and the stored work used
         * below is non-null. The user id comes from the application singleton at click time.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.column1: {
                    activity.startActivity(FeedDetailActivity.createWorkIntent(activity, leftWork.get_id(), leftWork, EvtaTiaApplication.getInstance().getUid(),leftWork.getType(), true));
                }
                break;
                case R.id.column2: {
                    activity.startActivity(FeedDetailActivity.createWorkIntent(activity, middleWork.get_id(), middleWork, EvtaTiaApplication.getInstance().getUid(),middleWork.getType(), true));
                }
                break;
                case R.id.column3: {
                    activity.startActivity(FeedDetailActivity.createWorkIntent(activity, rightWork.get_id(), rightWork, EvtaTiaApplication.getInstance().getUid(),rightWork.getType(), true));
                }
                break;
            }
        }
    }
}
