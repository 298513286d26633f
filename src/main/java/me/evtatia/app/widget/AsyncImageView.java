/*
 * Loads images into an ImageView through a Picasso instance taken when the view is built. Each
 * load overload builds its request from whether the URL is empty and whether a placeholder id is
 * given. Requests made from a URL are tagged with the view's context, and the view passes itself
 * as the load callback, whose handlers are empty.
 */
package me.evtatia.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class AsyncImageView extends ImageView implements com.squareup.picasso.Callback {

    private Picasso mPicasso;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPicasso = Picasso.with(context);
    }

    /**
     * This overload passes no callback, unlike the URL overloads.
     */
    public void load(int resId) {
        mPicasso.load(resId).into(this);
    }

    public void load(String url, int placeHolderResId) {
        if (TextUtils.isEmpty(url)) {
            // With an empty URL, the placeholder itself is loaded as the image, but only when its
            // id is positive; otherwise the view keeps whatever it showed before.
            if (placeHolderResId > 0) {
                mPicasso.load(placeHolderResId).into(this, this);
            }
        } else {
            // A positive id becomes the placeholder shown while the URL loads; zero or a negative
            // id loads with no placeholder.
            if (placeHolderResId > 0) {
                mPicasso.load(url).tag(getContext()).placeholder(placeHolderResId).into(this, this);
            } else {
                mPicasso.load(url).tag(getContext()).into(this, this);
            }
        }
    }

    public void load(String url, int placeHolderResId, Transformation transformation) {
        if (TextUtils.isEmpty(url)) {
            // Unlike the two-argument overload, the placeholder id is loaded even when it is
            // negative; a zero id loads nothing.
            if (placeHolderResId != 0) {
                mPicasso.load(placeHolderResId).transform(transformation).into(this, this);
            }
        } else {
            if (placeHolderResId != 0) {
                mPicasso.load(url).tag(getContext()).placeholder(placeHolderResId).transform(transformation).into(this, this);
            } else {
                mPicasso.load(url).tag(getContext()).transform(transformation).into(this, this);
            }
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError() {

    }
}
