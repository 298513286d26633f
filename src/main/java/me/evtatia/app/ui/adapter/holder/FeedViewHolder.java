/*
 * Shows one feed row with up to two works, each drawn and handled by an inner FeedItemHolder. The
 * outer holder builds both item holders from the column1 and column2 views and shows them
 * according to the list size. Each item holder tags its views with the bound FeedSimpleInfo, and
 * tags the play button with a Bundle from buildArguments. onClick reads these tags back to request
 * a like toggle, pass the play action to the listener, or open the feed detail screen. The play
 * button's displayed child reflects the MusicPlayer state at bind time.
 */
package me.evtatia.app.ui.adapter.holder;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calmetro.evtatia.R;

import java.util.List;

import me.evtatia.app.favorite.ViewParams;
import me.evtatia.app.model.FeedSimpleInfo;
import me.evtatia.app.net.Api;
import me.evtatia.app.service.MusicPlayer;
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.utils.SimpleTaskCallbackImp;
import me.evtatia.app.widget.AsyncImageView;

public class FeedViewHolder extends RecyclerView.ViewHolder {
    View indicator;
    FeedItemHolder column1;
    FeedItemHolder column2;

    /**
     * Callback for item actions; the play button passes the adapter as the data source, together
     * with the clicked view.
     */
    public static interface ItemActionListener<T> {
        void onAction(T dataSource, View v);
    }

    public FeedViewHolder(View itemView, BaseFragmentActivity activity, MusicPlayer playerService, ItemActionListener actionListener, Handler handler, RecyclerView.Adapter adapter) {
        super(itemView);
        indicator = itemView.findViewById(R.id.indicator);
        column1 = new FeedItemHolder(itemView.findViewById(R.id.column1), activity, playerService, actionListener, handler, adapter);
        column2 = new FeedItemHolder(itemView.findViewById(R.id.column2), activity, playerService, actionListener, handler, adapter);
    }

    /**
     * With one item, the second column is set INVISIBLE rather than GONE, so it still takes up its
     * space. Any other size, including 0 or more than 2, leaves both columns as they were after an
     * earlier bind.
     */
    public void bind(List<FeedSimpleInfo> twoItemInOneRow, boolean showIndicator) {
        indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        if (twoItemInOneRow.size() == 1) {
            column1.bindItem(twoItemInOneRow.get(0));
            column1.rootView.setVisibility(View.VISIBLE);
            column2.rootView.setVisibility(View.INVISIBLE);
        } else if (twoItemInOneRow.size() == 2) {
            column1.bindItem(twoItemInOneRow.get(0));
            column2.bindItem(twoItemInOneRow.get(1));
            column1.rootView.setVisibility(View.VISIBLE);
            column2.rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Packs the fields needed for playback and for the detail launch into a Bundle. "src" holds
     * the media Uri, or null when the media string is empty; bindItem compares that value against
     * the player's current source.
     */
    public static Bundle buildArguments(FeedSimpleInfo dataSource) {
        Bundle args = new Bundle();
        args.putParcelable("src", TextUtils.isEmpty(dataSource.getMedia()) ? null : Uri.parse(dataSource.getMedia()));
        args.putString("id", dataSource.getId());
        args.putLong("uid", dataSource.getUid());
        args.putString("cover", dataSource.getWorks_thumb());
        args.putString("name", dataSource.getWorks_name());
        args.putString("author", dataSource.getNickname());
        args.putString("plevel", dataSource.getWorks_level());
        // The like count is stored as text, so 12 becomes "12".
        args.putString("praise", String.valueOf(dataSource.getLikes_count()));
        args.putInt("media_type", dataSource.getMedia_type());
        args.putInt("workType", dataSource.getType());
        return args;
    }


    /**
     * Inner class with one instance per column; each instance handles clicks on its own root, play
     * button and praise view.
     */
    class FeedItemHolder implements View.OnClickListener {
        View rootView;
        BaseFragmentActivity activity;
        MusicPlayer playerService;
        ItemActionListener actionListener;
        Handler handler;
        RecyclerView.Adapter adapter;
        AsyncImageView coverView;
        TextView scoreView;
        TextView descView;
        TextView praiseView;
        TextView titleView;
        TextView authorView;
        ViewAnimator playButton;

        public FeedItemHolder(View rootView, BaseFragmentActivity activity,
                              MusicPlayer playerService, ItemActionListener actionListener, Handler handler, RecyclerView.Adapter adapter) {
            this.rootView = rootView;
            this.activity = activity;
            this.playerService = playerService;
            this.actionListener = actionListener;
            this.handler = handler;
            this.adapter = adapter;
            coverView = (AsyncImageView) this.rootView.findViewById(R.id.cover);
            scoreView = (TextView) this.rootView.findViewById(R.id.score);
            descView = (TextView) this.rootView.findViewById(R.id.desc);
            praiseView = (TextView) this.rootView.findViewById(R.id.parise);
            titleView = (TextView) this.rootView.findViewById(R.id.title);
            authorView = (TextView) this.rootView.findViewById(R.id.author);
            playButton = (ViewAnimator) this.rootView.findViewById(R.id.play);

            // Listeners are set once here; what each click acts on is decided by the tags that
            // bindItem writes.
            playButton.setOnClickListener(this);
            praiseView.setOnClickListener(this);
            this.rootView.setOnClickListener(this);
        }


        public void bindItem(FeedSimpleInfo dataSource) {
            // A null item leaves every view as it was after the previous bind.
            if (dataSource != null) {
                String cover;
                // The first picture is preferred as the cover, with the works thumbnail as
                // fallback; for pics ["a","b"] the cover is "a".
                if (ListUtils.isEmpty(dataSource.getPics())) {
                    cover = dataSource.getWorks_thumb();
                } else {
                    cover = dataSource.getPics().get(0);
                }

                playButton.setVisibility(TextUtils.isEmpty(dataSource.getMedia()) ? View.GONE : View.VISIBLE);
                coverView.load(cover, dataSource.getType() > 0 ? R.drawable.evtatia_placeholder : R.drawable.evtatia_placeholder);
                // onClick reads these tags, so they are rewritten on every bind because holders
                // are reused for other items.
                rootView.setTag(dataSource);
                coverView.setTag(dataSource);
                //类型为4时不展示等级
                scoreView.setText(dataSource.getType() == 4 ? "" : dataSource.getWorks_level());
                praiseView.setText(String.valueOf(dataSource.getLikes_count()));
                praiseView.setTag(dataSource);
                praiseView.setSelected(dataSource.isHas_liked());
                // Type 5 items show a fixed title text instead of the work name.
                titleView.setText(dataSource.getType() == 5 ? "图文动态" : dataSource.getWorks_name());
                authorView.setText(dataSource.getNickname());
                coverView.setVisibility(TextUtils.isEmpty(cover) ? View.INVISIBLE : View.VISIBLE);
                // The content text shows only for type 5 items with at most one entry in both pics
                // and pics_raw; a type 5 item with two pics hides it.
                descView.setVisibility((dataSource.getType() == 5 &&
                        (ListUtils.isEmpty(dataSource.getPics()) || dataSource.getPics().size() <= 1)
                        && (ListUtils.isEmpty(dataSource.getPics_raw()) || dataSource.getPics_raw().size() <= 1))
                        ? View.VISIBLE : View.GONE);
                descView.setText(dataSource.getContent());
                Bundle buildArguments = buildArguments(dataSource);
                playButton.setTag(buildArguments);
                Uri uri = buildArguments.getParcelable("src");
                // A positive media_type always shows child 2. Otherwise child 1 shows while the
                // player is preparing this item's source, and child 0 shows in every other case.
                if (dataSource.getMedia_type() > 0) {
                    playButton.setDisplayedChild(2);
                } else if (playerService != null && playerService.isSourceUri(uri)) {
                    if (playerService.isPreparing()) {
                        playButton.setDisplayedChild(1);
                    } else {
                        playButton.setDisplayedChild(0);
                        // The icon is selected only when this item's source is the one loaded and
                        // the player is playing.
                        playButton.getCurrentView().setSelected(playerService.isPlaying());
                    }
                } else {
                    playButton.setDisplayedChild(0);
                    // Cleared explicitly so a reused view does not keep another item's playing
                    // state.
                    playButton.getCurrentView().setSelected(false);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // All three views share this listener, so the clicked view is compared against this
            // column's own views.
            if (v.equals(praiseView)) {
                // Ignores clicks that come before any item has been bound.
                if (!(praiseView.getTag() instanceof FeedSimpleInfo)) return;
                if (!activity.checkLoginAndRedirect()) {
                    return;
                }
                // Login is checked before network; if either check returns false, the click ends
                // there.
                if (!activity.checkNetwork(true)) {
                    return;
                }
                FeedSimpleInfo feed = (FeedSimpleInfo) praiseView.getTag();
                // Requests the opposite of the current like state and hands the handler a
                // ViewParams holding the clicked view and the feed; the feed's own like flag is
                // not changed here.
                boolean nextParised = !feed.isHas_liked();
                Api.getInstance().requestPariseOpus(nextParised
                        , feed.getId(), new SimpleTaskCallbackImp(handler, 0, 0, ViewParams.create(activity, v, null, null, null, feed)));
            } else if (v.equals(playButton)) {
                if (v.getTag() != null && v.getTag() instanceof Bundle) {
                    Bundle buildArguments = (Bundle) v.getTag();
                    // A media_type below 1 passes the click to the action listener along with the
                    // adapter. Otherwise the detail screen opens using values read from the
                    // Bundle, not from the feed tag.
                    if (buildArguments.getInt("media_type") < 1) {
                        if (actionListener != null) {
                            actionListener.onAction(adapter, v);
                        }
                    } else {
                        activity.startActivity(FeedDetailActivity
                                .createIntent(activity, buildArguments.getString("id"), null, buildArguments.getLong("uid")
                                        , buildArguments.getInt("workType")).putExtra("workname", buildArguments.getString("name")));
                    }
                }
            } else if (v.equals(rootView)) {
                // Opens the detail screen with the item's id, uid and type, plus the work name in
                // the "workname" extra.
                if (rootView.getTag() != null && rootView.getTag() instanceof FeedSimpleInfo) {
                    FeedSimpleInfo feedSimpleInfo = (FeedSimpleInfo) rootView.getTag();
                    //启动feed详情
                    activity.startActivity(FeedDetailActivity
                            .createIntent(activity, feedSimpleInfo.getId(), null, feedSimpleInfo.getUid(), feedSimpleInfo.getType()).putExtra("workname", feedSimpleInfo.getWorks_name()));
                }
            }
        }
    }
}
