// Part of the stand-in for zxing's Android capture library (not served by any registry; zxing core
// is): decodes the scanning frame of a camera preview image (NV21, luminance first) with zxing
// core's readers.
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class Decoder {
    private final MultiFormatReader reader = new MultiFormatReader();

    /** What was decoded, a thumbnail of the frame and the thumbnail's scale; null when nothing. */
    public static class Decoded {
        public final Result result;
        public final Bitmap thumbnail;
        public final float scaleFactor;

        Decoded(Result result, Bitmap thumbnail, float scaleFactor) {
            this.result = result;
            this.thumbnail = thumbnail;
            this.scaleFactor = scaleFactor;
        }
    }

    public Decoded decode(byte[] yuv, int width, int height, Rect frame) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, frame.left, frame.top,
                frame.width(), frame.height(), false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            int[] pixels = source.renderThumbnail();
            int w = source.getThumbnailWidth();
            int h = source.getThumbnailHeight();
            Bitmap thumbnail = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
            return new Decoded(result, thumbnail, (float) w / source.getWidth());
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
