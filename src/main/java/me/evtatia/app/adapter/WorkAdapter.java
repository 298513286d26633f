/*
 * Lists works in a RecyclerView through the TypedListAdapter base. setWorks only collects WorkInfo
 * objects; clearItems then turns them into typed rows: a leading divider (type 2), one row per
 * work in sorted order (type 1), and a footer (type 3) when finished is set. onCreateViewHolder
 * and onBindViewHolder switch on those same type numbers. Work rows show name, cover, type label,
 * age and size, and a tap on a non-local work opens its detail screen.
 */
package me.evtatia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.Constants;
import me.evtatia.app.model.WorkInfo;
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.adapter.base.TypedListAdapter;
import me.evtatia.app.ui.adapter.holder.DividerViewHolder;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.TimeUtil;

public class WorkAdapter extends TypedListAdapter {

    /**
     * Source data kept apart from the inherited items rows; it only becomes rows when clearItems
     * runs.
     */
    private final List<WorkInfo> works = new ArrayList<WorkInfo>();
    private Context context;

    public WorkAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not notify the view; the rows change only after clearItems is called.
     */
    public void setWorks(List<WorkInfo> works, boolean clear) {
        if (clear) {
            this.works.clear();
        }
        if (works != null) {
            this.works.addAll(works);
        }
    }

    @Override
    public void clearItems() {
        List<WorkInfo> source = new ArrayList<WorkInfo>();
        source.addAll(works);
        Collections.sort(source);
        items.clear();
        items.add(TypedItem.create(2, DividerViewHolder.DividerStyle.DIVIDER_TP_8DP));
        if (source != null && !source.isEmpty()) {
            for (WorkInfo work : source) items.add(TypedItem.create(1, work));
        }
        if (finished) items.add(TypedItem.create(3, null));
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 2: {
                holder = new DividerViewHolder(parent);
                break;
            }
            case 1: {
                holder = new WorkViewHolder(context, parent);
                break;
            }
            case 3: {
                View mFooterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_footer_view, parent, false);
                footerHolder = new FooterViewHolder(mFooterView, recyclerView, refreshListener);
                holder = footerHolder;
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1: {
                WorkInfo work = (WorkInfo) getItem(position);
                WorkViewHolder viewHolder = (WorkViewHolder) holder;
                if (work != null) {
                    viewHolder.nameText.setText(work.getName());
                    // Local works (localType 1) load from a file path prefixed with
                    // Constants.FileScheme; all others go through the default loader.
                    if (work.getLocalType() == 1) {
                        ImageLoader.loadFileImage(context, viewHolder.coverImage, Constants.FileScheme + work.getImageUrl(), 0, 100);
                    } else {
                        ImageLoader.loadImageDefault(context, viewHolder.coverImage, work.getImageUrl());
                    }
                    // Type 4 works are labelled video when media_type is 1 and audio otherwise;
                    // all other types show their level text.
                    viewHolder.typeText.setText(work.getType() == 4 ? (work.getMedia_type() == 1 ? context.getString(R.string.video_works) : context.getString(R.string.audio_works)) : work.getLevel());
                    viewHolder.timeText.setText(TimeUtil.timeAgo((long) work.getTime()));
                    viewHolder.sizeText.setText(Formatter.formatFileSize(context, work.getSize()));
                    // The click handler reads the work back from this tag rather than from a
                    // position.
                    viewHolder.contentView.setTag(work);
                    // Returning true consumes the long press, so it does not also deliver a click.
                    viewHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                }
                //绑定item view的侧滑状态
                SwipeLayout swipeLayout = (SwipeLayout) viewHolder.itemView.findViewById(getSwipeLayoutResourceId(position));
                // Swipe state is bound only when the row contains a SwipeLayout with the id from
                // getSwipeLayoutResourceId.
                if (null != swipeLayout) {
                    swipeManager.bindView(viewHolder.itemView, position);
                }
                break;
            }
            case 2:
                ((DividerViewHolder) holder).bind((DividerViewHolder.DividerStyle) getItem(position));
                break;
            case 3:
                break;
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    class WorkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        View contentView;
        ImageView coverImage;
        ImageView videoMark;
        ImageView audioMark;
        TextView nameText;
        TextView typeText;
        TextView timeText;
        TextView sizeText;
        ImageView uploadIcon;

        public WorkViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.works_list_item, parent, false));
            this.context = context;
            contentView = itemView.findViewById(R.id.content);
            coverImage = (ImageView) itemView.findViewById(R.id.cover);
            videoMark = (ImageView) itemView.findViewById(R.id.cover_mark_vedio);
            audioMark = (ImageView) itemView.findViewById(R.id.cover_mark_audio);
            nameText = (TextView) itemView.findViewById(R.id.name);
            typeText = (TextView) itemView.findViewById(R.id.title1);
            timeText = (TextView) itemView.findViewById(R.id.title2);
            sizeText = (TextView) itemView.findViewById(R.id.title3);
            uploadIcon = (ImageView) itemView.findViewById(R.id.imv_upload);
            contentView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only contentView opens the detail screen, and only for works whose localType is not
            // 1. The intent gets the work's id, the object itself, the current uid from the
            // application, its type and true.
            WorkInfo workInfo = (WorkInfo) v.getTag();
            if (v.equals(contentView) && workInfo != null && workInfo.getLocalType() != 1) {
                context.startActivity(FeedDetailActivity.createWorkIntent(context, workInfo.get_id(), workInfo, EvtaTiaApplication.getInstance().getUid(), workInfo.getType(), true));
            }
        }
    }
}
