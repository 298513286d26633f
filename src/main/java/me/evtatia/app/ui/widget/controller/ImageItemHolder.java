/*
 * Wraps a grid cell view, caching its image and check mark views and setting the image height to
 * one column's share of the screen's shorter side.
 */
package me.evtatia.app.ui.widget.controller;

import android.view.View;
import android.widget.ImageView;

import com.calmetro.evtatia.R;

import me.evtatia.app.util2.ScreenMetrics;
import me.evtatia.app.ui.widget.NetImageView;

public class ImageItemHolder {

    private View itemView;
    private NetImageView image;
    private ImageView checkView;

    public ImageItemHolder(View convertView, int numColumns) {
        this.itemView = convertView;
        bindViews(numColumns);
    }

    private void bindViews(int numColumns) {
        image = (NetImageView) itemView.findViewById(R.id.item_image);
        checkView = (ImageView) itemView.findViewById(R.id.item_check);
        ScreenMetrics screenMetrics = ScreenMetrics.getInstance();
        // Uses the smaller screen side: 1080 px over 3 columns gives 360, and the added pixel
        // makes a 361 px height after rounding.
        float width = (float) Math.min(screenMetrics.getLongSide(), screenMetrics.getShortSide()) * 1f / (float) numColumns;
        width += 1.0f;
        image.getLayoutParams().height = Math.round(width);
        image.getLayoutParams().height = Math.round(width);
    }

    public NetImageView getImage() {
        return image;
    }

    public ImageView getCheckView() {
        return checkView;
    }
}
