/*
 * Holds the geometry of a two-bitmap slider: a back track centred in its parent and a front knob
 * moving horizontally between stops keyed by track fraction, 0 at the left end and 1 at the right.
 * layout() must run first, because it fills the stops map that the clamp, snap and position
 * methods read; before that their lookups unbox null and throw.
 */
package me.evtatia.app.ui.widget;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Slider made of a back image and a front image that snaps between stops
 *
 */
public class SlipEntity {
    /**
     * Maps a stop key to the knob's left x in parent pixels; a float key is autoboxed for lookup,
     * so it must equal a stored key exactly.
     */
    Map<Float, Float> stops = new HashMap<Float, Float>();

    Bitmap backImage, frontImage;

    float backX, backY;
    float frontInitX, frontInitY;
    float frontX, frontY;
    float marginLeft, marginTop;

    float currentStop = 0.0f;
    boolean ready = false;

    public SlipEntity() {
    }

    public SlipEntity(Bitmap backImage, Bitmap advancedImage) {
        this.backImage = backImage;
        this.frontImage = advancedImage;
    }

    public void layout(float xParent, float yParent) {
         /*
            back image locate at center of parent
         */
        backX = (xParent - backImage.getWidth()) / 2.0f;
        backY = (yParent - backImage.getHeight()) / 2.0f;

        /*
            advanced image locate at left of back image
         */
        marginLeft = 5.0f;
        // Integer division of int bitmap heights: a 40 px track and a 30 px knob give 5, and a 41
        // px track with the same knob also gives 5.
        marginTop = (backImage.getHeight() - frontImage.getHeight()) / 2;

        frontInitX = backX + marginLeft;
        frontInitY = backY + marginTop;

        frontX = frontInitX;
        frontY = frontInitY;

        float xStart = frontInitX;
        // The right end mirrors the left margin. Example: parent 400 wide, track 200 and knob 30
        // wide give backX 100, start 105 and end 100 + 200 - 30 - 5 = 265.
        float xEnd = backX + backImage.getWidth() - frontImage.getWidth() - marginLeft;

        stops.put(0.0f, xStart);
        stops.put(1.0f, xEnd);

        /*
            calculate stops position which was determined by backImage's width
         */
        for (Float key : stops.keySet()) {

            // A stop stored at position 0 is placed by linear interpolation between the ends, so
            // key 0.5 in the example becomes 105 + 0.5 * 160 = 185; replacing the value of an
            // existing key does not disturb the iteration.
            if (stops.get(key) == 0.0f) stops.put(key, stops.get(0.0f) + key * (xEnd - xStart));
        }

        // Keeps the saved stop across repeated layouts instead of resetting the knob to the start.
        frontX = stops.get(currentStop);
        ready = true;

        String xBackSizeLog = "BackImageW:" + backImage.getWidth() + "\n";
        String yBackSizeLog = "BackImageH:" + backImage.getHeight() + "\n";
        String xFrotSizeLog = "FrotImageW:" + frontImage.getWidth() + "\n";
        String yFrotSizeLog = "FrotImageH:" + frontImage.getHeight() + "\n";
        String xBackStartLog = "xBackStart:" + backX + "\n";
        String yBackStartLog = "yBackStart:" + backY + "\n";
        String xMarginLeftLog = "xMarginLeft:" + marginLeft + "\n";
        String yMarginTopLog = "yMarginTop:" + marginTop + "\n";
        String xFrotStartLog = "xFrotInitP:" + frontInitX + "\n";
        String yFrotStartLog = "yFrotInitP:" + frontInitY + "\n";
        String xFrotFinalLog = "xFrotStart:" + frontX + "\n";
        String yFrotFinalLog = "yFrotStart:" + frontY + "\n";
        Log.v("SlipEntity", xBackSizeLog + yBackSizeLog + xFrotSizeLog + yFrotSizeLog + xBackStartLog + yBackStartLog + xMarginLeftLog + yMarginTopLog + xFrotStartLog + yFrotStartLog + xFrotFinalLog + yFrotFinalLog);
    }

    public boolean clampToEnd() {

        if (frontX > stops.get(1.0f)) {
            currentStop = 1.0f;
            frontX = stops.get(1.0f);
            return true;
        }

        return false;
    }

    public boolean clampToStart() {

        if (frontX < stops.get(0.0f)) {
            currentStop = 0.0f;
            frontX = stops.get(0.0f);
            return true;
        }

        return false;
    }

    /**
     * Flag 1 tests the track, 2 the knob, and any other flag is a miss; width and height hold the
     * right and bottom edges, and points on the border count as outside.
     */
    public boolean hitTest(int flag, float x, float y) {

        float xLocate, yLocate, width, height;
        switch (flag) {
            case 1: {
                xLocate = backX;

                yLocate = backY;

                width = backX + backImage.getWidth();
                height = backY + backImage.getHeight();
            }
            break;
            case 2: {
                xLocate = frontX;
                yLocate = frontY;

                width = frontX + frontImage.getWidth();
                height = frontY + frontImage.getHeight();
            }
            break;
            default:
                return false;
        }


        boolean isIn = (x > xLocate && y > yLocate) && (x < width && y < height);

        return isIn;
    }

    public float findNearestStop() {
        for (Float key : stops.keySet()) {

            float location = stops.get(key);
            // Snaps only within 10 px either side of a stop; with no match it returns -1 and
            // leaves currentStop unchanged, and when windows overlap the HashMap order picks the
            // winner.
            if (frontX > (location - 10) && frontX < (location + 10)) {
                currentStop = key;
                return key;
            }
        }
        return -1.0f;
    }

    public float getCurrentStop() {
        return currentStop;
    }

    public float getCurrentPosition() {
        return stops.get(currentStop);
    }

    public Bitmap getBackImage() {
        return backImage;
    }

    public Bitmap getFrontImage() {
        return frontImage;
    }
}
