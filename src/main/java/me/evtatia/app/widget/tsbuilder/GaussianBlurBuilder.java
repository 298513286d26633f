/*
 * Picasso transformation that redraws the loaded bitmap into a new ARGB_8888 bitmap with bitmap
 * filtering, blurs it with BitmapUtil.blur at radius 25, and returns the blurred bitmap.
 */
package me.evtatia.app.widget.tsbuilder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

import me.evtatia.app.util.BitmapUtil;

public class GaussianBlurBuilder implements Transformation {

	private int mRadius = 25;
	
	@Override
	public String key() {
		// Picasso caches transformed results by this key, so the radius is part of it.
		return "com.calmetro.evtatia.GlassesTranformationBuilder_radius" + mRadius;
	}

	@Override
	public Bitmap transform(Bitmap source) {
        Bitmap copy = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(copy);  
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));  
        Bitmap result = BitmapUtil.blur(copy, mRadius, true);  
        // Picasso expects the input to be recycled when a different bitmap is returned.
        source.recycle();  
        return result; 
	}

}
