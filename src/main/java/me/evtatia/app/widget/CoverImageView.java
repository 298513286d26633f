/*
 * Loads images into an ImageView through Picasso, with a default placeholder read from the
 * placeHolderResId XML attribute or changed through the setter. Only setImageURI uses that
 * default; the load overloads take their placeholder as an argument. Most requests call fit() so
 * the bitmap is scaled to the view's measured size, but the transformation overload does not. The
 * view passes itself as the load callback, whose handlers are empty.
 */
package me.evtatia.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calmetro.evtatia.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

public class CoverImageView extends ImageView implements com.squareup.picasso.Callback {

    private int mDefaultPlaceHolderResId;
    private Picasso mPicasso;

    public CoverImageView(Context context) {
        this(context, null);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // The single-entry attribute array means index 0 below refers to placeHolderResId, and
            // 0 is kept when the attribute is absent.
            TypedArray typedArray = context.getResources().obtainAttributes(attrs, new int[]{R.attr.placeHolderResId});
            if (typedArray != null) {
                mDefaultPlaceHolderResId = typedArray.getResourceId(0, 0);
                typedArray.recycle();
            }
        }
        mPicasso = Picasso.with(context);
    }

    @Override
    public void setImageURI(Uri uri) {
        // A null URI is ignored, leaving the current image in place.
        if (uri != null) {
            RequestCreator request = mPicasso.load(uri).fit();
            if (mDefaultPlaceHolderResId != 0) {
                request.placeholder(mDefaultPlaceHolderResId);
            }
            // No callback is passed here, unlike the string loads.
            request.into(this);
        }
    }

    public void setDefaultPlaceHolderRes(int defaultPlaceHolderRes) {
        mDefaultPlaceHolderResId = defaultPlaceHolderRes;
    }

    public void load(int resId) {
        mPicasso.load(resId).fit().into(this);
    }

    public void load(String url, int placeHolderResId) {
        if (TextUtils.isEmpty(url)) {
            // With an empty URL, the placeholder id is loaded as the image itself, without the
            // positive-id check AsyncImageView makes.
            mPicasso.load(placeHolderResId).fit().into(this, this);
        } else {
            mPicasso.load(url).tag(getContext()).fit().placeholder(placeHolderResId).into(this, this);
        }
    }

    public void load(String url, int placeHolderResId, Transformation transformation) {
        if (TextUtils.isEmpty(url)) {
            // This overload omits fit(), so the image is not scaled to the view's bounds.
            mPicasso.load(placeHolderResId).transform(transformation).into(this, this);
        } else {
            mPicasso.load(url).tag(getContext()).placeholder(placeHolderResId).transform(transformation).into(this, this);
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError() {

    }
}
