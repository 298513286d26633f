/*
 * Turns an Album into a flat list of RecyclerView rows: a header row, then for each data group a
 * title row followed by one row per item. A single group gets its item rows with no title row.
 * setAlbum builds the ListRow list once, getItemViewType and onCreateViewHolder pick a holder from
 * the row's viewType, and onBindViewHolder uses the row's groupIndex and itemIndex to look the
 * data up again in the stored album. Clicking an item row opens a screen for its id_type, shows
 * the unlock dialog, or runs checkUpdate. Some of the screen opens also call requestPastAlbum,
 * which posts a GameEvent on success.
 */
package me.evtatia.app.ui.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.GameEvent;
import me.evtatia.app.model.Album;
import me.evtatia.app.model.AlbumData;
import me.evtatia.app.model.AlbumItem;
import me.evtatia.app.model.Classis;
import me.evtatia.app.model.Start;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.dialog.OpenLockDialog;
import me.evtatia.app.ui.dialog.UpdateAppDialog;
import me.evtatia.app.ui.activity.DetailsActivity;
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.activity.WebPageActivity;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.widget.RoundStrockTextView;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.LocationHelper;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.AsyncImageView;
import me.evtatia.app.widget.tsbuilder.GaussianBlurBuilder;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseFragmentActivity activity;
    /**
     * Created once in the constructor and reused for every locked item that is clicked.
     */
    private OpenLockDialog unlockDialog;
    /**
     * Holds one entry per adapter position, in display order; setAlbum guards its rebuild with
     * this list's own monitor.
     */
    private List<ListRow> rows = new ArrayList<>();
    /**
     * Kept next to rows so binding can turn groupIndex and itemIndex back into AlbumData and
     * AlbumItem objects; rows and album are always replaced by the same setAlbum call.
     */
    private Album album;

    public AlbumAdapter(BaseFragmentActivity activity) {
        this.activity = activity;
        unlockDialog = new OpenLockDialog(activity);
    }

    /**
     * Rebuilds rows from scratch but does not notify the RecyclerView, so the caller has to
     * trigger a refresh afterwards; a null album leaves zero rows.
     */
    public void setAlbum(Album album) {
        synchronized (rows) {
            rows.clear();
            if (album != null) {
                // pos counts adapter positions and ends equal to rows.size(); for example, groups
                // of 2 and 3 items give header 0, title 1, items 2-3, title 4, items 5-7, eight
                // rows in all.
                int pos = 0;
                // The header row is added at position 0 for any non-null album, even one with no
                // groups.
                ListRow albumRow = new ListRow();
                albumRow.viewType = 0;
                albumRow.position = pos++;
                rows.add(albumRow);
                // With one group of 3 items this yields header, item, item, item at positions 0-3,
                // all with groupIndex 0 and no title row.
                if (album.getDatas() != null && album.getDatas().size() == 1) {
                    // 若只有一个块，则特殊处理
                    for (int j = 0; j < album.getDatas().get(0).getItems().size(); ++j) {
                        ListRow listRow = new ListRow();
                        listRow.viewType = 2;
                        listRow.position = pos++;
                        listRow.groupIndex = 0;
                        listRow.itemIndex = j;
                        rows.add(listRow);
                    }
                } else {
                    // The null check sits in the loop condition, so a null or empty group list
                    // leaves only the header row.
                    for (int i = 0; album.getDatas() != null && album.getDatas().size() > i; ++i) {
                        ListRow titleRow = new ListRow();
                        titleRow.viewType = 1;
                        titleRow.position = pos++;
                        titleRow.groupIndex = i;
                        rows.add(titleRow);
                        // Each group's item list has to be non-null here, as size() is called on
                        // it directly.
                        for (int j = 0; j < album.getDatas().get(i).getItems().size(); ++j) {
                            ListRow listRow = new ListRow();
                            listRow.viewType = 2;
                            listRow.position = pos++;
                            listRow.groupIndex = i;
                            listRow.itemIndex = j;
                            rows.add(listRow);
                        }
                    }
                }
            }
            // Assigned after rows is rebuilt and inside the same lock, so the two change together.
            this.album = album;
        }
    }

    /**
     * Sends the item id and the album aid to the server; when the reply message has what == 1, a
     * GameEvent(true) is posted on the application event bus, and any other result is ignored.
     */
    private void requestPastAlbum(String itemId, String aid) {
        Api.getInstance().requestAlbumPast(itemId, aid, MessageObj.obtain(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    EvtaTiaApplication.getEventBus().post(new GameEvent(true));
                }
            }
        }, 0, 0));
    }

    /**
     * Calls the start endpoint with type "1" and the last known location, then reads the version
     * map of the Start reply. If "up" is above 0, an UpdateAppDialog shows the "url" and "desc"
     * entries. If "up" is 0 or less, a no-update toast appears. A missing reply, map or key shows
     * a retry toast.
     */
    private void checkUpdate() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Start data = Api.isHttpResponseSuccess(activity, Start.class, msg);
                if (data != null && data.getVersion() != null && data.getVersion().containsKey("up")) {
                    // The value under "up" is expected to be a Double, as the cast requires.
                    if ((Double) data.getVersion().get("up") > 0.0) {
                        new UpdateAppDialog(activity, (String) data.getVersion().get("url"), (String) data.getVersion().get("desc")).show();
                    } else {
                        EvtaTiaUtils.toast(activity, "暂无更新");
                    }
                } else {
                    EvtaTiaUtils.toast(activity, "无法获取版本信息,请重试");
                }
            }
        };
        // Without a last location, coordinates 0, 0 and a null address are sent instead.
        BDLocation location = LocationHelper.getInstance(EvtaTiaApplication.getInstance()).getLastLocation();
        if (location != null) {
            // The address string is passed only when the BDLocation carries an Address object.
            Api.getInstance().start("1", location.getLatitude(), location.getLongitude(), location.getAddress() != null ? location.getAddress().address : null, false, MessageObj.obtain(handler, true));
        } else {
            Api.getInstance().start("1", 0, 0, null, false, MessageObj.obtain(handler, true));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no rows, -1 is returned, and onCreateViewHolder maps it to the header holder
        // through its default branch.
        if (rows.size() > 0) {
            return rows.get(position).viewType;
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1 is a group title and 2 is an item; every other value, including 0 and -1, gets the
        // header holder.
        switch (viewType) {
            case 1:
                return new PartTitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_album_part_title, parent, false));
            case 2:
                return new AlbumItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_album_content_item, parent, false));
            default:
                return new AlbumHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_album_title, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Cleared before every bind so a recycled view starts without a listener; only
        // AlbumItemHolder.bind sets one again.
        holder.itemView.setOnClickListener(null);
        if (album != null) {
            if (viewType == 0) {
                ((AlbumHeaderHolder) holder).bind(album);
            } else if (viewType == 1) {
                // groupIndex selects which AlbumData this title row names.
                AlbumData data = album.getDatas().get(rows.get(position).groupIndex);
                ((PartTitleHolder) holder).titleView.setText(data.getTitle());
            } else if (viewType == 2) {
                ListRow row = rows.get(position);
                // Both indices come from the same setAlbum call as album, so they stay in range as
                // long as the rows are not rebuilt from another album.
                AlbumItem item = album.getDatas().get(row.groupIndex).getItems().get(row.itemIndex);
                ((AlbumItemHolder) holder).bind(item);
            }
        }
    }

    /**
     * Holds the single title TextView of a group's title row.
     */
    private class PartTitleHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public PartTitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.part_title);
        }
    }

    /**
     * The header layout contains two alternative sections, typeZeroView and typeOneView, and bind
     * shows one of them according to the album's view_type.
     */
    private class AlbumHeaderHolder extends RecyclerView.ViewHolder {
        AsyncImageView backgroundImage;
        AsyncImageView coverImage;
        View typeZeroView;
        View typeOneView;
        TextView title;
        TextView info;
        TextView secondaryTitle;
        TextView secondaryInfo;

        public AlbumHeaderHolder(View itemView) {
            super(itemView);
            backgroundImage = (AsyncImageView) itemView.findViewById(R.id.aiv_album_bg);
            coverImage = (AsyncImageView) itemView.findViewById(R.id.aiv_album);
            title = (TextView) itemView.findViewById(R.id.title);
            info = (TextView) itemView.findViewById(R.id.tv_album_info);
            secondaryTitle = (TextView) itemView.findViewById(R.id.title2);
            secondaryInfo = (TextView) itemView.findViewById(R.id.tv_album_info2);
            typeZeroView = itemView.findViewById(R.id.view_type0);
            typeOneView = itemView.findViewById(R.id.view_type1);
        }

        /**
         * Name and description go into both sections because only one of them is visible at a
         * time.
         */
        public void bind(Album album) {
            title.setText(album.getName());
            info.setText(album.getDesc());
            secondaryTitle.setText(album.getName());
            secondaryInfo.setText(album.getDesc());
            DisplayMetrics dm = itemView.getResources().getDisplayMetrics();
            // The background spans the screen width and is 60% as tall, e.g. 1080 px wide gives
            // 648 px high.
            backgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, (int)(dm.widthPixels * 0.6f)));
            // view_type 0 gets a Gaussian-blurred background plus a separate cover image; any
            // other value gets an unblurred background and no cover load.
            if (album.getView_type() == 0) {
                typeOneView.setVisibility(View.GONE);
                typeZeroView.setVisibility(View.VISIBLE);
                backgroundImage.load(album.getPic(), R.drawable.album_default, new GaussianBlurBuilder());
                coverImage.load(album.getPic(), R.drawable.album_default);
            } else {
                typeOneView.setVisibility(View.VISIBLE);
                typeZeroView.setVisibility(View.GONE);
                backgroundImage.load(album.getPic(), R.drawable.album_default);
            }
        }
    }

    /**
     * Keeps the bound AlbumItem so onClick can act on the row it was last bound to.
     */
    private class AlbumItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AlbumItem item;
        AsyncImageView icon;
        TextView titleText;
        TextView authorText;
        FrameLayout labelLayout;
        RoundStrockTextView label;
        TextView descriptionText;
        LinearLayout inforLayout;
        TextView diffText;
        RatingBar diffBar;
        TextView popularText;
        TextView stateText;
        TextView levelText;
        TextView scoreText;
        ImageView lockedIcon;

        public AlbumItemHolder(View itemView) {
            super(itemView);
            icon = (AsyncImageView) itemView.findViewById(R.id.icon);
            titleText = (TextView) itemView.findViewById(R.id.title);
            authorText = (TextView) itemView.findViewById(R.id.author);
            labelLayout = (FrameLayout) itemView.findViewById(R.id.label_layout);
            label = (RoundStrockTextView) itemView.findViewById(R.id.label);
            descriptionText = (TextView) itemView.findViewById(R.id.txt_descrition);
            inforLayout = (LinearLayout) itemView.findViewById(R.id.infor_layout);
            diffText = (TextView) itemView.findViewById(R.id.txt_diff);
            diffBar = (RatingBar) itemView.findViewById(R.id.diff_bar);
            // Difficulty is drawn on a scale of three, so Classis.getDiff results are read against
            // a maximum of 3.
            diffBar.setMax(3);
            popularText = (TextView) itemView.findViewById(R.id.txt_popular);
            stateText = (TextView) itemView.findViewById(R.id.past_state);
            levelText = (TextView) itemView.findViewById(R.id.level);
            scoreText = (TextView) itemView.findViewById(R.id.score);
            lockedIcon = (ImageView) itemView.findViewById(R.id.img_locked);
        }

        /**
         * Every optional view is hidden first and only the subset for the item's id_type is shown
         * again, so a recycled holder carries nothing over from its previous item.
         */
        public void bind(AlbumItem item) {
            this.item = item;
            icon.load(item.getPic(), R.drawable.album_default);
            titleText.setText(item.getName());
            // The lock icon depends only on the unlocked flag, whatever the id_type.
            lockedIcon.setVisibility(item.is_unlocked() ? View.GONE : View.VISIBLE);
            authorText.setVisibility(View.GONE);
            labelLayout.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            inforLayout.setVisibility(View.GONE);
            diffText.setVisibility(View.GONE);
            diffBar.setVisibility(View.GONE);
            popularText.setVisibility(View.GONE);
            stateText.setVisibility(View.GONE);
            levelText.setVisibility(View.GONE);
            scoreText.setVisibility(View.GONE);
            // Types 0 and 1 show difficulty, popularity, level and score; 0 adds the class label
            // and 1 the author. Types 3 and 4 show author, popularity and pass state, 5 shows
            // author and description, and -1 shows description. Types 2, 6, 7 and 8 show only the
            // state. Any other value shows just the icon, title and lock.
            if (item.getId_type() == 0) {
                labelLayout.setVisibility(View.VISIBLE);
                inforLayout.setVisibility(View.VISIBLE);
                diffText.setVisibility(View.VISIBLE);
                diffBar.setVisibility(View.VISIBLE);
                popularText.setVisibility(View.VISIBLE);
                diffBar.setProgress(Classis.getDiff(item.getDiff()));
                Classis classis = Classis.getClassis(item.getLabel());
                // The label stays hidden when the item's label maps to no Classis.
                if (classis != null) {
                    label.setVisibility(View.VISIBLE);
                    label.setTextColor(classis.colorResId);
                    label.setText(classis.getName());
                }
                popularText.setText("人气：" + item.getHot());
                // Level and score text is always set, but it is visible only for unlocked items
                // with has_pass true.
                levelText.setVisibility(item.is_unlocked() && item.isHas_pass() ? View.VISIBLE : View.GONE);
                scoreText.setVisibility(item.is_unlocked() && item.isHas_pass() ? View.VISIBLE : View.GONE);
                scoreText.setText(item.getScore() + "分");
                levelText.setText(item.getLevel());
            } else if (item.getId_type() == 1) {
                authorText.setVisibility(View.VISIBLE);
                authorText.setText(item.getAuthor());
                inforLayout.setVisibility(View.VISIBLE);
                diffText.setVisibility(View.VISIBLE);
                diffBar.setVisibility(View.VISIBLE);
                diffBar.setProgress(Classis.getDiff(item.getDiff()));
                popularText.setVisibility(View.VISIBLE);
                popularText.setText("人气：" + item.getHot());
                levelText.setVisibility(item.is_unlocked() && item.isHas_pass() ? View.VISIBLE : View.GONE);
                scoreText.setVisibility(item.is_unlocked() && item.isHas_pass() ? View.VISIBLE : View.GONE);
                scoreText.setText(item.getScore() + "分");
                levelText.setText(item.getLevel());
            } else if (item.getId_type() == 3 || item.getId_type() == 4) {
                authorText.setVisibility(View.VISIBLE);
                popularText.setVisibility(View.VISIBLE);
                inforLayout.setVisibility(View.VISIBLE);
                authorText.setText(item.getAuthor());
                popularText.setText("人气：" + item.getHot());
                stateText.setVisibility(item.is_unlocked() && item.isHas_pass() ? View.VISIBLE : View.GONE);
            } else if (item.getId_type() == 5) {
                authorText.setVisibility(View.VISIBLE);
                authorText.setText(item.getAuthor());
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(item.getDesc());
                stateText.setVisibility(item.is_unlocked() && item.isHas_pass() ? View.VISIBLE : View.GONE);
            } else if (item.getId_type() == -1) {
                stateText.setVisibility(item.is_unlocked() && item.isHas_pass() ? View.VISIBLE : View.GONE);
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(item.getDesc());
            } else if (item.getId_type() == 2 || item.getId_type() == 6 || item.getId_type() == 7 || item.getId_type() == 8) {
                // These types decide the state view by a non-empty level rather than by has_pass.
                stateText.setVisibility(item.is_unlocked() && !TextUtils.isEmpty(item.getLevel()) ? View.VISIBLE : View.GONE);
            }
            // Set on every bind, since onBindViewHolder cleared the listener just before.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The else branch runs checkUpdate both when the album cannot be played and when
            // checkLoginAndRedirect returns false.
            if (item != null) {
                if (album.isCan_play() && activity.checkLoginAndRedirect()) {
                    // A locked item only shows the unlock dialog, whatever its id_type.
                    if (item.is_unlocked()) {
                        // Type -1 opens a web page for the item id and name. Types 0 and 1 open
                        // DetailsActivity with the flag true and false. Types 2 to 5 open
                        // FeedDetailActivity with the current uid and the type. -1 and 2 to 5 then
                        // call requestPastAlbum.
                        if (item.getId_type() == -1) {
                            v.getContext().startActivity(WebPageActivity.buildShareIntent(v.getContext(), item.getId(), item.getName(), false));
                            requestPastAlbum(item.getId(), album.getAid());
                        } else if (item.getId_type() == 0) {
                            if (activity.checkLoginAndRedirect()) {
                                activity.startActivity(DetailsActivity.createIntent(activity, item.getId(), true));
                            }
                        } else if (item.getId_type() == 1) {
                            if (activity.checkLoginAndRedirect()) {
                                activity.startActivity(DetailsActivity.createIntent(activity, item.getId(), false));
                            }
                        } else if (item.getId_type() == 2 || item.getId_type() == 3 || item.getId_type() == 4 || item.getId_type() == 5) {
                            if (activity.checkLoginAndRedirect()) {
                                v.getContext().startActivity(FeedDetailActivity.createIntent(v.getContext(), item.getId(), null, EvtaTiaApplication.getInstance().getUid(), item.getId_type()));
                                requestPastAlbum(item.getId(), album.getAid());
                            }
                        } else {
                            // Any id_type not matched above, such as 6, 7 or 8, leads to the
                            // version check instead of a screen.
                            checkUpdate();
                        }
                    } else {
                        unlockDialog.show();
                    }
                } else {
                    // 若不允许打开，则检查更新
                    checkUpdate();
                }
            }
        }
    }

    /**
     * viewType is 0 for the header, 1 for a group title and 2 for an item; groupIndex and
     * itemIndex are set only for types 1 and 2, and position equals the row's index in rows.
     */
    class ListRow {
        int viewType;
        int position;
        int groupIndex;
        int itemIndex;
    }
}
