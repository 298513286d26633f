/*
 * Loads images through Picasso into this view from a URL, a resource or a file. The view passes
 * itself as the Picasso Callback, whose two methods do nothing.
 */
package me.evtatia.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class RoundedAsyncImageView extends RoundedImageView implements Callback {

    public RoundedAsyncImageView(Context context) {
        super(context);
    }

    public RoundedAsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedAsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void load(String uri, int placeholder) {
        // A null or empty URL loads the placeholder resource as the image itself.
        if (TextUtils.isEmpty(uri)) {
            Picasso.with(getContext()).load(placeholder).into(this, this);
            return;
        }
        Picasso.with(getContext())
                .load(uri)
                .tag(getContext())
                .placeholder(placeholder)
                .into(this, this);
    }

    public void load(int resId) {
        // The cast picks the into overload that takes no callback.
        Picasso.with(getContext()).load(resId).into((ImageView) this);
    }

    public void load(File file, int placeholder) {
        // A null or missing file returns early and leaves the current image as it is, with no
        // placeholder shown.
        if (file == null || !file.exists()) {
            return;
        }
        Picasso.with(getContext())
                .load(file)
                .placeholder(placeholder)
                .into(this, this);
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError() {

    }
}
