/*
 * Launches the camera, front camera or gallery for a result from the host Activity, and offers
 * static helpers to decode, rotate and save photos. Each launch first sets photoFile to a new
 * timestamped JPEG path, which the camera intents receive as their output target. Camera requests
 * use code 3232 and the gallery uses code 221. decodeSampledBitmap shrinks an image to about
 * screen size and applies its EXIF rotation, and saveBitmapToFile writes a bitmap to DCIM as JPEG.
 */
package me.evtatia.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.calmetro.evtatia.R;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoUploader {

	/**
	 * Static, so every instance shares it, and getPhotoFile returns the path set by the latest
	 * launch from any instance.
	 */
	private static File photoFile;
	public static boolean enabled = false;
	
	/**
	 * Any mode other than these two picks from the gallery.
	 */
	public static int modeCapture = 2;  // 相机
	public static int modeFrontCamera = 3;  // 前相机
	
	public File getPhotoFile() {
		return photoFile;
	}

	private Activity activity;
	String photoFileName = "_temp_photo.jpg";

	public PhotoUploader(Activity activity) {
		this.activity = activity;
	}

	private void startActivity(Intent intent, int code) {
		activity.startActivityForResult(intent, code);
	}

	public void takePhoto() {
		preparePhotoFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            // A missing camera app raises ActivityNotFoundException, which is logged and shown to
            // the user as a toast.
            startActivity(intent, 3232);
		} catch (ActivityNotFoundException e) {
			Log.e("PhotoUploader", "cannot take picture",
					e); 
			ToastUtil.showToast(R.string.no_activity_tips);
		}
	}
	
	public void takeFrontPhoto() {
		preparePhotoFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Hints asking the camera app for the front camera; an app that does not read these extras
		// ignores them.
		intent.putExtra("camerasensortype", 1); 
	    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
	    intent.putExtra("autofocus", true);
	    intent.putExtra("fullScreen", false);
	    intent.putExtra("showActionIcons", false);
	    
	    
		try {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivity(intent, 3232);
		} catch (ActivityNotFoundException e) {
			Log.e("PhotoUploader", "cannot take picture",
					e); 
		}
	}

	public void pickFromGallery() {
		preparePhotoFile();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Nothing is caught here, so an ActivityNotFoundException reaches the caller; photoFile is
		// set but not passed to the intent.
		startActivity(intent, 221);
	}

	public void launchMode(int mode) {
		if (mode == modeCapture) 
		{
			takePhoto();			
		} else if (mode == modeFrontCamera){
			takeFrontPhoto();
		} else
		{
			pickFromGallery();
		}
	}

	private void preparePhotoFile() {
		// Uses public DCIM when external storage is mounted, otherwise the app's private files
		// directory.
		if (android.os.Environment.MEDIA_MOUNTED
				.equals(android.os.Environment.getExternalStorageState())) {
			photoFile = new File(Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					ImageLoader.getTimestamp() + photoFileName);
		} else {
			photoFile = new File(activity.getFilesDir(), ImageLoader.getTimestamp() + photoFileName);
		}
	}

	 public static int calculateInSampleSize(
		     BitmapFactory.Options options, int reqWidth, int reqHeight) {
		    // Longer and shorter side of the image
		    final int height = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
		    final int width = options.outHeight < options.outWidth ? options.outHeight : options.outWidth;
		    int inSampleSize = 1;

		    // The sides are sorted first, so the longer one is checked against reqHeight and the
		    // shorter against reqWidth whatever the orientation. Example: 4000x3000 against
		    // 720x1280 gives ceil(4000/1280) = 4 and ceil(3000/720) = 5, so the result is 5.
		    if (height > reqHeight || width > reqWidth) {

		        final int heightRatio = (int) Math.ceil((float) height / (float) reqHeight);
		        final int widthRatio = (int) Math.ceil((double) width / (double) reqWidth);

		        // Choose the largest ratio so that both sides fit within the requested size.
		        inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
		    }

		    return inSampleSize;
	}
	 
	public static Bitmap decodeSampledBitmap(String imagePath) {
		Bitmap bm = null;
		if (imagePath != null) {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options optionsin = new BitmapFactory.Options();
			optionsin.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, optionsin);
			// Screens narrower than 700 use width 720, and screens shorter than 1280 use height
			// 1280; a 480x800 screen gives 720x1280.
			int screenWidth = DisplayUtils.getScreenWidth() < 700 ? 720 : DisplayUtils.getScreenWidth();
			int screenHeight = DisplayUtils.getScreenHeight() < 1280 ? 1280 : DisplayUtils.getScreenHeight();
			// Calculate inSampleSize
			optionsin.inSampleSize = calculateInSampleSize(optionsin,
					screenWidth, screenHeight);

			// Decode bitmap with inSampleSize set
			optionsin.inJustDecodeBounds = false;
			try {
				int orientation = readExifOrientation(imagePath);

				int degree = 0;
				// Only the three rotation values map to an angle; normal, undefined and mirrored
				// orientations are decoded unrotated.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
				if (degree == 0) {
					bm = BitmapFactory.decodeFile(imagePath, optionsin);
				} else {
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.postRotate(degree);
					Bitmap tempbm = BitmapFactory.decodeFile(imagePath, optionsin);

					bm = Bitmap.createBitmap(tempbm, 0, 0, tempbm.getWidth(),
							tempbm.getHeight(), matrix, true);
					// The unrotated bitmap is recycled only when it differs from the rotated
					// result, which must stay usable; sameAs exists only from HONEYCOMB_MR1, so
					// older versions compare with equals.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
						if (!tempbm.equals(bm) && !tempbm.isRecycled()) {
							tempbm.recycle();
						}
					} else {
						if (!tempbm.sameAs(bm) && !tempbm.isRecycled())
							tempbm.recycle();
					}
				}

			} catch (Exception e) {
				// Any failure in the rotation path, including a null first decode, falls back to a
				// plain sampled decode, which may itself return null.
				bm = BitmapFactory.decodeFile(imagePath, optionsin);
			}
			return bm;
		}
		return bm;
	}
	
	public static int readExifOrientation(String path) {
		   int orientation = ExifInterface.ORIENTATION_NORMAL;

		   // Could throw IOException
		   try {
		       final ExifInterface exif = new ExifInterface(path);
		       orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
		               ExifInterface.ORIENTATION_NORMAL);
		   } catch (Exception e) {
		   }

		   return orientation;
	}
	
	 
	 /**
	  * Writes a full-quality JPEG into public DCIM and returns its absolute path whenever bmp is
	  * non-null, even if the write threw; a null bmp gives null.
	  */
	 public static String saveBitmapToFile(Bitmap bmp){  
			
			String fileName = null;
		 	FileOutputStream fileOut = null;
			//文件  
			if (bmp != null) {
				File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
						ImageLoader.getTimestamp() + "tmp_file.jpg");
				try {
					fileOut = new FileOutputStream(file);					 
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);

				} catch (Exception e) {
				} finally {
					IoUtil.closeQuietly(fileOut);
				}
				fileName = file.getAbsolutePath();
			}
			 
	        return fileName;
	} 
}
