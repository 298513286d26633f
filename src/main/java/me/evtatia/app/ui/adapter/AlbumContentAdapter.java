/*
 * Flattens an Album into one RecyclerView list in which each AlbumData adds its title String
 * followed by its AlbumItems, so each row's class decides its view type. setAlbum rebuilds that
 * list and redraws it. onCreateViewHolder and onBindViewHolder pick the title or item layout from
 * that class. ItemHolder remembers the item it last bound, so its click handler acts on the row
 * now on screen. Clicks start screens through the hosting activity, which also receives any
 * activity result.
 */
package me.evtatia.app.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.Album;
import me.evtatia.app.model.AlbumData;
import me.evtatia.app.model.AlbumItem;
import me.evtatia.app.ui.activity.BaseFragmentActivity;
import me.evtatia.app.ui.activity.DetailsActivity;
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.activity.WebPageActivity;
import me.evtatia.app.ui.dialog.OpenLockDialog;
import me.evtatia.app.widget.AsyncImageView;

/**
 * The contents of an album (AlbumActivity): each block's title, then its items. A locked item
 * shows the lock dialog; an unlocked one opens as its id_type says (-1 web page, 0 course, 1 song,
 * 2-5 feed). Courses and songs open for result 512, so the album reloads after playing.
 */
public class AlbumContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final BaseFragmentActivity activity;
    /**
     * Mixed rows in album order: String titles and AlbumItem entries. getItemViewType tells them
     * apart only by class.
     */
    private final List<Object> rows = new ArrayList<>();

    public AlbumContentAdapter(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public void setAlbum(Album album) {
        rows.clear();
        // A null album or null data list leaves the list empty. A block whose item list is null
        // still adds its title row; e.g. blocks with 3 items and with null items give title, 3
        // items, title = 5 rows.
        if (album != null && album.getDatas() != null) {
            for (AlbumData data : album.getDatas()) {
                rows.add(data.getTitle());
                if (data.getItems() != null) rows.addAll(data.getItems());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for an item row, 0 for every other row (the titles). onCreateViewHolder and
        // onBindViewHolder rely on this same split.
        return rows.get(position) instanceof AlbumItem ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 1 ? R.layout.adapter_album_content_item
                : R.layout.adapter_album_part_title, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass for title rows.
        // They need no fields because binding looks up the TextView each time.
        return viewType == 1 ? new ItemHolder(view) : new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bind((AlbumItem) rows.get(position));
        } else {
            ((TextView) holder.itemView.findViewById(R.id.part_title)).setText((String) rows.get(position));
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AsyncImageView icon;
        TextView title;
        TextView author;
        ImageView locked;
        /**
         * Holders are recycled, so onClick must act on this last-bound item rather than on the
         * item the holder was created for.
         */
        AlbumItem item;

        ItemHolder(View view) {
            super(view);
            icon = (AsyncImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            author = (TextView) view.findViewById(R.id.author);
            locked = (ImageView) view.findViewById(R.id.img_locked);
            view.setOnClickListener(this);
        }

        void bind(AlbumItem item) {
            this.item = item;
            icon.load(item.getPic(), R.drawable.album_default);
            title.setText(item.getName());
            author.setText(item.getAuthor());
            // Visibility is set both ways on every bind, because a recycled holder may still show
            // the lock of its previous item.
            locked.setVisibility(item.is_unlocked() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // A locked item never opens anything, and an id_type outside -1 to 5 does nothing.
            if (!item.is_unlocked()) {
                new OpenLockDialog(activity).show();
            } else if (item.getId_type() == -1) {
                activity.startActivity(WebPageActivity.buildShareIntent(activity, item.getId(), item.getName(), false));
            } else if (item.getId_type() == 0 || item.getId_type() == 1) {
                // The flag is true for a course (id_type 0) and false for a song (1). The request
                // goes through the activity, so its onActivityResult receives request code 512.
                activity.startActivityForResult(DetailsActivity.createIntent(activity, item.getId(), item.getId_type() == 0), 512);
            } else if (item.getId_type() >= 2 && item.getId_type() <= 5) {
                // Types 2 to 5 pass their id_type on, along with the uid from the application
                // instance and null as the third argument.
                activity.startActivity(FeedDetailActivity.createIntent(activity, item.getId(), null,
                        EvtaTiaApplication.getInstance().getUid(), item.getId_type()));
            }
        }
    }
}
