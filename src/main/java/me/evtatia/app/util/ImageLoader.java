/*
 * Static UI helpers: Picasso image loading with placeholders, square resizing and rounded or oval
 * transforms; user-name, VIP and call-type labels built from shared icons; price text with a
 * vertically centered image span; bitmap blurring and saving. The icon fields and default nickname
 * start null and are filled lazily by loadDrawables, which every method using them calls first.
 * Resources always come from EvtaTiaApplication.getInstance(), not the caller's context.
 */
package me.evtatia.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.Constants;
import me.evtatia.app.widget.tsbuilder.RoundedTransformationBuilder;

public class ImageLoader {

    /**
     * Each drawable is loaded once and kept in a static field. Its bounds are set to its minimum
     * size because setCompoundDrawables draws only drawables that have bounds.
     */
    private static void loadDrawables() {
		if (girlIcon == null) {
			girlIcon = EvtaTiaApplication.getInstance().getResources()
					.getDrawable(R.drawable.icon_girl);
			girlIcon.setBounds(0, 0, girlIcon.getMinimumWidth(),
					girlIcon.getMinimumHeight());
		}
		if (guyIcon == null) {
			guyIcon = EvtaTiaApplication.getInstance().getResources()
					.getDrawable(R.drawable.icon_guy);
			guyIcon.setBounds(0, 0, guyIcon.getMinimumWidth(),
					guyIcon.getMinimumHeight());
		}
		if (picIcon == null) {
			picIcon = EvtaTiaApplication.getInstance().getResources()
					.getDrawable(R.drawable.icon_pic_on);
			picIcon.setBounds(0, 0, picIcon.getMinimumWidth(),
					picIcon.getMinimumHeight());
		}
		if (voiceIcon == null) {
			voiceIcon = EvtaTiaApplication.getInstance().getResources()
					.getDrawable(R.drawable.icon_voice_on);
			voiceIcon.setBounds(0, 0, voiceIcon.getMinimumWidth(),
					voiceIcon.getMinimumHeight());
        }
        if (videoIcon == null) {
            videoIcon = EvtaTiaApplication.getInstance().getResources().getDrawable(R.drawable.icon_video_on);
            videoIcon.setBounds(0, 0, picIcon.getMinimumWidth(), picIcon.getMinimumHeight());
        }
        // Default name shown by bindUserName when no name is given.
        if (TextUtils.isEmpty(nickname)) {
            nickname = EvtaTiaApplication.getInstance().getString(com.hyphenate.easeui.R.string.nickname);
        }

	}

	public static void loadImage(Context context, ImageView imageView,
			String url, int width) {
		displayImage(context, imageView, url, 0, width);
	}

	public static void loadFileImage(Context context, ImageView imageView,
			String url, int placeholder, int width) {
		// The path gets Constants.FileScheme prepended so Picasso treats it as a local file.
		displayImage(context, imageView, Constants.FileScheme + url,
				placeholder, width);
	}

	/**
	 * placeholder <= 0 selects the app's default placeholder. width > 0 resizes to a width×width
	 * square decoded as RGB_565, two bytes per pixel with no alpha. An empty url never starts a
	 * download: it shows picture_placeholder directly, or the given placeholder.
	 */
	public static void displayImage(Context context, ImageView imageView,
			String url, int placeholder, int width) {

		if (!TextUtils.isEmpty(url)) {
			if (placeholder <= 0) {

				if (width > 0) {
					Picasso.with(context).load(url).resize(width, width)
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.evtatia_placeholder).into(imageView);
				} else {
					Picasso.with(context).load(url)
							.placeholder(R.drawable.evtatia_placeholder).into(imageView);
				}

			} else {

				if (width > 0) {
					Picasso.with(context).load(url).resize(width, width)
							.config(Bitmap.Config.RGB_565).placeholder(placeholder)
							.into(imageView);
				} else {
					Picasso.with(context).load(url).placeholder(placeholder).into(imageView);
				}
			}
		} else {

			if (placeholder <= 0) {
				imageView.setImageResource(R.drawable.picture_placeholder);
			} else {
				// A null path makes Picasso show only the placeholder without making a request.
				Picasso.with(context).load((String) null).placeholder(placeholder)
						.into(imageView);
			}
		}
	}

	public static void displayRoundedImage(Context context,
			ImageView imageView, String url, int placeholder, int width,
			int roundSize, int border, int color, boolean circle,
			Callback callback) {
		// Corner radius and border are applied only when positive, and both are in dp.
		RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
		if (roundSize > 0) {
			builder.cornerRadiusDp(roundSize);
		}

		if (border > 0) {
			builder.borderWidthDp(border).borderColor(color);
		}

		if (circle) {
			builder.oval(circle);
		}

		// One transformation serves every branch. The callback is passed only when a url is
		// present.
		Transformation mTransformation = builder.build();
		if (!TextUtils.isEmpty(url)) {
			if (placeholder <= 0) {

				if (width > 0) {
					Picasso.with(context)
							.load(url)
							.resize(width, width)
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.evtatia_placeholder)
							.transform(mTransformation).into(imageView, callback);
				} else {
					Picasso.with(context).load(url)
							.placeholder(R.drawable.evtatia_placeholder)
							.transform(mTransformation).into(imageView, callback);
				}

			} else {

				if (width > 0) {
					Picasso.with(context).load(url).resize(width, width)
							.config(Bitmap.Config.RGB_565).transform(mTransformation)
							.placeholder(placeholder).into(imageView, callback);
				} else {
					Picasso.with(context).load(url).placeholder(placeholder)
							.transform(mTransformation).into(imageView, callback);
				}
			}
		} else {

			if (placeholder <= 0) {
				imageView.setImageResource(R.drawable.picture_placeholder);
			} else {
				Picasso.with(context).load((String) null).placeholder(placeholder)
						.transform(mTransformation).into(imageView);
			}
		}
	}

    /**
     * Indexed by level: 0 and 1 share an icon, and setVipLevel clamps indexes to 5.
     */
    public static final int[] vipIcons = {R.drawable.icon_vip1, R.drawable.icon_vip1, R.drawable.icon_vip2,
            R.drawable.icon_vip3, R.drawable.icon_vip4, R.drawable.icon_vip5};
    public static final int[] teacherIcons = {R.drawable.teacher_1, R.drawable.teacher_1, R.drawable.teacher_2,
            R.drawable.teacher_3, R.drawable.teacher_4, R.drawable.teacher_5};
    /**
     * Null until loadDrawables runs.
     */
    public static Drawable girlIcon, guyIcon, picIcon, voiceIcon, videoIcon;
	public static String nickname;

	public static void cancelImage(Context context, ImageView imageView) {
		Picasso.with(context).cancelRequest(imageView);
	}

	public static void loadImageDefault(Context context, ImageView imageView,
			String url) {
		displayImage(context, imageView, url, 0, 0);
	}

	/**
	 * Same as the overload below with arguments swapped; both pass resId as the placeholder and
	 * skip resizing.
	 */
	public static void loadSizedImage(Context context, ImageView imageView,
			int resId, String url) {
		displayImage(context, imageView, url, resId, 0);

	}

	public static void loadSizedImage(Context context, ImageView imageView,
			String url, int resId) {
		displayImage(context, imageView, url, resId, 0);
	}

	/**
	 * With an empty url or a null view nothing is loaded and the view is left as it was.
	 */
	public static void loadImageFitted(Context context, ImageView imageView,
			String url) {
		if (!TextUtils.isEmpty(url) && imageView != null) {
			Picasso.with(context).load(url).fit().centerCrop().into(imageView);
		}
	}

	/**
	 * "a.jpg-micro" becomes "a.jpg"; null or empty gives "", never null.
	 */
	public static String stripMicroSuffix(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (url.endsWith("-micro")) {
				url = url.substring(0, url.length() - "-micro".length());
			}
		} else {
			url = "";
		}

		return url;
	}

	/** The thumbnail of an image URL: the URL with the "-micro" suffix that stripMicroSuffix removes. */
	public static String toThumbUrl(String url) {
		// Adding the suffix is idempotent: "a.jpg" and "a.jpg-micro" both give "a.jpg-micro".
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		return url.endsWith("-micro") ? url : url + "-micro";
	}

	/**
	 * A non-empty name goes through DisplayUtils.formatNickname, otherwise the default nickname is
	 * shown. A level above 0 turns the text red. Gender 0 puts the girl icon on the right; any
	 * other value puts the guy icon there.
	 */
	public static void bindUserName(TextView view, String name, int gender,
			int level) {

		loadDrawables();
		Drawable gendeDrawable;
		if (!TextUtils.isEmpty(name)) {
			view.setText(DisplayUtils.formatNickname(name));
		} else {
			view.setText(nickname);
		}

		if (level > 0) {
			view.setTextColor(EvtaTiaApplication.getInstance().getResources()
					.getColor(R.color.red));
		} else {
			view.setTextColor(EvtaTiaApplication.getInstance().getResources()
					.getColor(R.color.text_item_title_color));
		}

		gendeDrawable = gender == 0 ? girlIcon : guyIcon;
		view.setCompoundDrawables(null, null, gendeDrawable, null);
	}

	public static void setVipLevel(ImageView imageView, int vipLevel) {
		if (imageView != null) {
			// Levels are clamped to the last icon: 9 becomes 5. A level of 0 or below hides the
			// view.
			vipLevel = vipLevel >= vipIcons.length ? vipIcons.length - 1
					: vipLevel;
			if (vipLevel > 0) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(vipIcons[vipLevel]);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds title + price + desc. The price runs from title.length() to end. For type 2, 30.0 and
	 * 15 minutes with showType, the title is 6 chars and the price " ￥30.0" is 6 chars, so chars 6
	 * to 12 are enlarged and colored.
	 */
	public static void setCallInfo(TextView questView, int type, double money,
			int minutes, boolean showType) {
		loadDrawables();

		String title = "", desc = "";
		CenteredImageSpan iconImageSpan = new CenteredImageSpan(EvtaTiaApplication.getInstance(), R.drawable.icon_pic);
		if (type == 1) {
			title = "  图文提问";
			desc = "/每次";
			// A free type-1 question shows only the free label, with no unit.
			if (money == 0) {
				desc = "";
			}
		} else if (type == 2) {
			iconImageSpan = new CenteredImageSpan(EvtaTiaApplication.getInstance(), R.drawable.icon_voice);
			title = "  语音通话";
			desc = "/" + minutes + "分钟";
		} else if (type == 3) {
			iconImageSpan = new CenteredImageSpan(EvtaTiaApplication.getInstance(), R.drawable.icon_video);
			title = "  视频通话";
			desc = "/" + minutes + "分钟";
		}

		SpannableStringBuilder sb = new SpannableStringBuilder();

		if (!showType)
			title = "";
		int start = title.length();
		sb.append(title);
		// money is a double, so 30 prints as "30.0".
		String priceStr = " ￥" + money;
		if (money == 0) {
			priceStr = "免费";
		}
		sb.append(priceStr);
		int end = start + priceStr.length();
		sb.append(desc);
		if (showType) {
			sb.setSpan(new RelativeSizeSpan(1.4f), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The icon replaces the title's first character, a leading space, so no title text is
			// covered.
			sb.setSpan(iconImageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		sb.setSpan(new ForegroundColorSpan(Color.parseColor("#ce5706")),
				start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		questView.setText(sb);
	}

	/**
	 * Any type other than 1, 2 or 3 keeps picIcon and the fallback text "picDrawable".
	 */
	public static void setCallTypeLabel(TextView view, int type) {
		loadDrawables();
		Drawable drawable = picIcon;
		String title = "picDrawable";
		if (type == 1) {
			title = "图文提问";
			drawable = picIcon;
		} else if (type == 2) {
			title = "语音通话";
			drawable = voiceIcon;
		} else if (type == 3) {
			title = "视频通话";
			drawable = videoIcon;
		}
		view.setText(title);
		view.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * The drawable goes on the left, at its minimum size, replacing any other compound drawables.
	 */
	public static void setLeftDrawable(TextView textView, int resId) {
		Drawable drawable = EvtaTiaApplication.getInstance().getResources()
				.getDrawable(resId);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
		}
	}

    /**
     * scaleFactor is 6, or density squared and rounded above density 2.45: density 3.0 gives 9. A
     * source narrower or shorter than scaleFactor gives a zero dimension, which
     * Bitmap.createBitmap rejects with an exception.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int dx, int dy) {
        long startMs = System.currentTimeMillis();

        // Create a scaled-down bitmap to blur
        float scaleFactor = 6;
        if (DisplayUtils.density > 2.45){
            scaleFactor = Math.round(Math.pow(DisplayUtils.density, 2));
        }

        Bitmap overlay = Bitmap.createBitmap((int) (bitmap.getWidth() / scaleFactor),
                (int) (bitmap.getHeight() / scaleFactor), Bitmap.Config.RGB_565);

        // Instantiate a new Canvas
        Canvas canvas = new Canvas(overlay);
        // Set the offset and scale of the bitmap
        canvas.translate(-dx / scaleFactor, dy / scaleFactor);
        // The scale draws the whole source at 1/scaleFactor size, and FILTER_BITMAP_FLAG smooths
        // the downsampling before blurring.
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        // Draw the bitmap
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Apply the blur
        Bitmap bluredMapBitmap = BitmapUtil.blur(overlay, 2,true);

        LogUtil.logInfo("blur___ScaleFactor" + scaleFactor + "__take___" + (System.currentTimeMillis() - startMs) + "ms");
        //return the blurred bitmap
        return bluredMapBitmap;
    }


    /**
     * Milliseconds since the epoch as a decimal string; saveBitmap uses it to name files.
     */
    public static String getTimestamp() {
        Date date = new Date();
        return String.valueOf(date.getTime());
    }

    /**
     * Only levels 1 to 5 set an image. Other levels leave the view unchanged rather than clearing
     * it.
     */
    public static void setTeacherIcon(ImageView imageView, int level) {
        if (imageView != null && level > 0 && level < teacherIcons.length) {
            imageView.setImageResource(teacherIcons[level]);
        }
    }

	/**
	 * A null bitmap returns null. An empty path means DCIM/evtatia<millis>.png or .jpg. Quality 88
	 * applies to JPEG, while PNG ignores it. Returns null if compress() fails or throws, and the
	 * stream is always closed in finally.
	 */
	public static String saveBitmap(Bitmap bmp, String imageFile, boolean isPng) {
    	File f = null;
		FileOutputStream fos = null;
		if(bmp == null) {
			return null;
		}
		String imagePath = imageFile;
		if(TextUtils.isEmpty(imagePath)) {
			imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "evtatia"+ImageLoader.getTimestamp() + (isPng ? ".png" : ".jpg");
		}
		f = new File(imagePath);
		try {
			fos = new FileOutputStream(f);
			if (!bmp.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 88, fos)) {
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			IoUtil.closeQuietly(fos);
		}
		return f.getAbsolutePath();
    }

    /**
     * Image span that vertically centers its drawable on the text line rather than sitting on the
     * baseline.
     */
    public static class CenteredImageSpan extends ImageSpan {

        public CenteredImageSpan (Context context, int drawableRes) {
            super(context, drawableRes);
        }

        /**
         * Sets the line's metrics from the drawable's height. With drawable height 40 and font
         * height 20, top is 15 and bottom 25, so ascent is -25 and descent 15. The returned width
         * is the drawable's right bound.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable drawable = getDrawable();
            Rect rect = drawable.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                int fontHeight = fontMetrics.bottom - fontMetrics.top;
                int drHeight = rect.bottom - rect.top;
                // 下面这行就是实现了居中，计算出drawable和文本的bottom或top的距离
                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;

                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            // save() and restore() keep the translation from affecting text drawn after the span.
            canvas.save();
            // Centers the drawable between the line's top and bottom: top 0, bottom 50 and
            // drawable height 40 give an offset of 5.
            int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();

        }

    }
}
