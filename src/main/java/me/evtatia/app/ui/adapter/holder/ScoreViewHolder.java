/*
 * Shows one score entry in a list row, optionally inside a SwipeLayout with a delete action. bind
 * writes the entry's name, popularity, cover, singer, category labels and difficulty into the row,
 * tags views with the entry or this holder, and keeps the entry in item. onClick either opens the
 * detail screen for the entry or, from the options button, asks the server to add it. When that
 * request succeeds, the entry is added to DataRepository, a ScoreOfMineChangeEvent is posted and
 * the adapter is refreshed. Label codes become names and colors through Classis, and label views
 * for unknown codes are hidden.
 */
package me.evtatia.app.ui.adapter.holder;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.ScoreOfMineChangeEvent;
import me.evtatia.app.favorite.DataRepository;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.Classis;
import me.evtatia.app.model.ScoreListItem;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.DetailsActivity;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.AsyncImageView;

public class ScoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View deleteView;
    public View songView;
    public AsyncImageView coverView;
    public TextView titleView;
    public TextView singerView;
    public TextView label3View;
    public View labelsContainer;
    public TextView[] label4Views;
    public TextView diffInfoView;
    public RatingBar diffRating;
    public TextView trackInfoView;
    public TextView popularityView;
    public ImageView optionsView;
    public BaseFragmentActivity activity;
    public SwipeLayout swipeLayout;
    public ScoreListItem item;
    public RecyclerView.Adapter adapter;

    public ScoreViewHolder(BaseFragmentActivity activity, int layout, ViewGroup parent, RecyclerView.Adapter adapter) {
        super(LayoutInflater.from(activity).inflate(layout, parent, false));
        // swipeLayout stays null when the inflated root is not a SwipeLayout.
        if (itemView instanceof SwipeLayout) {
            this.swipeLayout = (SwipeLayout) itemView;
        }
        this.adapter = adapter;
        this.activity = activity;
        this.deleteView = itemView.findViewById(R.id.swipe_delete);
        this.songView = itemView.findViewById(R.id.item_song);
        this.coverView = (AsyncImageView) itemView.findViewById(R.id.cover);
        this.titleView = (TextView) itemView.findViewById(R.id.title);
        this.singerView = (TextView) itemView.findViewById(R.id.singer);
        this.label3View = (TextView) itemView.findViewById(R.id.label3);
        this.labelsContainer = itemView.findViewById(R.id.labels);
        this.label4Views = new TextView[4];
        for (int i = 0; i < label4Views.length; i++) {
            // Ids are looked up by name, so index 2 resolves "label42".
            label4Views[i] = (TextView) itemView.findViewById(this.activity.getResources().getIdentifier("label4" + i, "id", this.activity.getPackageName()));
        }
        this.diffInfoView = (TextView) itemView.findViewById(R.id.diff_infor);
        this.diffRating = (RatingBar) itemView.findViewById(R.id.diff);
        this.trackInfoView = (TextView) itemView.findViewById(R.id.track_infor);
        this.popularityView = (TextView) itemView.findViewById(R.id.popularity);
        this.optionsView = (ImageView) itemView.findViewById(R.id.options);
    }

    public void bind(final ScoreListItem data, boolean showLabels, boolean showDiff, boolean showOptions, boolean showPopularity, View.OnClickListener deleteClickListener) {
        this.item = data;
        // The delete view may be absent from the layout. It is tagged with the holder rather than
        // the entry, so the shared delete listener can reach both item and the holder's position.
        if (deleteView != null) {
            deleteView.setTag(this);
            deleteView.setOnClickListener(deleteClickListener);
        }

        titleView.setText(data.getName());
        popularityView.setText("人气:" + data.getHot());
        popularityView.setVisibility(showPopularity ? View.VISIBLE : View.GONE);
        coverView.load(data.getThumb(), R.drawable.default_120x120);
        // Reset first because holders are reused; shown again only for type 1 entries that have a
        // singer.
        singerView.setVisibility(View.GONE);
        if (data.getType() == 1 && !TextUtils.isEmpty(data.getSinger())) {
            singerView.setText(data.getSinger());
            singerView.setVisibility(View.VISIBLE);
        }
        //======显示标签========
        labelsContainer.setVisibility(View.GONE);
        if (showLabels) {
            // Only a label3 code that is non-empty and known to Classis makes the labels container
            // visible. The label4 views below are updated but never change the container's
            // visibility.
            if (TextUtils.isEmpty(data.getLabel3()) || Classis.getClassis(data.getLabel3()) == null) {
                label3View.setVisibility(View.GONE);
            } else {
                labelsContainer.setVisibility(View.VISIBLE);
                label3View.setVisibility(View.VISIBLE);
                Classis classis = Classis.getClassis(data.getLabel3());
                label3View.setText(classis.getName());
                label3View.setTextColor(classis.getColorResId());
            }

            // label4 is a comma-separated list and at most its first four codes are used. For
            // "a,b", slots 0 and 1 are filled and slots 2 and 3 stay null, so those views are
            // hidden.
            String[] texts;
            if (TextUtils.isEmpty(data.getLabel4()))
                texts = new String[0];
            else
                texts = data.getLabel4().split(",");
            String[] arrays = new String[4];
            if (texts.length > 0)
                System.arraycopy(texts, 0, arrays, 0, Math.min(arrays.length, texts.length));

            for (int i = 0; i < label4Views.length; i++) {
                if (TextUtils.isEmpty(arrays[i]) || Classis.getClassis(arrays[i]) == null) {
                    label4Views[i].setVisibility(View.GONE);
                } else {
                    label4Views[i].setVisibility(View.VISIBLE);
                    Classis classis = Classis.getClassis(arrays[i]);
                    label4Views[i].setText(classis.getName());
                    label4Views[i].setTextColor(classis.getColorResId());
                }
            }
        }
        //===========显示难度========
        diffInfoView.setVisibility(View.GONE);
        diffRating.setVisibility(View.GONE);
        // Difficulty shows only when requested and label2 is a known code; the rating has a max of
        // 3 and its progress comes from Classis.getDiff.
        if (showDiff && !TextUtils.isEmpty(data.getLabel2()) && Classis.getClassis(data.getLabel2()) != null) {
            diffRating.setMax(3);
            diffRating.setProgress(Classis.getDiff(data.getLabel2()));
            diffRating.setVisibility(View.VISIBLE);
            diffInfoView.setVisibility(View.VISIBLE);
        }
        // Track info is always hidden here, and its text is reset.
        trackInfoView.setVisibility(View.GONE);
        trackInfoView.setText("轨道:");
        itemView.setTag(data);
        if (showOptions) {
            // The icon is selected when the entry is a favorite or already in the local score
            // list. With options off, it is forced to selected and this bind sets no listener on
            // it.
            optionsView.setSelected(data.is_favor() || DataRepository.getInstance().getScores().contains(data));
            optionsView.setTag(data);
            optionsView.setOnClickListener(this);
        } else {
            optionsView.setSelected(true);
        }

        songView.setTag(data);
        songView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both views share this listener and are told apart by id; item is the entry from the most
        // recent bind.
        switch (v.getId()) {
            case R.id.options: {
                // Network is checked before login; if either check fails, the click ends.
                if (!activity.checkNetwork(true))
                    return;
                if (!activity.checkLoginAndRedirect())
                    return;
                // A selected icon means the entry is already added, so clicking it does nothing.
                if (!v.isSelected()) {
                    //添加到曲谱
                    Api.getInstance().requestAddScore(item.getMid(),
                            MessageObj.obtain(new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    // The response is acted on only when arg1 and what are both 1
                                    // and the parsed result is 1; in every other case nothing
                                    // changes.
                                    if (msg.arg1 == 1 && msg.what == 1) {
                                        Type rstType = new TypeToken<APIData>() {
                                        }.getType();
                                        APIData data = (APIData) Api.isHttpResponseSuccess(rstType, msg);
                                        if (data != null && data.result == 1) {
                                            // The entry goes to the front of the local list and
                                            // the whole adapter is redrawn, which runs bind again
                                            // and so selects the options icon.
                                            DataRepository.getInstance().getScores().addFirst(item);
                                            EvtaTiaApplication.getEventBus().post(new ScoreOfMineChangeEvent(item.getMid(), true));
                                            item.setIs_favor(true);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }, 1, 0));
                }
                break;
            }
            case R.id.item_song: {
                Intent intent = DetailsActivity.createIntent(activity
                        , item.getMid(), item.getType() == 0);
                // Started with request code 1021, so the activity receives the result under that
                // code; an entry of type 0 passes true.
                activity.startActivityForResult(intent, 1021);
                break;
            }
        }
    }


}
