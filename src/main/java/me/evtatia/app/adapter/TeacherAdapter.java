/*
 * Supplies the rows of a RecyclerView list of teachers, with an optional header row built from
 * picHots in front and a footer row behind when the inherited finished flag is set.
 * getItemViewType and getItem both shift positions by one when the header exists, and
 * onCreateViewHolder and onBindViewHolder switch on the same numbers: 0 header, 1 teacher, 2
 * footer. Teacher rows show avatar, name, level icons, up to five tags, description and rating.
 * Each teacher row stores its position so a tap can look the teacher up again and open the profile
 * screen.
 */
package me.evtatia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.PicHot;
import me.evtatia.app.model.Teachers;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.ui.adapter.base.BaseRefreshAdapter;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.ui.adapter.holder.PicsHeaderViewHolder;
import me.evtatia.app.ui.widget.CircleImageView;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class TeacherAdapter extends BaseRefreshAdapter {
    /**
     * Serves as the Context for the header holder, image loading, colour lookup and starting the
     * profile screen.
     */
    private Activity activity;
    /**
     * Raw list behind the type 1 rows; onBindViewHolder casts each entry to Teachers, so only
     * Teachers objects may be added.
     */
    private final List items = new ArrayList<>();
    private List<PicHot> picHots;

    /**
     * Redraws every row, since adding or removing the header shifts all positions by one.
     */
    public void setPicHots(List<PicHot> picHots) {
        this.picHots = picHots;
        notifyDataSetChanged();
    }

    public TeacherAdapter(Activity activity, RecyclerView mRecyclerView) {
        super(mRecyclerView);
        this.activity = activity;
    }

    /**
     * With clear false the new entries are appended after the existing ones; a null list adds
     * nothing but still clears when asked and refreshes.
     */
    public void setItems(List items, boolean clear) {
        if (clear) {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new PicsHeaderViewHolder(activity);
                break;
            case 1:
                View teacherView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_list_item, parent, false);
                viewHolder = new TeacherViewHolder(teacherView);
                break;
            case 2:
                View mFooterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_footer_view, parent, false);
                footerHolder = new FooterViewHolder(mFooterView, recyclerView, refreshListener);
                viewHolder = footerHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TeacherViewHolder) {
            TeacherViewHolder viewHolder = (TeacherViewHolder) holder;
            // getItem removes the header offset itself, so the adapter position is passed
            // unchanged.
            Teachers teachers = (Teachers) getItem(position);
            if (teachers != null) {
                ImageLoader.loadImageDefault(activity, viewHolder.avatar, teachers.getAvatar());
                ImageLoader.bindUserName(viewHolder.nickname, teachers.getNickname(), teachers.getSex(), teachers.getVip_level());
                ImageLoader.setTeacherIcon(viewHolder.masterIcon, teachers.getTeacher_level());
                ImageLoader.setVipLevel(viewHolder.vipIcon, teachers.getVip_level());
                // Ask types are matched by value: 1 shows picIcon, 2 voiceIcon and 3 videoIcon.
                // Every icon gets an explicit visibility because recycled rows keep their previous
                // state.
                if (!ListUtils.isEmpty(teachers.getAsk_type())) {
                    viewHolder.picIcon.setVisibility(teachers.getAsk_type().contains(1) ? View.VISIBLE : View.GONE);
                    viewHolder.voiceIcon.setVisibility(teachers.getAsk_type().contains(2) ? View.VISIBLE : View.GONE);
                    viewHolder.videoIcon.setVisibility(teachers.getAsk_type().contains(3) ? View.VISIBLE : View.GONE);
                } else {
                    viewHolder.picIcon.setVisibility(View.GONE);
                    viewHolder.voiceIcon.setVisibility(View.GONE);
                    viewHolder.videoIcon.setVisibility(View.GONE);
                }
                // Fills the five tag views in order from tags_name. For example, with two names
                // tag0 and tag1 show their text unless it is blank, and tag2 to tag4 are hidden.
                for (int i = 0; i < viewHolder.tags.size(); i++) {
                    TextView tag = viewHolder.tags.get(i);
                    String tagName;
                    if (!ListUtils.isEmpty(teachers.getTags_name()) && i < teachers.getTags_name().size()) {
                        tagName = teachers.getTags_name().get(i);
                    } else {
                        tag.setVisibility(View.GONE);
                        continue;
                    }
                    if (!TextUtils.isEmpty(tagName)) {
                        tag.setVisibility(View.VISIBLE);
                        tag.setText(tagName);
                        tag.setTextColor(activity.getResources().getColor(R.color.rounded_text_bg_color_blue));
                        tag.setBackgroundResource(R.drawable.rounded_text_bg_0);
                    } else {
                        tag.setVisibility(View.GONE);
                    }
                }
                viewHolder.description.setText(teachers.getDesc());
                // A score of zero or less hides the rating bar.
                if (teachers.getAva_points() > 0) {
                    viewHolder.ratingBar.setRating((float) teachers.getAva_points());
                    viewHolder.ratingBar.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ratingBar.setVisibility(View.GONE);
                }
                // The click handler reads this position back and calls getItem again, so the tag
                // is refreshed on every bind.
                viewHolder.container.setTag(position);
            }
        } else if (holder instanceof PicsHeaderViewHolder) {
            ((PicsHeaderViewHolder) holder).setPics(picHots);
        } else if (holder instanceof FooterViewHolder) {
            resetFooter();
        }
    }

    @Override
    public int getItemCount() {
        // Counts items, plus one header when picHots has entries, plus one footer when finished is
        // set. For example, 3 teachers with a header and finished set give 5 rows.
        int count = 0;
        count = count + items.size();
        count = count + (ListUtils.isEmpty(picHots) ? 0 : 1);
        count = count + (finished ? 1 : 0);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int size = 0;
        size = size + items.size();
        if (!ListUtils.isEmpty(picHots) && position == 0) {
            return 0;
        } else if (position - (ListUtils.isEmpty(picHots) ? 0 : 1) < size) {
            return 1;
        }
        return 2;
    }

    /**
     * Returns the first PicHot for the header, the teacher with the header offset removed, or null
     * for the footer or any position past the list.
     */
    private Object getItem(int position) {
        if (!ListUtils.isEmpty(picHots) && position == 0) {
            return picHots.get(0);
        } else if (!ListUtils.isEmpty(items) && position - (ListUtils.isEmpty(picHots) ? 0 : 1) < items.size()) {
            return items.get(position - (ListUtils.isEmpty(picHots) ? 0 : 1));
        }
        return null;
    }

    /**
     * Holds one teacher_list_item layout; tags keeps the five tag views in display order so the
     * bind loop can index them, and only the container listens for clicks.
     */
    class TeacherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView avatar;
        private TextView nickname;
        private ImageView masterIcon;
        private ImageView vipIcon;
        private TextView tagLabel0, tagLabel1, tagLabel2;
        private TextView tag0, tag1, tag2, tag3, tag4;
        private List<TextView> tags;
        private TextView description;
        private RatingBar ratingBar;
        private TextView picIcon, voiceIcon, videoIcon;
        private RelativeLayout container;

        public TeacherViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.avatarImageView);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            tagLabel0 = (TextView) itemView.findViewById(R.id.tv_tag0);
            tagLabel1 = (TextView) itemView.findViewById(R.id.tv_tag1);
            tagLabel2 = (TextView) itemView.findViewById(R.id.tv_tag2);
            tag0 = (TextView) itemView.findViewById(R.id.tv_tag0);
            tag1 = (TextView) itemView.findViewById(R.id.tv_tag1);
            tag2 = (TextView) itemView.findViewById(R.id.tv_tag2);
            tag3 = (TextView) itemView.findViewById(R.id.tv_tag3);
            tag4 = (TextView) itemView.findViewById(R.id.tv_tag4);
            tags = new ArrayList<>();
            tags.add(tag0);
            tags.add(tag1);
            tags.add(tag2);
            tags.add(tag3);
            tags.add(tag4);
            description = (TextView) itemView.findViewById(R.id.tv_desc);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rb_test);
            masterIcon = (ImageView) itemView.findViewById(R.id.imv_master);
            picIcon = (TextView) itemView.findViewById(R.id.tv_pic);
            voiceIcon = (TextView) itemView.findViewById(R.id.tv_voice);
            videoIcon = (TextView) itemView.findViewById(R.id.tv_video);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            vipIcon = (ImageView) itemView.findViewById(R.id.imv_vip);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (DisplayUtils.checkAvailable((Context) activity)) {
                if (v.getId() == R.id.rl_container) {
                    if (v.getTag() instanceof Integer && getItem((Integer) v.getTag()) instanceof Teachers) {
                        Teachers teachers = (Teachers) getItem((Integer) v.getTag());
                        Intent intent = UserProfileActivity.createIntent(activity, teachers.getTuid(), teachers.getNickname(), teachers.getAvatar());
                        intent.putExtra("isTeacher", true);
                        activity.startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void setRefreshListener(OnRefreshListener mRefreshListener) {
        super.setRefreshListener(mRefreshListener);
    }

    /**
     * getItemCount reads the inherited finished flag, so the footer row appears or disappears with
     * it.
     */
    @Override
    public void setFinished(boolean finished) {
        super.setFinished(finished);
    }
}
