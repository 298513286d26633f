/*
 * Builds a RecyclerView list for a mixed screen: rows of albums, then one row per score, then a
 * footer. setAlbums and addScores only fill the backing lists. clearItems then rebuilds the typed
 * item list from them and notifies, so it has to run after either setter before any change shows.
 * Each item carries view type 1 (a chunk of albums), 2 (one ScoreListItem) or 3 (footer).
 * onCreateViewHolder and onBindViewHolder switch on those same numbers, so all three places must
 * stay in step.
 */
package me.evtatia.app.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.ui.adapter.base.TypedListAdapter;
import me.evtatia.app.ui.adapter.base.TypedListAdapter.TypedItem;
import me.evtatia.app.ui.adapter.holder.AlbumGroupViewHolder;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.ui.adapter.holder.ScoreViewHolder;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.model.Album;
import me.evtatia.app.model.ScoreListItem;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.util.ListUtils;

public class MixedListAdapter extends TypedListAdapter{
    /**
     * Scores kept across addScores calls; clearItems turns each one into a type-2 row, in order.
     */
    protected final List<ScoreListItem> scoreItems = new ArrayList<>();
    protected final boolean withNumbers;
    protected final boolean withCover;
    protected final boolean withLabel;
    protected BaseFragmentActivity activity;
    protected LoadingDialog helper;
    /**
     * Passed to every album row's bind, along with that row's chunk of albums.
     */
    private final int columnCount;
    private String emptyText;

    private List<Album> albums = new ArrayList<>();

    public MixedListAdapter(BaseFragmentActivity activity, LoadingDialog helper, int columnCount, boolean withNumbers, boolean withCover, boolean withLabel){
        this.activity = activity;
        this.helper = helper;
        this.withNumbers = withNumbers;
        this.withCover = withCover;
        this.withLabel = withLabel;
        emptyText = activity.getString(R.string.has_nothing);
        this.columnCount = columnCount;
    }

    public void setEmptyText(String emptyText){
        this.emptyText = emptyText;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen; null just empties it. It does not notify.
     */
    public void setAlbums(List<Album> data) {
        albums.clear();
        if (data != null) {
            albums.addAll(data);
        }
    }

    /**
     * With clear true the list is replaced, otherwise data is appended; empty data adds nothing,
     * so clear true with empty data leaves no scores.
     */
    public void addScores(List<ScoreListItem> data, boolean clear) {
        if (clear) {
            scoreItems.clear();
        }
        if (!ListUtils.isEmpty(data)) {
            scoreItems.addAll(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // An unknown view type falls through the switch and returns null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new AlbumGroupViewHolder(activity, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_opus_album, viewGroup, false));
                break;
            case 2:
                holder = new ScoreViewHolder(activity, R.layout.adapter_song, viewGroup, this);
                break;
            case 3:
                // The footer holder is also kept in footerHolder, so it can be reached after
                // creation.
                holder = footerHolder = new FooterViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.z_footer_view, viewGroup, false), recyclerView, refreshListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                // A type-1 item holds the List of albums stored by clearItems, so this cast
                // matches what was put in.
                List<Album> value = (List<Album>) getItem(position);
                ((AlbumGroupViewHolder) viewHolder).bind(value, false, "class", columnCount);
                break;
            case 2:
                ((ScoreViewHolder) viewHolder).bind((ScoreListItem) getItem(position), withLabel, withCover, withNumbers, true, null);
                break;
            case 3:
                // The footer item has no data (null), so binding only refreshes the footer's
                // state.
                updateFooter();
                break;
        }
    }

    @Override
    public void clearItems() {
        items.clear();
        // albums are shown two per row
        int albumLenght = ListUtils.isEmpty(albums) ? 0 : (albums.size() + 1) / 2;
        // Album rows are added only when getLaunchCount() returns 0; otherwise the list holds just
        // the scores and the footer.
        if (albumLenght != 0 && EvtaTiaApplication.getLaunchCount() == 0){
            // With 5 albums, albumLenght is (5 + 1) / 2 = 3, giving the chunks [0,2), [2,4) and
            // [4,5).
            for (int i = 0; i < albumLenght; i++){
                // The last chunk is cut at the list size, so an odd count gives a one-album row.
                // Each row keeps its own copy of its chunk of albums.
                List<Album> value = new ArrayList<>(albums.subList(i * 2, Math.min((i + 1) * 2, albums.size())));
                items.add(TypedListAdapter.TypedItem.create(1, value));
            }
        }
        for (int i = 0; i < scoreItems.size(); i++){
            items.add(TypedListAdapter.TypedItem.create(2, scoreItems.get(i)));
        }
        // The footer is always the last item, even when there are no albums or scores.
        items.add(TypedItem.create(3, null));
        notifyDataSetChanged();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns 0 for every position.
        return 0;
    }
}
