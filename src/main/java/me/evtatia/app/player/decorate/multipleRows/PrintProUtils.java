/*
 * Lays out one track's measure groups as printed pages and writes each page to the cache directory
 * as a JPEG. initSongRenderInfor builds the beat, measure and group shapes through the
 * multiple-row builder and stores them in the fields. It then starts a worker thread that renders
 * the pages and posts a message that shows a toast. Rendering first runs measurePageAndOffsetY,
 * which fills groups greedily into pages of pageHeight and computes each group's offset from its
 * page top. The page-drawing loop reads the page fields that call sets, so that order is required.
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
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.player.decorate.AutoShapeHelper;
import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;
import me.evtatia.app.player.parse.Song;

/**
 * 打印
 */
public class PrintProUtils {

    protected MeasureGroupShape[] measureGroupShapeArr = new MeasureGroupShape[0]; // 小节组信息

    protected MeasureShape[] measureShapeArr = new MeasureShape[0]; // 所有的小节信息

    protected BeatShape[] beatShapeArr = new BeatShape[0]; // 所有的拍子信息

    protected int pageCount; // 总页数

    /**
     * Page p covers groups from startIndexOfGroupInPage[p] up to, but not including, that start
     * plus countOfGroupInPage[p].
     */
    protected int[] startIndexOfGroupInPage; // 每页里面的小节组的开始的索引

    protected int[] countOfGroupInPage; // 每页里面小节组数量

    /**
     * Indexed by group, not page; each offset is measured from the top of the group's own page.
     */
    protected float[] groupOffsetYArr; // 每个小节组的Y轴方向的偏移量

    /**
     * 传入歌曲信息，以便根据其刷新曲谱呈现信息
     * @param context 上下文环境变量
     * @param song 歌曲信息
     * @param trackIndex 轨道索引
     * @param shapeOfMeasureGroup 小节组内所包含的小节个数
     */
    public void initSongRenderInfor(final Context context, final Song song, int trackIndex, int shapeOfMeasureGroup,
                                    final float pageWidth, final float pageHeight, AutoShapeHelper.Colors colors, final boolean scattered) {
        // A null song leaves all fields untouched; otherwise every layout field is cleared before
        // rebuilding.
        if (song != null) {
            measureGroupShapeArr = new MeasureGroupShape[0];
            measureShapeArr = new MeasureShape[0];
            beatShapeArr = new BeatShape[0];
            pageCount = 0;
            startIndexOfGroupInPage = new int[0];
            countOfGroupInPage = new int[0];
            groupOffsetYArr = new float[0];
            // The page size is passed as the group size, so each group is laid out to page width;
            // scattered only affects drawing.
            SixlineAbstractMeasureBuilder.SixlineBuider sixlineBuider = new SixlineMultipleMeasureBuilder().initSongRenderInfor(context, song,
                    trackIndex, shapeOfMeasureGroup, pageWidth,  pageHeight, colors);
            measureShapeArr = sixlineBuider.measureShapeArr;
            beatShapeArr = sixlineBuider.beatShapeArr;
            measureGroupShapeArr = sixlineBuider.measureGroupShapeArr;

            // The no-argument Handler binds to the calling thread's Looper, so the toast runs on
            // that thread and not on the worker.
            Handler handler =  new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        ToastUtil.showToast("ok!!!");
                    }
                }
            };

            new Thread(new Runnable() {
                public void run() {
                    createSixlineProBitmap(song.getMusicScore().getTitle() + "" , measureGroupShapeArr, pageWidth,  pageHeight, scattered);
                    // 0x1 equals the what value the handler checks; it is posted after
                    // createSixlineProBitmap returns, including when it returns early.
                    handler.obtainMessage(0x1).sendToTarget();
                }
            }).start();
        }
    }


    // 分页，计算每个小节组的偏移量，分好页之后就可以画图
    public void measurePageAndOffsetY(MeasureGroupShape[] measureGroupShapeArr, float pageHeight, boolean scattered) {

        // Results are built in locals and stored in the fields only at the end, so the four page
        // fields change together; the page count comes first because it sizes the per-page arrays.
        int pageCount = getPageCount(measureGroupShapeArr, pageHeight);
        int[] startIndexOfGroupInPage = new int[pageCount];
        int[] countOfGroupInPage = new int[pageCount];
        float[] pageHeightArr = new float[measureGroupShapeArr.length];
        getIndexAndCountOfGroupInPageAndPageHeight(startIndexOfGroupInPage, countOfGroupInPage, pageHeightArr,
                measureGroupShapeArr, pageHeight);

        float[] groupOffsetYArr = new float[measureGroupShapeArr.length];
        getGroupOffsetY(countOfGroupInPage, startIndexOfGroupInPage, pageHeightArr, groupOffsetYArr, measureGroupShapeArr,
                pageHeight, scattered);

        this.pageCount = pageCount;
        this.startIndexOfGroupInPage = startIndexOfGroupInPage;
        this.countOfGroupInPage = countOfGroupInPage;
        this.groupOffsetYArr = groupOffsetYArr;
    }

    /**
     * Uses the greedy rule shared with getIndexAndCountOfGroupInPageAndPageHeight: a group joins
     * the current page unless it pushes the sum past pageHeight. With pageHeight 1000 and heights
     * 300, 400, 500, the sum 700 fits and 1200 does not, giving 2 pages. A group taller than a
     * page still gets its own page, and no groups gives 0.
     */
    private int getPageCount(MeasureGroupShape[] measureGroupShapeArr, float pageHeight) {
        int countOfPages = 0;
        float pageHeightSum = 0;
        if (measureGroupShapeArr.length > 0) {
            pageHeightSum += measureGroupShapeArr[0].getHeight();
            countOfPages = 1;
        }

        for (int index = 1; index < measureGroupShapeArr.length; index++) {
            if (measureGroupShapeArr[index].getHeight() + pageHeightSum > pageHeight) {
                // 换页
                countOfPages++;
                pageHeightSum = measureGroupShapeArr[index].getHeight();
            } else {
                pageHeightSum += measureGroupShapeArr[index].getHeight();
            }
        }

        return countOfPages;
    }

    // 每一页的小节组的起始索引、数量以及页内小节组的总高度
    public void getIndexAndCountOfGroupInPageAndPageHeight(int[] startIndexOfPageArr, int[] countOfGroupInPageArr,
                                                           float[] pageHeightArr, MeasureGroupShape[] measureGroupShapeArr,
                                                           float pageHeight) {
        // The output arrays must be sized by getPageCount for the same inputs, and the break rule
        // must match it. For heights 300, 400, 500 and pageHeight 1000 this yields starts [0, 2],
        // counts [2, 1] and heights [700, 500].
        float pageHeightSum = 0;
        int startIndexOfPage = 0;
        int pageCountIndex = 0;
        if (measureGroupShapeArr.length > 0) {
            pageHeightSum += measureGroupShapeArr[0].getHeight();
            startIndexOfPageArr[0] = 0; // 第一页从第0个小节组开始
            pageCountIndex++;
        }
        int index = 1;
        for (; index < measureGroupShapeArr.length; index++) {
            if (measureGroupShapeArr[index].getHeight() + pageHeightSum > pageHeight) {
                // 换页
                startIndexOfPageArr[pageCountIndex] = index;
                // The page being closed is pageCountIndex - 1; its count runs up to the group that
                // did not fit, and its height excludes that group.
                countOfGroupInPageArr[pageCountIndex - 1] = index - startIndexOfPage;
                pageHeightArr[pageCountIndex - 1] = pageHeightSum;

                pageCountIndex++;
                pageHeightSum = measureGroupShapeArr[index].getHeight();
                startIndexOfPage = index;
            } else {
                pageHeightSum += measureGroupShapeArr[index].getHeight();
            }
        }

        // 最后一页的数据
        countOfGroupInPageArr[pageCountIndex - 1] = index - startIndexOfPage;
        // No later group closes the last page, so it is closed here; after the loop, index equals
        // the group count.
        pageHeightArr[pageCountIndex - 1] = pageHeightSum;
    }

    /**
     * 按页高对小节组分页，把每一页的小节组绘制成 JPEG 图片保存到缓存目录
     *
     * @param pathName 缓存子目录名
     * @param measureGroupShapeArr 小节组信息
     * @param pageWidth 页面宽度
     * @param pageHeight 页面高度
     */
    public void createSixlineProBitmap(String pathName, MeasureGroupShape[] measureGroupShapeArr,
                                          float pageWidth, float pageHeight, boolean scattered) {
        if (!TextUtils.isEmpty(pathName)) {
            pathName = FileUtils2.getCacheDir(EvtaTiaApplication.getInstance(), new String[]{"pro_image_cache" +
                    File.separator + pathName});

            // Must precede the loop, which reads pageCount and the per-page arrays this call sets.
            measurePageAndOffsetY(measureGroupShapeArr, pageHeight, scattered);

            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                // The name carries the zero-based page index, as in page ( 0 ) .jpg;
                // FileOutputStream replaces an existing file of that name.
                String picturePath = pathName + File.separator + "page ( " + pageIndex +" )" + " .jpg";
                Bitmap bitmap = Bitmap.createBitmap((int) pageWidth, (int) pageHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // SRC mode overwrites every pixel, giving an opaque white page.
                canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
                int lastEndIndex = startIndexOfGroupInPage[pageIndex] + countOfGroupInPage[pageIndex];
                for (int index = startIndexOfGroupInPage[pageIndex]; index < lastEndIndex; index++) {
                    MeasureGroupShape measureGroupShape = measureGroupShapeArr[index];
                    canvas.save();
                    // Shifts each group down to its page offset; save and restore undo the shift
                    // before the next group is drawn.
                    canvas.translate(0, groupOffsetYArr[index]);
                    if (measureGroupShape == null) {
                        return;
                    }
                    measureGroupShape.onDraw(canvas);
                    canvas.restore();
                }

                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(new File(picturePath));  
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } finally {  
                    // Runs after both success and FileNotFoundException, so the page bitmap is
                    // recycled and the stream closed either way.
                    bitmap.recycle();
                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void getGroupOffsetY(int[] countOfGroupInPageArr, int[] startIndexOfGroupInPageArr, float[] pageHeightArr,
                                   float[] groupOffsetYArr, MeasureGroupShape[] measureGroupShapeArr,
                                   float pageHeight, boolean scattered) {

        for (int pageIndex = 0; pageIndex < countOfGroupInPageArr.length; pageIndex++) {
            // Number of gaps between the groups on the page. A lone group uses 1 to avoid dividing
            // by zero, and its gap multiplier is 0, so it stays at the top.
            float countOfGroupInPage = countOfGroupInPageArr[pageIndex] > 1 ? countOfGroupInPageArr[pageIndex] - 1 : 1;
            float blankSpacePerGroup;
            if (scattered) {
                // 如果是分散式，则计算分散式的每个空隙的高度
                blankSpacePerGroup = (pageHeight - pageHeightArr[pageIndex]) / countOfGroupInPage;
            } else {
                // 如果不是分散式布局，不需要空隙
                blankSpacePerGroup = 0;
            }

            float offsetY = 0;
            int lastEndIndex = startIndexOfGroupInPageArr[pageIndex] + countOfGroupInPageArr[pageIndex];
            for (int groupIndex = startIndexOfGroupInPageArr[pageIndex]; groupIndex < lastEndIndex;
                 groupIndex++) {
                if (scattered) {
                    // 如果采用的是分散式排列
                    float blankOfRealSpace = (groupIndex - startIndexOfGroupInPageArr[pageIndex]) * blankSpacePerGroup;
                    groupOffsetYArr[groupIndex] = offsetY + blankOfRealSpace;
                } else {
                    // 如果采用的不是分散式排列
                    groupOffsetYArr[groupIndex] = offsetY;
                }
                // The running height restarts at 0 on each page, which makes the offsets
                // page-relative.
                offsetY += measureGroupShapeArr[groupIndex].getHeight();
            }
        }
    }

}
