/*
 * Holds the views of one favourite-album row and fills them in bind with fixed Chinese text and
 * the default album cover, whatever object is passed. The constructor inflates the row layout and
 * looks up each child view once, so bind only sets content. bind stores the bound object as the
 * tag of both the row and its swipe-delete view, so the delete listener supplied by the caller can
 * read the item back from the clicked view.
 */
package me.evtatia.app.ui.adapter.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.model.Album;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.widget.AsyncImageView;

public class AlbumFavoriteViewHolder extends RecyclerView.ViewHolder {


    public final View swipeDeleteView;
    public final View itemContainer;
    public final TextView titleText;
    public final TextView contentText;
    public final AsyncImageView coverImage;
    public final Activity activity;

    public AlbumFavoriteViewHolder(Activity activity, ViewGroup parent) {
        super(LayoutInflater.from(activity).inflate(R.layout.adapter_album_favorite, parent, false));

        this.activity = activity;
        swipeDeleteView = itemView.findViewById(R.id.swipe_delete);
        itemContainer = itemView.findViewById(R.id.item);
        titleText = (TextView) itemView.findViewById(R.id.title);
        contentText = (TextView) itemView.findViewById(R.id.content);
        coverImage = (AsyncImageView) itemView.findViewById(R.id.cover);

    }

    public void bind(final Object obj, View.OnClickListener deleteClickListener) {


        titleText.setText("怀旧精选集");
        //图片
        coverImage.load("",R.drawable.default_discovery_album);

        contentText.setVisibility(View.VISIBLE);

        contentText.setText("林小雨/十首");


        // The tag lets click handlers recover the bound item from the clicked view instead of from
        // a captured variable.
        itemContainer.setTag(obj);
        itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Album book = (Album) v.getTag();
                ToastUtil.showToast("跳转到哪？？？？");
            }
        });

        // The caller's listener receives this view and can fetch the item through getTag.
        swipeDeleteView.setTag(obj);
        swipeDeleteView.setOnClickListener(deleteClickListener);


    }
}
