/*
 * RecyclerView adapter that lists Q&A answer entries (QaModel) and picks a video, picture or text
 * row layout for each, adding one footer row once the finished flag is set. setData replaces or
 * appends entries and rebinds everything. Rows show the asking user, answerer, time and rating;
 * picture rows open a full-screen viewer, and tapping a row opens the detail page when the network
 * is connected. The footer, its refresh listener and the finished flag are fields of
 * BaseRefreshAdapter used here.
 */
package me.evtatia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.ui.adapter.base.BaseRefreshAdapter;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.TimeUtil;
import me.evtatia.app.model.QaModel;
import me.evtatia.app.ui.activity.FullScreenPictureActivity;
import me.evtatia.app.ui.activity.QaDetailActivity;
import me.evtatia.app.ui.adapter.FeedRecyclerAdapter;
import me.evtatia.app.ui.widget.CircleImageView;
import me.evtatia.app.ui.widget.wheel.NoScrollGirdView;
import me.evtatia.app.widget.refresh.OnRefreshListener;
import me.evtatia.app.EvtaTiaApplication;

public class QaAnswerAdapter extends BaseRefreshAdapter {
    private Context context;
    /**
     * Footer is type 0, which is also what getItemViewType returns for any position past the
     * entries.
     */
    private final static int ITEM_TYPE_FOOTER = 0;
    private final static int ITEM_TYPE_TEXT = 1;
    private final static int ITEM_TYPE_PICS = 2;
    private final static int ITEM_TYPE_VIDEO = 3;
    /**
     * Raw list; every element is cast to QaModel when bound, so it must hold only QaModel entries
     * or nulls.
     */
    private final List items = new ArrayList<>();

    public QaAnswerAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView);
        this.context = context;
    }

    /**
     * With replaceAll the old entries are cleared first; a null list then just empties the
     * adapter, and without replaceAll it changes nothing before the full rebind.
     */
    public void setData(List list, boolean replaceAll) {
        if (replaceAll) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rec = null;
        // getItemViewType only yields these four constants, so each case of it produces a holder.
        switch (viewType) {
            case ITEM_TYPE_FOOTER:
                FooterViewHolder footerViewHolder = new FooterViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.z_footer_view, parent, false),
                        recyclerView,
                        refreshListener
                );
                rec = footerViewHolder;
                // The newest footer holder is stored in the base class field so its state can be
                // reset later.
                footerHolder = footerViewHolder;
                break;
            case ITEM_TYPE_TEXT:
                rec = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.answer_item_text, parent, false));
                break;
            case ITEM_TYPE_PICS:
                rec = new PicsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.answer_item_pics, parent, false));
                break;
            case ITEM_TYPE_VIDEO:
                rec = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.answer_item_video, parent, false));
                break;
        }
        return rec;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The text, picture and video holders all extend QaViewHolder, so the shared header fields
        // are bound first; the container tag stores the position read back on click.
        if (holder instanceof QaViewHolder) {
            ((QaViewHolder) holder).container.setTag(position);
            final QaViewHolder qaHolder = (QaViewHolder) holder;
            final QaModel model = (QaModel) getItemAt(position);
            if (model != null) {
                // Without an asking user the avatar shows the default picture.
                ImageLoader.loadImageDefault(context, qaHolder.avatar, model.getQuser() != null ? model.getQuser().getAvatar() : null);
                // The answerer avatar is loaded only with an asking user present, while the
                // answerer name below reads getAuser without a check, so the answerer must be
                // non-null.
                if (model.getQuser() != null) {
                    ImageLoader.bindUserName(qaHolder.nickname, model.getQuser().getNickname(), model.getQuser().getSex(), model.getQuser().getVip_level());
                    ImageLoader.setVipLevel(qaHolder.vipIcon, model.getQuser().getVip_level());
                    ImageLoader.loadImageDefault(context, qaHolder.answerAvatar, model.getAuser().getAvatar());
                }
                String answer = DisplayUtils.formatNickname(model.getAuser().getNickname());
                ((QaViewHolder) holder).answerText.setText(answer);
                String timeText = TimeUtil.timeAgo(model.getTime());
                qaHolder.timeText.setText(timeText);
                // Rating is shown only for a positive point value; zero or less hides the bar.
                if (model.getPoint() > 0) {
                    qaHolder.ratingBar.setVisibility(View.VISIBLE);
                    qaHolder.ratingBar.setRating(model.getPoint());
                } else {

                    qaHolder.ratingBar.setVisibility(View.GONE);
                }
                // Picture and video holders extend TextViewHolder, so this content text is set for
                // all three row types.
                if (holder instanceof TextViewHolder) {
                    if (!TextUtils.isEmpty(model.getContent())) {
                        ((TextViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                        ((TextViewHolder) holder).contentText.setText(model.getContent());
                    } else {
                        ((TextViewHolder) holder).contentText.setVisibility(View.GONE);
                    }
                }
                if (holder instanceof PicsViewHolder) {
                    FeedRecyclerAdapter.PicAdapter adapter = new FeedRecyclerAdapter.PicAdapter(context, model.getPics());

                    // Four pictures are laid out two by two; any other count uses three columns.
                    if (model.getPics().size() == 4) {
                        ((PicsViewHolder) holder).picGrid.setNumColumns(2);
                    } else {
                        ((PicsViewHolder) holder).picGrid.setNumColumns(3);
                    }
                    ((PicsViewHolder) holder).picGrid.setOnTouchInvalidPositionListener(new NoScrollGirdView.OnTouchInvalidPositionListener() {
                        @Override
                        public boolean onTouchInvalidPosition(int motionEvent) {
                            // A touch outside any picture, e.g. position 3 with 3 pictures, is
                            // passed on as a container click and consumed by returning true.
                            if (motionEvent < 0 || model == null || ListUtils.isEmpty(model.getPics()) || motionEvent >= model.getPics().size()) {
                                ((PicsViewHolder) holder).container.performClick();
                                return true;
                            }
                            return false;
                        }
                    });
                    ((PicsViewHolder) holder).picGrid.setAdapter(adapter);
                    ((PicsViewHolder) holder).picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The viewer gets getPics_raw at the tapped index, while the grid
                            // shows getPics, so both lists are used by the same index.
                            context.startActivity(FullScreenPictureActivity.newImageListIntent(context, model.getPics_raw(), position));
                        }
                    });

                } else if (holder instanceof VideoViewHolder && !ListUtils.isEmpty(model.getPics_raw())) {
                    // The video row shows the first raw picture as its thumbnail.
                    ImageLoader.loadImageDefault(context, ((VideoViewHolder) holder).videoThumb, model.getPics_raw().get(0));
                }
            }
        } else if (holder instanceof FooterViewHolder) {
            // The footer is reset through the base class each time it is bound.
            resetFooter();
        }
    }

    @Override
    public int getItemCount() {
        // Entries plus one footer only when finished, e.g. 10 entries and finished give 11 rows,
        // and position 10 gets type 0.
        int count = 0;
        count += items.size();
        if (finished) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to the footer type for positions at or past the end of the entries.
        int type = 0;
        if (!ListUtils.isEmpty(items) && position < items.size()) {
            final QaModel model = (QaModel) getItemAt(position);
            if (model != null) {
                // Video takes priority over pictures, so an entry with both a video and pictures
                // gets a video row.
                if (!TextUtils.isEmpty(model.getVideo())) {
                    type = ITEM_TYPE_VIDEO;
                } else if (!ListUtils.isEmpty(model.getPics())) {
                    type = ITEM_TYPE_PICS;
                } else {
                    type = ITEM_TYPE_TEXT;
                }
            } else {
                // A null entry gets a text row, and onBindViewHolder then skips its binding.
                type = ITEM_TYPE_TEXT;
            }
        }
        return type;
    }

    /**
     * Returns null for an empty list or a position past the entries, such as the footer position.
     */
    private Object getItemAt(final int pos) {
        if (!ListUtils.isEmpty(items)) {
            if (pos < items.size()) {
                return items.get(pos);
            }
        }
        return null;
    }

    /**
     * Shared header views of every answer row; only the container reacts to clicks.
     */
    class QaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected CircleImageView avatar;
        protected TextView nickname;
        protected TextView timeText;
        protected TextView answerText;
        protected RatingBar ratingBar;
        protected RelativeLayout container;
        protected CircleImageView answerAvatar;
        protected ImageView vipIcon;

        public QaViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.avatarImageView);
            answerAvatar = (CircleImageView) itemView.findViewById(R.id.imv_answer);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            answerText = (TextView) itemView.findViewById(R.id.tv_answer);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rb_answer);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            vipIcon = (ImageView) itemView.findViewById(R.id.imv_vip);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The click opens details only for the container, with a network connection and an
            // Integer position tag, and the entry is looked up at click time.
            if (v.equals(container) && EvtaTiaApplication.getInstance().isNetworkConnected()) {
                if (v.getTag() instanceof Integer) {
                    if (getItemAt((Integer) v.getTag()) instanceof QaModel) {
                        final QaModel model = (QaModel) getItemAt((Integer) v.getTag());
                        if (model != null) {
                            // Passes the question id and the answerer's nickname, avatar and point
                            // to the detail screen; getAuser must be non-null here too.
                            context.startActivity(QaDetailActivity.newIntent(context, model.getQaid(), model.getAuser().getNickname(), model.getAuser().getAvatar(), model.getPoint()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the content text view to the shared header views.
     */
    class TextViewHolder extends QaViewHolder {
        protected TextView contentText;

        public TextViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }

    /**
     * Inherits the content text and adds the video thumbnail image.
     */
    class VideoViewHolder extends TextViewHolder {
        protected ImageView videoThumb;

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoThumb = (ImageView) itemView.findViewById(R.id.pic);
        }
    }

    /**
     * Inherits the content text and adds the picture grid.
     */
    class PicsViewHolder extends TextViewHolder {
        protected NoScrollGirdView picGrid;

        public PicsViewHolder(View itemView) {
            super(itemView);
            picGrid = (NoScrollGirdView) itemView.findViewById(R.id.pic_list);
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void setRefreshListener(OnRefreshListener refreshListener) {
        super.setRefreshListener(refreshListener);
    }

    /**
     * Only delegates to the base class; getItemCount reads the flag to decide on the footer row.
     */
    @Override
    public void setFinished(boolean finished) {
        super.setFinished(finished);
    }
}
