/*
 * Lays a song's measure groups out into fixed-size pages and renders each page as a JPEG in the
 * app cache. initSongRenderInfor clears the shared layout fields, builds the shapes through
 * BuilderMultipleSixline, then starts a worker thread that calls createSixlineProBitmap and posts
 * a message back so a toast appears. createSixlineProBitmap runs measurePageAndOffsetY under the
 * object lock, which packs groups greedily into pages and places them vertically with
 * getGroupOffsetY. The render loop then works only from local copies of those page fields.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.player.decorate.AutoShapeHelper;
import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.util.ToastUtil;

/**
 * 多行，分段显示显示乐谱
 *
 */
public class ProMultiplePrintUtils {

    /**
     * Number of pages from the last layout; startIndexOfGroupInPage and countOfGroupInPage each
     * hold this many entries, one per page.
     */
    protected int pageCount;
    protected MeasureGroupShape[] measureGroupShapeArr = new MeasureGroupShape[0];
    /**
     * Top of each measure group relative to the top of its own page, indexed like
     * measureGroupShapeArr.
     */
    protected float[] groupOffsetYArr;
    protected int[] startIndexOfGroupInPage;
    protected int[] countOfGroupInPage;
    protected MeasureShape[] measureShapeArr = new MeasureShape[0];
    protected BeatShape[] beatShapeArr = new BeatShape[0];

    public void initSongRenderInfor(Context context, final Song song, int maxGroupInlineArg, int numberPerLineWidthSearchStep, final float pageWidth, final float pageHeight, AutoShapeHelper.Colors colors, boolean needNoteName) {
        if (song == null) {
            return;
        }
        // Clears the old layout under the same lock the renderer uses, so a render in progress
        // never sees half-reset fields.
        synchronized (this) {
            measureGroupShapeArr = new MeasureGroupShape[0];
            measureShapeArr = new MeasureShape[0];
            beatShapeArr = new BeatShape[0];
            pageCount = 0;
            startIndexOfGroupInPage = new int[0];
            countOfGroupInPage = new int[0];
            groupOffsetYArr = new float[0];
        }

        final SixlineBuider sixlineBuider = new BuilderMultipleSixline().initSongRenderInfor(context, song, maxGroupInlineArg, numberPerLineWidthSearchStep,
                pageWidth, pageHeight, colors);
        measureShapeArr = sixlineBuider.measureShapeArr;
        beatShapeArr = sixlineBuider.beatShapeArr;
        measureGroupShapeArr = sixlineBuider.measureGroupShapeArr;
        // A Handler built without a Looper binds to the calling thread's Looper, so this method
        // must run on a thread that has one, such as the UI thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    ToastUtil.showToast("ok!!!");
                }
            }
        };
        // Page images are rendered off the UI thread; the handler is notified when done
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The title is prefixed with an empty string, so a null title becomes the text
                // "null" rather than an empty name that would skip rendering.
                createSixlineProBitmap("" + song.getMusicScore().getTitle(), sixlineBuider.measureGroupShapeArr, pageWidth, pageHeight);
                handler.obtainMessage(1).sendToTarget();
            }
        }).start();
    }

    /**
     * Computes everything into locals first and assigns the fields only at the end, so the fields
     * change together.
     */
    public void measurePageAndOffsetY(MeasureGroupShape[] measureGroupShapeArr, float pageHeight, boolean needEquallySpacing) {
        {
            int pageCount = getPageCount(measureGroupShapeArr, pageHeight);
            int[] startIndexOfGroupInPage = new int[pageCount];
            int[] countOfGroupInPage = new int[pageCount];
            float[] pageGroupHeights = new float[measureGroupShapeArr.length];
            getIndexAndCountOfGroupInPageAndPageHeight(startIndexOfGroupInPage, countOfGroupInPage, pageGroupHeights,
                    measureGroupShapeArr, pageHeight);

            float[] groupOffsetYArr = new float[measureGroupShapeArr.length];
            getGroupOffsetY(countOfGroupInPage, startIndexOfGroupInPage, pageGroupHeights, groupOffsetYArr,
                    measureGroupShapeArr, pageHeight, needEquallySpacing);
            this.pageCount = pageCount;
            this.startIndexOfGroupInPage = startIndexOfGroupInPage;
            this.countOfGroupInPage = countOfGroupInPage;
            this.groupOffsetYArr = groupOffsetYArr;
        }
    }

    /**
     * Greedy packing: a group starts a new page only when it would push the running height past
     * pageHeight, and the first group always opens page one even if it is taller than the page.
     * Example: heights 300, 300, 300 with pageHeight 700 give 600 on page one, then 900 > 700
     * starts page two, so the count is 2.
     */
    private int getPageCount(MeasureGroupShape[] measureGroupShapeArr, float pageHeight) {
        float thePageHeight = 0;
        int pageCount = 0;
        if (measureGroupShapeArr.length > 0) {
            pageCount++;
            thePageHeight += measureGroupShapeArr[0].getHeight();
        }
        for (int i = 1; i < measureGroupShapeArr.length; i++) {
            if (thePageHeight + measureGroupShapeArr[i].getHeight() > pageHeight) {
                pageCount++;
                thePageHeight = measureGroupShapeArr[i].getHeight();
            } else {
                thePageHeight += measureGroupShapeArr[i].getHeight();
            }
        }
        return pageCount;
    }

    /**
     * Repeats the walk in getPageCount, so the sizes that method gives for the arrays match the
     * pages found here. For the 300, 300, 300 example this fills start [0, 2], count [2, 1] and
     * heights [600, 300]. pageGroupHeights is sized per group, but only the first page-count
     * entries are written.
     */
    public void getIndexAndCountOfGroupInPageAndPageHeight(int startIndexOfGroupInPage[], int countOfGroupInPage[], float pageGroupHeights[],
                                                           MeasureGroupShape[] mGroupShapes, float pageHeight) {
        float thePageHeight = 0;
        int page = 0;
        int firstIndex = 0;
        if (mGroupShapes.length > 0) {
            page++;
            thePageHeight += mGroupShapes[0].getHeight();
            startIndexOfGroupInPage[page - 1] = firstIndex;
        }
        for (int i = 1; i < mGroupShapes.length; i++) {
            if (thePageHeight + mGroupShapes[i].getHeight() > pageHeight) {
                page++;
                startIndexOfGroupInPage[page - 1] = i;
                // Closes the previous page at the moment a new one opens, so the last page has to
                // be closed after the loop.
                countOfGroupInPage[page - 2] = i - firstIndex;
                pageGroupHeights[page - 2] = thePageHeight;

                thePageHeight = mGroupShapes[i].getHeight();
                firstIndex = i;
            } else {
                thePageHeight += mGroupShapes[i].getHeight();
            }
        }
        // page stays 0 for an empty group array, and then nothing is written.
        if (page > 0) {
            countOfGroupInPage[page - 1] = mGroupShapes.length - firstIndex;
            pageGroupHeights[page - 1] = thePageHeight;
        }
    }

    public void createSixlineProBitmap(String name, MeasureGroupShape[] measureGroupShapeArr, float pageWidth, float pageHeight) {
        if (!TextUtils.isEmpty(name)) {
            // Pages go under a cache folder named after the song, so songs with the same title
            // write to the same folder.
            String pageListFolder = FileUtils2.getCacheDir(EvtaTiaApplication.getInstance(), "pro_image_cache" + File.separator + name);
            // The page fields are copied under the lock so a later call cannot change them mid-render.
            int pageCount;
            int[] startIndexOfGroupInPage;
            int[] countOfGroupInPage;
            float[] groupOffsetYArr;
            synchronized (this) {
                // Always lays the pages out with equal spacing, which stretches each page's groups
                // to fill the page height.
                measurePageAndOffsetY(measureGroupShapeArr, pageHeight, true);
                pageCount = this.pageCount;
                startIndexOfGroupInPage = this.startIndexOfGroupInPage;
                countOfGroupInPage = this.countOfGroupInPage;
                groupOffsetYArr = this.groupOffsetYArr;
            }

            for (int i = 0; i < pageCount; i++) {
                // Page numbers in file names start at 0.
                String proPageImagePath = pageListFolder + File.separator + "page ( " + i + " ) .jpg";

                // A fresh bitmap for each page, filled with opaque white, because JPEG keeps no
                // alpha.
                Bitmap bitmap = Bitmap.createBitmap((int) (pageWidth), (int) (pageHeight), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);

                for (int index = startIndexOfGroupInPage[i]; index < startIndexOfGroupInPage[i] + countOfGroupInPage[i]; index++) {
                    MeasureGroupShape measureGroupShape = measureGroupShapeArr[index];
                    canvas.save();
                    canvas.translate(0, groupOffsetYArr[index]);
                    // A null group stops the whole render, so that page and every later one are
                    // not written.
                    if (measureGroupShape == null) {
                        return;
                    }
                    measureGroupShape.onDraw(canvas);
                    canvas.restore();
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(new File(proPageImagePath));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    bitmap.recycle();
                }
            }
        }

    }

    /**
     * @param offsetY 都是相对每个pageGroup的左上角坐标
     */
    public void getGroupOffsetY(int[] countOfGroupInPage, int[] startIndexOfGroupInPage, float[] pageGroupHeights, float[] offsetY,
                                MeasureGroupShape[] mGroupShapes, float pageHeight, boolean needEquallySpacing) {
        // Leftover height is spread over the gaps between a page's groups, so the first group
        // touches the top and the last touches the bottom. Example: pageHeight 1000 with groups
        // 200 and 300 leaves 500 over one gap, giving offsets 0 and 200 + 500 = 700. A page with
        // one group divides by 1, but its only group has k = 0 and so stays at 0.
        for (int i = 0; i < countOfGroupInPage.length; i++) {
            float count = countOfGroupInPage[i] > 1 ? countOfGroupInPage[i] - 1 : 1;
            float distance = (pageHeight - pageGroupHeights[i]) / count;

            float top = 0;
            for (int index = startIndexOfGroupInPage[i]; index < startIndexOfGroupInPage[i] + countOfGroupInPage[i]; index++) {
                if (needEquallySpacing) {
                    offsetY[index] = distance * (index - startIndexOfGroupInPage[i]) + top;
                } else {
                    offsetY[index] = top;
                }
                top += mGroupShapes[index].getHeight();
            }
        }
    }
}
