/*
 * Singleton that builds camera-capture and image-crop intents and keeps crop settings between
 * calls. createCropIntent stores the chosen aspect mode and turns it into aspect and output-size
 * values through applyAspectMode. It adds those values as extras only when they are not -1, and
 * points the crop output at a new timestamped JPEG under cropCache. getCropPath returns the path
 * from the latest createCropIntent call and is null before the first one.
 */
package me.evtatia.app.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

import me.evtatia.app.util2.ScreenMetrics;

/**
 * description：裁剪类 
 */
public class ImageCropper
{
    private static ImageCropper instance = null;
    
    /**
     * Starts at 3, so the constructor's applyAspectMode sets all four crop values to -1, which is
     * free aspect.
     */
    private int aspectMode = 3;
    private String cropPath;
    
    private int cropAspectX;
    private int cropAspectY;
    private int outputX;
    private int outputY;
    
    public static ImageCropper getInstance()
    {
        if (instance == null)
        {
            synchronized (ImageCropper.class)
            {
                if (instance == null)
                {
                    instance = new ImageCropper();
                }
            }
        }
        return instance;
    }
    
    private ImageCropper()
    {
        applyAspectMode();
    }
    
    public String getCropPath()
    {
        return cropPath;
    }
    
    public Uri getTempCameraUri()
    {
    	// Gives the same temp.jpg path on every call, so each capture overwrites the previous one.
    	File f = new File(FileUtils2.getDir(new String[] {"imageCache"}), "temp.jpg");
    	Uri imageUri = Uri.fromFile(f);;
        
        return imageUri;
    }
    
    public Intent getCaptureIntent()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempCameraUri());
        
        return intent;
    }
    
    /**
     * @param inputUri 要裁剪的图片的uri
     * @param aspectMode 要裁剪的图片的宽高比例模式
     * @return 裁剪用的Intent，inputUri为null时返回null
     */
    public Intent createCropIntent(Uri inputUri, int aspectMode)
    {
        if (inputUri == null)
        {
        	if (inputUri == null)
        	{
        		Log.d("********************","inputUri==null");
        	}
            
            return null;
        }
        
        // A mode other than 1, 2 or 3 matches no case, so the values from the previous mode stay
        // in effect.
        this.aspectMode = aspectMode;
        applyAspectMode();
        
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("scale", true);
        // -1 marks a value as unset; in free mode neither aspect nor output size is sent, leaving
        // both to the crop activity.
        if (cropAspectX != -1 && cropAspectY != -1)
        {
            intent.putExtra("aspectX", cropAspectX);
            intent.putExtra("aspectY", cropAspectY);
        }
        if (outputX != -1 && outputY != -1)
        {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createCropOutputUri());
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); //no face detection
        
        return intent;
    }
    
    private Uri createCropOutputUri()
    {
        // The millisecond timestamp gives each crop file a distinct name, and cropPath is
        // overwritten on every call.
        String cropFile = Calendar.getInstance().getTimeInMillis() + ".jpg";
        cropPath = FileUtils2.getDir(new String[] {"cropCache"})
                + File.separator + cropFile;
        return Uri.fromFile(new File(cropPath));
    }
    
    private void applyAspectMode()
    {
        switch (aspectMode)
        {
            case 1: // 1:1
                cropAspectX = 1;
                cropAspectY = 1;
                outputX = 300;
                outputY = 300;
                break;
            case 2: // 9:6
                cropAspectX = 9;
                cropAspectY = 6;
                // Example: a short side of 1080 gives outputX 1080 and outputY 1080 * 6 / 9 = 720.
                outputX = ScreenMetrics.getInstance().getShortSide();
                outputY = (int)(outputX * cropAspectY * 1.0f / cropAspectX);
                break;
            case 3: // free aspect
                cropAspectX = -1;
                cropAspectY = -1;
                outputX = -1;
                outputY = -1;
                break;
        }
        
    }

}
