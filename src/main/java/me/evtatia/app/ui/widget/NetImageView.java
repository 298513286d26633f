/*
 * ImageView that gets the Picasso instance for its context when constructed and implements
 * Picasso's Callback, whose onSuccess and onError do nothing here.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class NetImageView extends ImageView implements Callback {
	/**
	 * The three-argument constructor sets this, and the other constructors reach it through
	 * this(...).
	 */
	private Picasso picasso;

	public NetImageView(Context context) {
		this(context, null);
		picasso = Picasso.with(context);
	}

	public NetImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		picasso = Picasso.with(context);
	}

	@Override
	public void onError() {
	}

	@Override
	public void onSuccess() {
	}
	
}
