/*
 * Base for builders that produce the six-line score shapes of one track (beats, measures and
 * measure groups) and carry them in a SixlineBuider. Subclasses implement the building and layout
 * steps declared abstract here. They can reuse the shared steps defined here: linking each measure
 * and beat to its neighbours, attaching number notation beats to the instrument beats they
 * overlap, attaching lyrics to beats and giving every shape the same base height. PrintProUtils
 * reads the three shape arrays directly from the SixlineBuider that initSongRenderInfor returns.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.text.TextUtils;

import me.evtatia.app.player.decorate.AutoShapeHelper;
import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.player.parse.render.LyricsRender;

public abstract class SixlineAbstractMeasureBuilder {

    protected abstract SixlineBuider createBeatAndMeasureShapeWithInforAndTime(Context context, Song song,
                                                                               int trackIndex, float width,
                                                                               float height, AutoShapeHelper.Colors colors);

    public abstract SixlineBuider initSongRenderInfor(Context context, Song song, int trackIndex, int shapeOfMeasureGroup,
                                                      float widthOfMeasureGroup, float heightOfMeasureGroup, AutoShapeHelper.Colors colors);


    protected abstract void initMeasureHeadInfor(SixlineBuider sixlineBuider, int trackIndex);

    /**
     * 设置当前小节、各个拍子的的前一小节、前一拍子以及后一小节、后一拍子信息
     *
     * @param sixlineBuider 曲子信息
     */
    protected void initPreviousAndNextByBeatAndMeasure(SixlineBuider sixlineBuider) {
        // Links follow the order of the flat arrays across the whole track. The first element gets
        // null previous links, the last gets null next links, and a lone element gets both as
        // null.
        BeatShape[] beatShapeArr = sixlineBuider.beatShapeArr;
        MeasureShape[] measureShapeArr =  sixlineBuider.measureShapeArr;
        // 设置小节前一小节、后一小节信息
        for (int index = 0; index < measureShapeArr.length; index++) {
            MeasureShape previousMeasureShape = null;
            if (index != 0) {
                previousMeasureShape = measureShapeArr[index - 1];
            }

            MeasureShape currentMeasureShape = measureShapeArr[index];

            MeasureShape nextMeasureShape = null;
            if (index != measureShapeArr.length - 1) {
                nextMeasureShape = measureShapeArr[index + 1];
            }

            currentMeasureShape.setPreMeasureShape(previousMeasureShape);
            currentMeasureShape.setPreMeasureInfor(previousMeasureShape == null ? null: previousMeasureShape.getMeasureInfor());
            currentMeasureShape.setPreMeasureRender(previousMeasureShape == null ? null: previousMeasureShape.getMeasureRender());
            currentMeasureShape.setNextMeasureInfor(nextMeasureShape == null? null: nextMeasureShape.getMeasureInfor());
            currentMeasureShape.setNextMeasureRender(nextMeasureShape == null? null: nextMeasureShape.getMeasureRender());
        }


        // 设置拍子前一拍子、后一拍子信息
        for (int index = 0; index < beatShapeArr.length; index++) {
            BeatShape previousBeatShape = null;
            if (index != 0) {
                previousBeatShape = beatShapeArr[index - 1];
            }

            BeatShape currentBeatShape = beatShapeArr[index];

            BeatShape nextBeatShape = null;
            if(index != beatShapeArr.length - 1){
                nextBeatShape = beatShapeArr[index + 1];
            }

            currentBeatShape.setPreBeatShape(previousBeatShape);
            currentBeatShape.setPreBeatInfor(previousBeatShape == null? null: previousBeatShape.getBeatInfor());
            currentBeatShape.setPreChordRender(previousBeatShape == null? null: previousBeatShape.getChordRender());
            currentBeatShape.setPreBeatRender(previousBeatShape == null? null: previousBeatShape.getBeatRender());
            currentBeatShape.setNextBeatInfor(nextBeatShape == null? null: nextBeatShape.getBeatInfor());
            currentBeatShape.setNextBeatRender(nextBeatShape == null? null: nextBeatShape.getBeatRender());

            // Beats also get a direct reference to the next shape, whereas measures only receive
            // the next measure's infor and render.
            currentBeatShape.setNextBeatShape(nextBeatShape);
        }

    }

    /**
     * 用来添加谱子的音符信息
     *
     * @param resultBuilder 包含本轨道音符信息的拍子shape对象
     * @param notationBuilder 包含数字谱信息的拍子shape对象
     */
    protected void  initNumberNotationInfor(SixlineBuider resultBuilder, SixlineBuider notationBuilder) {
        // 初始化数字谱信息
        for (int measureIndex = 0; measureIndex < resultBuilder.measureShapeArr.length; measureIndex++) {
            MeasureShape measureShape = resultBuilder.measureShapeArr[measureIndex];
            // The notation builder is read at the same measure index, so it must have at least as
            // many measures as the result builder.
            MeasureShape numberNotationMeasureShape = notationBuilder.measureShapeArr[measureIndex];
            measureShape.getShapeHelper().addShowInfor(268435456L);
            measureShape.setDrawNumeration(true);
            measureShape.setNumberNotationMeasureShape(numberNotationMeasureShape);
            for (int beatIndexInMeasure = 0; beatIndexInMeasure < numberNotationMeasureShape.getBeatShapes().length; beatIndexInMeasure++) {
                BeatShape numberNotationBeatShape = numberNotationMeasureShape.getBeatShape(beatIndexInMeasure);
                int blongIndex;
                // Searches for the instrument beat whose [start, end) range holds the notation
                // beat's start. The first notation beat always goes to instrument beat 0, and if
                // no beat holds the start the search stops on the last beat, which keeps
                // blongIndex a valid index.
                for (blongIndex = 0; blongIndex < measureShape.getBeatShapes().length; blongIndex++) {
                    if (beatIndexInMeasure == 0) {
                        break;
                    }
                    BeatShape musicalInstrumentBeatShape = measureShape.getBeatShape(blongIndex);

                    if (numberNotationBeatShape.getStartTime() >= musicalInstrumentBeatShape.getStartTime()
                            && numberNotationBeatShape.getStartTime() < musicalInstrumentBeatShape.getEndTime()) {
                        break;
                    }
                    if (blongIndex == measureShape.getBeatShapes().length - 1) { // 在最后一个地方仍然没有找到
                        break;
                    }
                }
                // 选择哪一个拍子进行分配
                BeatShape musicalInstrumentBeatShape = measureShape.getBeatShape(blongIndex);
                // A notation beat that starts before the instrument beat's midpoint stays with it.
                // Otherwise it stays only if the instrument beat ends after the notation beat's
                // midpoint; if not, it moves to the next instrument beat, or stays on the last
                // one. Example with instrument beats [0, 480) and [480, 960): a later notation
                // beat [300, 600) has midpoint 450 < 480 and stays on beat 0, while [400, 700) has
                // midpoint 550 and moves to beat 1.
                if (numberNotationBeatShape.getStartTime() < (musicalInstrumentBeatShape.getStartTime() + musicalInstrumentBeatShape.getEndTime()) / 2.0) {
                    measureShape.getBeatShape(blongIndex).addNumberBeatShapes(numberNotationBeatShape);
                } else {
                    if (musicalInstrumentBeatShape.getEndTime() > (numberNotationBeatShape.getStartTime() + numberNotationBeatShape.getEndTime()) / 2.0) {
                        measureShape.getBeatShape(blongIndex).addNumberBeatShapes(numberNotationBeatShape);
                    } else { // 向右面分配
                        if (blongIndex < measureShape.getBeatShapes().length - 1) { // 不是最后一个拍子
                            blongIndex++;
                        }
                        measureShape.getBeatShape(blongIndex).addNumberBeatShapes(numberNotationBeatShape);
                    }
                }

            }
            // Runs after the whole measure is distributed, so initNumberData sees every notation
            // beat assigned to its beat; each beat also receives the measure's full notation beat
            // array.
            for (int beatIndexInMeasure = 0; beatIndexInMeasure < measureShape.getBeatShapes().length; beatIndexInMeasure++) {
                measureShape.getBeatShape(beatIndexInMeasure).setNumberNotationBeatShapeArr(numberNotationMeasureShape.getBeatShapes());
                measureShape.getBeatShape(beatIndexInMeasure).initNumberData();
            }
        }
    }


    /**
     * 将拍子和歌词信息关联起来
     *
     * @param sixlineBuider 曲子信息
     */
    protected void initLyrics(SixlineBuider sixlineBuider) {
        BeatShape[] beatShapeArr = sixlineBuider.beatShapeArr;
        // Lyrics come from the track render at trackIndex; a null array leaves every beat without
        // lyrics.
        LyricsRender[] regularLyricsRenderArr = sixlineBuider.song.getMusicScoreRender().trackRenderArr[sixlineBuider.trackIndex].lyricsRenderArr;
        for (int index = 0; regularLyricsRenderArr != null && index < regularLyricsRenderArr.length; index++){
            // beatRenderIndex is used directly as a position in the flat beatShapeArr, so the two
            // must follow the same beat order.
            BeatShape beatShape = beatShapeArr[regularLyricsRenderArr[index].beatRenderIndex];
            beatShape.setLyric(regularLyricsRenderArr[index].data);
            // Every referenced beat gets its lyric and lyric width set, but the extra show info is
            // added only for non-empty text.
            beatShape.initLyricsBaseWidth();
            AutoShapeHelper autoShapeHelper = beatShape.getShapeHelper();
            if(!TextUtils.isEmpty(regularLyricsRenderArr[index].data)){
                autoShapeHelper.addShowInfor(536870912L);
            }
        }
    }

    /**
     * 进行各项宽度的初始化
     * @param build 曲谱信息
     * @param colors 按照相应的 Index 显示相应的颜色
     */
    protected abstract void initBaseWidth(SixlineBuider build, AutoShapeHelper.Colors colors);

    protected abstract void initPreviousAndNextChordInforByBeatAndMeasure(SixlineBuider totalBuilder);

    /**
     * 设置各个拍子以及各个小节的基础高度
     * @param sixlineBuider 整首曲子的相关信息
     * @param modeHeight 基础高度
     */
    protected void initBaseHeight(SixlineBuider sixlineBuider, float modeHeight) {
        for (int index = 0; index < sixlineBuider.beatShapeArr.length; index++) {
            BeatShape beatShape = sixlineBuider.beatShapeArr[index];
            beatShape.setBaseHeight(modeHeight);
        }
        for (int i = 0; i < sixlineBuider.measureShapeArr.length; i++) {
            MeasureShape measureShape = sixlineBuider.measureShapeArr[i];
            measureShape.setBaseHeight(modeHeight);
        }
    }

    /**
     * 计算小节组高度，宽度，根据拍子/小节/小节组构建信息初始化
     *
     * @param context 上下文环境变量
     * @param sixlineBuider 小节构造器
     * @param widthOfMeasureGroup 小节组宽度
     * @param heightOfMeasureGroup 小节组高度
     */
    protected abstract void initMeasureGroupAndPosition(Context context, SixlineBuider sixlineBuider,
                                                       float widthOfMeasureGroup, float heightOfMeasureGroup,
                                                       AutoShapeHelper.Colors colors);

    /**
     * Builders and PrintProUtils in this package read and write the package-private fields
     * directly. The shape arrays start empty rather than null, so readers can loop over them
     * before building.
     */
    public static  class SixlineBuider{

        Song song;  // 曲子信息

        int trackIndex; // 轨道索引

        float totalWidth; // 总宽度

        float totalHeight; // 总高度

        MeasureGroupShape[] measureGroupShapeArr = new MeasureGroupShape[0]; // 小节组信息

        MeasureShape[] measureShapeArr = new MeasureShape[0]; // 小节信息

        BeatShape[] beatShapeArr = new BeatShape[0]; // 拍子信息


    }

}
