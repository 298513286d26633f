/*
 * Lays out and draws one beat of a six-line guitar tab: fret numbers or muted marks, the chord
 * name, strokes, bends, ties, slide/hammer/pull labels, palm-mute and harmonic marks, arpeggios,
 * grid lines, lyrics and a playback cursor. Callers fill the beat's note data, chord infos,
 * neighbour links, positions and timing through setters, then call initDrawNotesInfor, which turns
 * the note data into cached drawing data that onDraw later paints in a fixed order. Neighbour
 * beats are linked through the pre and next fields, which ties, slide labels and the
 * number-notation width use to measure distances or scan ahead. One Paint and one Path are shared
 * by every drawing step, so each step sets the style and colour it needs. The number-notation part
 * collects helper beats, records their index range in the measure and works out how much extra
 * width their digits and lyrics need beyond the tab width.
 */
package me.evtatia.app.player.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.ReplayScoreEntity;
import me.evtatia.app.player.decorate.multipleRows.MeasureGroupShapeView;
import me.evtatia.app.player.parse.covert.BeatInfor;
import me.evtatia.app.player.parse.covert.ChordInfor;
import me.evtatia.app.player.parse.covert.NoteInfor;
import me.evtatia.app.player.parse.render.BeatRender;
import me.evtatia.app.player.parse.render.ChordRender;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util2.ScreenMetrics;

/**
 * 六线谱中一拍的绘制
 * 音符、和弦、扫弦、推弦、击勾弦等效果
 */

public final class BeatShape extends Shape {
    /**
     * Shared by every drawing step of this beat; each step sets its own style, colour, stroke
     * width or text size before drawing, so no step may rely on what an earlier step left on it.
     */
    protected Paint paint;
    /**
     * Reused for the harmonic diamond and the arpeggio segments; it is reset before each new
     * outline.
     */
    protected Path path;
    /**
     * Changed only through setIsPlaying; when true, onDraw paints the cursor rectangle over the
     * beat's cell as its last step.
     */
    private boolean isPlaying;
    /**
     * Used to decode the empty-beat bitmaps and handed to the UnitShapeMananger factories.
     */
    protected Context context;

    /**
     * Rows follow durations 1, 2, 4, 8, 16, 32 and 64 in the order drawEmptyBeat matches them;
     * columns are plain, dotted and double dotted. Example: a dotted duration of 4 picks row 2,
     * column 1.
     */
    private static final int[][] EMPTY_BEAT_RES = new int[][]{
            {R.drawable.duration1, R.drawable.duration1_dotted, R.drawable.duration1_dotted_dotted},
            {R.drawable.duration2, R.drawable.duration2_dotted, R.drawable.duration2_dotted_dotted},
            {R.drawable.duration4, R.drawable.duration4_dotted, R.drawable.duration4_dotted_dotted},
            {R.drawable.duration8, R.drawable.duration8_dotted, R.drawable.duration8_dotted_dotted},
            {R.drawable.duration16, R.drawable.duration16_dotted, R.drawable.duration16_dotted_dotted},
            {R.drawable.duration32, R.drawable.duration32_dotted, R.drawable.duration32_dotted_dotted},
            {R.drawable.duration64, R.drawable.duration64_dotted, R.drawable.duration64_dotted_dotted},
    };

    private int beatIndex;// 拍子的index
    private int beatIndexInGroup;// 组中拍子所在的index
    private int beatIndexInMeaure;// 小节中拍子所在的index
    private int beatTotalCount;// 所在小节的拍子数目
    private int measureIndex;// 小节所在的index
    private int measureTotalCount;// 含有的小节数目
    private int groupIndex;// 组所在index
    private int groupToTalCount;// 组总数目
    private float positionStartXInMeasure;// beatShape在当前measureShape内的起始X坐标
    private float positionEndXInMeasure;// beatShape在当前measureShape内的结束X坐标
    private float positionStartXInMeasureGroup;// beatShape在当前measureShapeGroup内的起始X坐标
    private float positionEndXInMeasureGroup;// beatShape在当前measureShapeGroup内的结束X坐标
    private float positionStartXInTotalAsSingleLine;// 把所有小节组当作一行时beatShape在全局内的起始X坐标
    private float positionEndXInTotalAsSingleLine;// 把所有小节组当作一行时beatShape在全局内的结束X坐标
    private float positionStartY;// beatShape所在行的起始Y坐标
    private float positionEndY;// beatShape所在行的结束Y坐标
    private float baseWidth;// beatShape的基础宽度
    private float baseHeight;// beatShape的基础高度
    private float realWidth;// beatShape的实际宽度,也就是实际绘制的区域
    private float realHeight;// beatShape的实际高度
    /**
     * Measured width of the lyric at lyric text size; it stays zero until initLyricsBaseWidth
     * runs, and it is read by drawLyrics for centring and by getNumberNotationBeatWidth for lyric
     * spacing.
     */
    private float lyricWidth;

    private double startTime;// 开始时间
    private double endTime;// 结束时间
    private int beatCountInGroup;
    /**
     * nextBeatShape supplies the next start X for the slide-label width and the forward scan in
     * getNumberNotationBeatWidth; preBeatShape supplies the start X that sets the tie width.
     */
    private BeatShape nextBeatShape;
    private BeatShape preBeatShape;
    private BeatRender beatRender;
    private BeatRender preBeatRender;
    private BeatRender nextBeatRender;
    private ChordRender preChordRender;
    private ChordRender chordRender;
    private BeatInfor beatInfor; // 节拍
    /**
     * Must be set before initDrawNotesInfor, because getSPHShapes compares each note with the next
     * beat's note on the same string to choose its label.
     */
    private BeatInfor nextBeatInfor;
    private BeatInfor preBeatInfor;

    private UnitShapeChord chrodShape;
    private UnitShapBend[] bendShapes;// 推弦效果 与音符数组一一对应
    /**
     * True when the beat is marked empty or has no notes; onDraw then paints a duration bitmap in
     * place of the notes and their effects.
     */
    private boolean isDrawEmpty;
    /**
     * Set by getBendShapes once any note carries a bend; drawNoteEffect returns at once while it
     * is false.
     */
    private boolean isDrawbend = false;
    /**
     * True when the stroke's notes all match the chord fingering; the fret numbers are then left
     * out and the stroke shape is drawn at the number column in their place.
     */
    private boolean isBigStrokeChord;
    private UnitShapeStroke unitShapeStroke;
    /**
     * Filled by addNumberBeatShapes in call order; initNumberData reads only its first and last
     * entry to form the index range.
     */
    private List<BeatShape> numberBeatShapes; // 辅助绘制简谱的数据
    private boolean hasNumberBeatShape; // 是否有辅助绘制的简谱数据
    private int startStrokeIndex;// 扫弦起始的弦下标
    private int endStrokeIndex;// 扫弦结束的弦下标
    private float chordPositionsInBeat; // 绘制吉他和弦的位置

    private String lyric; //歌词
    private UnitShapeSPH[] shtShapes;
    /**
     * Indexed by string 0-5; null when no note in the beat gets a slide, hammer or pull label.
     */
    private UnitShapeSPH[] sphShapes;
    /**
     * Set by getSPHShapes once a label is created; it guards both SPH drawing methods and moves
     * the base of the beat-effect label stack.
     */
    private boolean hasSphShape;
    private float measureHeadSupplementWidth; // 如果小节首拍比较短需要补齐宽度
    private boolean needSupplementMeasureHead; // 是否需要补齐宽度

    private ChordInfor drawChordInfor;// 用于绘制和弦
    private ChordInfor effectChordInfor;// 用于判断音符是否与和弦指法一致
    /**
     * 绘制音符数组，
     * 二维数组
     * 第一个下标是弦的下标0-5
     * 第二个下标：0是品格，1是音符效果：0不绘制，1绘制常规的音符，2绘制带圆圈的哑弦x，3绘制和弦音x
     */
    private int[][] noteDrawInforArr;

    /**
     * Each entry is the fret width for a string that carries a note and 0 otherwise, so the grid
     * line on that string starts to the right of the number.
     */
    private float[] sixLineOffsetXArr;// 有音符的弦在x方向上的偏移
    /**
     * Passed to the colour lookup for note marks and to the stroke shape when the stroke covers
     * the whole chord, so those colours can follow the score state.
     */
    private ReplayScoreEntity.ScoreStatus scoreStatus;

    //简谱数据
    private BeatShape[] numberNotationBeatShapeArr;
    /**
     * Inclusive start; together with the exclusive end below, equal values mean this beat carries
     * no number-notation data.
     */
    private int numberNotationBeatStartIndexInMeasure;
    private int numberNotationBeatEndIndexInMeasure;// 简谱拍子的结束index（不含）


    /**
     * The AutoShapeHelper kept by the superclass supplies every size, offset and colour used
     * below.
     */
    public BeatShape(Context context, AutoShapeHelper shapeHelper) {
        super(shapeHelper);
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
    }

    /**
     * Example: helper beats at measure indexes 2, 3 and 4 give start 2 and end 5; an empty or null
     * list gives 0 and 0, an empty range. It must run after the last addNumberBeatShapes call and
     * relies on the helpers having been added in measure order.
     */
    public void initNumberData() {
        numberNotationBeatStartIndexInMeasure = ListUtils.isEmpty(numberBeatShapes) ? 0 : numberBeatShapes.get(0).beatIndexInMeaure;
        numberNotationBeatEndIndexInMeasure = ListUtils.isEmpty(numberBeatShapes) ? 0 : numberBeatShapes.get(numberBeatShapes.size() - 1).beatIndexInMeaure + 1;
    }

    /**
     * Creates the list on first use; the same beat added twice is kept twice.
     */
    public void addNumberBeatShapes(BeatShape beatShape) {
        if (numberBeatShapes == null) {
            numberBeatShapes = new ArrayList<BeatShape>();
        }
        numberBeatShapes.add(beatShape);
        hasNumberBeatShape = true;
    }

    /**
     * The order of steps matters: isDrawEmpty must be known before getStrokeShape, and
     * isBigStrokeChord before getNoteDrawInforArr, which skips note types for such a stroke.
     * beatInfor, drawChordInfor, effectChordInfor and nextBeatInfor must all be set before this
     * call, since later setter calls do not refresh these caches.
     */
    public void initDrawNotesInfor() {
        // Built from the chord to be drawn; fingering checks use effectChordInfor instead.
        chrodShape = UnitShapeMananger.getChordShape(context, drawChordInfor, shapeHelper);
        isDrawEmpty = (beatInfor.isEmpty || beatInfor.noteInforArr == null || beatInfor.noteInforArr.size() == 0);
        unitShapeStroke = getStrokeShape();
        isBigStrokeChord = (unitShapeStroke != null) && unitShapeStroke.isAllChord();
        noteDrawInforArr = getNoteDrawInforArr();
        bendShapes = getBendShapes();
        sixLineOffsetXArr = getSixLineOffset();
        sphShapes = getSPHShapes();
    }

    /**
     * Returns an array parallel to noteInforArr with a bend shape where a note has a bend; null
     * when notes exist but none bends, and an empty array when beatInfor or its note list is null.
     * drawNoteEffect maps each array position back to its note to find the string.
     */
    private UnitShapBend[] getBendShapes() {
        UnitShapBend[] bendShapes = new UnitShapBend[0];
        if (beatInfor != null && beatInfor.noteInforArr != null) {
            int size = beatInfor.noteInforArr.size();
            bendShapes = new UnitShapBend[size];
            for (int index = 0; index < size; index++) {
                NoteInfor notInfor = beatInfor.noteInforArr.get(index);
                if (notInfor.bend != null) {
                    bendShapes[index] = UnitShapeMananger.getBendShape(context, notInfor.bend.type, shapeHelper);
                    isDrawbend = true;
                }
            }
            // With no bend found, the array is dropped so callers see null.
            if (!isDrawbend) {
                bendShapes = null;
            }
        }
        return bendShapes;
    }

    /**
     * 获取和弦的指法数组
     *
     * @param chordInfo 和弦的信息
     * @return 六根弦的byte数组，没有和弦时全为-1
     */
    private byte[] getChordStringWithIndex(ChordInfor chordInfo) {
        byte[] sixStringWithIndex;
        // Without a chord every string reads -1, so a note matches the fingering only if its own
        // fret is -1 as well.
        if (chordInfo != null) {
            // A chord shape is built here only to read its six-entry fingering, indexed by string.
            UnitShapeChord chordShape = UnitShapeMananger.getChordShape(context, chordInfo, shapeHelper);
            sixStringWithIndex = chordShape.getChordStringWithIndex();
        } else {
            sixStringWithIndex = new byte[]{-1, -1, -1, -1, -1, -1};
        }
        return sixStringWithIndex;
    }

    /**
     * 返回需要绘制哪些音符，还是音符效果，还是不绘制
     *
     * @return 每根弦的品格和绘制类型
     */
    private int[][] getNoteDrawInforArr() {
        // Every string starts at fret -1 with type 0, so a string without a note draws nothing;
        // empty beats and whole-chord strokes return these defaults unchanged.
        int[][] noteDrawInforArr = new int[][]{{-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}};
        if (!isBigStrokeChord && !isDrawEmpty) {
            byte[] sixStringWithIndex = getChordStringWithIndex(effectChordInfor);
            NoteInfor noteInfor;
            for (int index = 0; index < beatInfor.noteInforArr.size(); index++) {
                noteInfor = beatInfor.noteInforArr.get(index);
                // The note's string index chooses the row, so it must lie in 0-5; a second note on
                // the same string overwrites the first.
                byte index1 = noteInfor.index;
                noteDrawInforArr[index1][0] = noteInfor.fret;
                // Dead notes are checked first, then the fingering match. Example: fret 3 on
                // string 2 with fingering 3 at index 2 gives type 3, drawn as a plain x; fret 5
                // there gives type 1, drawn as "5"; a dead note gets type 2 even when its fret
                // matches.
                if (noteDrawInforArr[index1][0] != -1) {
                    if (noteInfor.isDead) {
                        noteDrawInforArr[index1][1] = (byte) 2;// 绘制哑音x
                    } else if (noteDrawInforArr[index1][0] == sixStringWithIndex[index1]) {
                        noteDrawInforArr[index1][1] = (byte) 3;// 绘制和弦音x
                    } else {
                        noteDrawInforArr[index1][1] = (byte) 1;// 绘制普通音符
                    }
                }
            }
        }
        return noteDrawInforArr;
    }

    /**
     * Builds a stroke only for a beat with notes and a non-zero up or down stroke value; it also
     * records the stroke's first and last string for drawStrokeShape.
     */
    private UnitShapeStroke getStrokeShape() {
        UnitShapeStroke stroke = null;
        if (!isDrawEmpty && (beatInfor.upStroke != 0 || beatInfor.downStroke != 0)) {
            byte[] sixStringWithIndex = getChordStringWithIndex(effectChordInfor);
            int index = 0;
            boolean isOpenChord = true;
            boolean isAllChord = false;
            // The scan stops at the first note whose fret differs from the fingering; reaching the
            // end of the list means every note matches the chord.
            for (; index < beatInfor.noteInforArr.size(); index++) {
                NoteInfor noteInfor = beatInfor.noteInforArr.get(index);
                byte index1 = noteInfor.index;
                if (sixStringWithIndex[index1] == noteInfor.fret) {
                    continue;
                } else {
                    break;
                }
            }
            if (index == beatInfor.noteInforArr.size()) {
                isAllChord = true;
                index = 0;
                // 判断是否只有最后一个音不是哑音
                while (index < beatInfor.noteInforArr.size()) {
                    NoteInfor noteInfor = beatInfor.noteInforArr.get(index);
                    if (noteInfor.isDead) {
                        index++;
                    } else {
                        break;
                    }
                }
                // For a stroke that matches the chord, leading dead notes are skipped and
                // isOpenChord holds when the first live note is the last one. Example: dead, dead,
                // live over three notes stops at 2, which equals size-1, so true; all dead ends at
                // 3, so false. When the notes do not all match, isOpenChord keeps its initial
                // true.
                isOpenChord = index == beatInfor.noteInforArr.size() - 1;
            }
            // The stroke ends come from list order, not from the lowest and highest string index,
            // so the note list is expected in string order.
            NoteInfor noteInfor0 = beatInfor.noteInforArr.get(0);
            NoteInfor noteInforLast = beatInfor.noteInforArr.get(beatInfor.noteInforArr.size() - 1);
            startStrokeIndex = noteInfor0.index;
            endStrokeIndex = noteInforLast.index;
            // A non-zero upStroke picks the up direction even if downStroke is also set.
            stroke = UnitShapeMananger.getStrokeShape(context, beatInfor.upStroke != 0, isAllChord, isOpenChord, shapeHelper);
        }
        return stroke;
    }

    /**
     * Extra width set by getNumberNotationBeatWidth when a lyric on the measure's first beat
     * overhangs the measure start.
     */
    public float getMeasureHeadSupplementWidth() {
        return measureHeadSupplementWidth;
    }

    public void setMeasureHeadSupplementWidth(float measureHeadSupplementWidth) {
        this.measureHeadSupplementWidth = measureHeadSupplementWidth;
    }

    public boolean isNeedSupplementMeasureHead() {
        return needSupplementMeasureHead;
    }

    public void setNeedSupplementMeasureHead(boolean needSupplementMeasureHead) {
        this.needSupplementMeasureHead = needSupplementMeasureHead;
    }

    /**
     * baseX is the left edge of the text and baseY its baseline.
     */
    private void drawText(float textSize, int color, String text, Canvas canvas, float baseX, float baseY) {
        paint.setColor(color);
        paint.setStyle(Style.FILL);
        paint.setTextSize(textSize);
        canvas.drawText(text, baseX, baseY, paint);
    }

    /**
     * Centres the text by moving x left by half its measured width and the baseline down by half
     * its measured height. Example: text 20 wide and 10 high centred at (50, 40) is drawn from x
     * 40 on baseline 45.
     */
    private void drawTextByCenterPoint(float textSize, int color, String text, Canvas canvas, float centerX, float centerY) {
        paint.setColor(color);
        paint.setStyle(Style.FILL);
        paint.setTextSize(textSize);
        canvas.drawText(text, centerX - ScreenMetrics.measureTextWidth(paint, text) * 0.5f, centerY + ScreenMetrics.measureTextHeight(paint, text) * 0.5f, paint);
    }

    public BeatShape getNextBeatShape() {
        return nextBeatShape;
    }

    public boolean isDrawChord() {
        return drawChordInfor != null;
    }

    public BeatShape getPreBeatShape() {
        return preBeatShape;
    }

    /**
     * Coordinates are local to the beat, with x 0 at its left edge; the grid lines are drawn after
     * the notes and effects, and the cursor last so it paints over the whole cell.
     */
    @Override
    public void onDraw(Canvas canvas, Object[] obj) {
        drawChord(canvas);
        if (isDrawEmpty) {
            drawEmptyBeat(this.beatInfor, canvas);
        } else {
            drawNotes(canvas);
            drawStrokeShape(canvas);
            drawNoteTies(canvas);
            drawNoteEffect(canvas);
            drawBeatEffect(canvas);
            drawSPH(canvas);
        }
        drawSixLinesHorizontal(canvas);
        // Lyrics are left out when the helper's container check on this flag is true.
        if (!shapeHelper.container(268435456L)) {
            drawLyrics(canvas);
        }
        drawPlayingState(isPlaying, shapeHelper.mNoteFretWidth, shapeHelper.mSixlineAreaHeight, canvas);
    }

    private void drawSixLinesHorizontal(Canvas canvas) {
        canvas.save();
        canvas.translate(0, shapeHelper.mSixlineAreaOffsetY);
        paint.setStyle(Style.STROKE);
        paint.setColor(shapeHelper.getColors().getSixline_grid_color());
        paint.setStrokeWidth(2);
        // Lines run from each string's offset to the beat's real width; the y of line n is (n+1)
        // units below the area top. Example: a unit of 20 puts the lines at 20, 40, up to 120.
        float mSixlineAreaWidth = getRealWidth();
        for (int index = 0; index < 6; index++) {
            float startEndY = (index + 1) * shapeHelper.mSixlineUnitHeight;
            canvas.drawLine(0 + (sixLineOffsetXArr != null ? sixLineOffsetXArr[index] : 0), startEndY, mSixlineAreaWidth, startEndY, paint);
        }
        canvas.restore();
    }

    private void drawChord(Canvas canvas) {
        // save and restore keep any transform made by the chord shape from reaching later steps.
        if (chrodShape != null) {
            canvas.save();
            chrodShape.onDraw(canvas, chordPositionsInBeat, shapeHelper.mChordNameOffsetY, !shapeHelper.container(262144L));
            canvas.restore();
        }
    }

    private void drawLyrics(Canvas canvas) {
        // A lyric of "-" counts as no lyric. The text is centred on the fret column, its left edge
        // at fretWidth/2 - lyricWidth/2, with its baseline at 60% of the lyric area height;
        // lyricWidth must have been set by initLyricsBaseWidth.
        if (!TextUtils.isEmpty(lyric) && !"-".equals(lyric)) {
            drawText(shapeHelper.mLyricTextSize, shapeHelper.getColors().getSixline_lyrics_color(), lyric, canvas, -lyricWidth / 2.0f + shapeHelper.mNoteFretWidth / 2.0f, shapeHelper.mLyricAreaOffsetY + shapeHelper.mLyricAreaHeight * 0.6f);
        }
    }

    private void drawEmptyBeat(BeatInfor beatInfor, Canvas canvas) {
        canvas.save();
        canvas.translate(0, shapeHelper.mSixlineAreaOffsetY);
        // Durations other than 1, 2, 4, 8, 16, 32 and 64 keep index 0, the image for duration 1.
        int typeIndex = 0;
        if (beatInfor.duration == 1) {
            typeIndex = 0;
        } else if (beatInfor.duration == 2) {
            typeIndex = 1;
        } else if (beatInfor.duration == 4) {
            typeIndex = 2;
        } else if (beatInfor.duration == 8) {
            typeIndex = 3;
        } else if (beatInfor.duration == 16) {
            typeIndex = 4;
        } else if (beatInfor.duration == 32) {
            typeIndex = 5;
        } else if (beatInfor.duration == 64) {
            typeIndex = 6;
        }

        int dottedIndex = 0;
        if (beatInfor.isDotted) {
            dottedIndex = 1;
        }
        // When both flags are set, double dotted wins.
        if (beatInfor.isDoubleDotted) {
            dottedIndex = 2;
        }

        Bitmap beatBitmap;
        // The bitmap is decoded from resources on every draw and recycled right after it is drawn.
        beatBitmap = BitmapFactory.decodeResource(context.getResources(), EMPTY_BEAT_RES[typeIndex][dottedIndex]);
        Rect src = new Rect(0, 0, beatBitmap.getWidth(), beatBitmap.getHeight());
        // Scaled to the fret width with its aspect ratio kept and centred vertically in the
        // six-line area. Example: a 40x80 bitmap with fret width 20 becomes 20x40, its top at
        // areaHeight/2 - 20.
        canvas.drawBitmap(beatBitmap, src, new RectF(0, shapeHelper.mSixlineAreaHeight * 0.5f - beatBitmap.getHeight() * shapeHelper.mNoteFretWidth / beatBitmap.getWidth() * 0.5f, shapeHelper.mNoteFretWidth, shapeHelper.mSixlineAreaHeight * 0.5f + beatBitmap.getHeight() * shapeHelper.mNoteFretWidth / beatBitmap.getWidth() * 0.5f), paint);
        beatBitmap.recycle();
        canvas.restore();
        // Clears any colour filter left on the shared paint.
        paint.setColorFilter(null);
    }

    /**
     * 描绘推弦
     */
    private void drawNoteEffect(Canvas canvas) {
        if (isDrawbend) {
            // Because bendShapes and noteInforArr share positions, the position gives the note
            // whose string sets the bend's y; x is the fret width, the right edge of the number
            // column.
            int length = bendShapes.length;
            for (int index = 0; index < length; index++) {
                if (bendShapes[index] != null) {
                    NoteInfor noteInfor = beatInfor.noteInforArr.get(index);
                    bendShapes[index].onDraw(canvas, shapeHelper.mNoteFretWidth, (noteInfor.index + 1) * shapeHelper.mSixlineUnitHeight + shapeHelper.mSixlineAreaOffsetY);
                }
            }
        }
    }

    /**
     * 描绘音符
     */

    private void drawNotes(Canvas canvas) {
        // Skipped for a whole-chord stroke, whose stroke shape is drawn where the numbers would
        // be.
        if (!isBigStrokeChord) {
            if (noteDrawInforArr != null) {
                canvas.save();
                canvas.translate(0, shapeHelper.mSixlineAreaOffsetY);
                for (int index = 0; index < noteDrawInforArr.length; index++) {
                    if (noteDrawInforArr[index][1] != 0) {
                        // circleLeft is the right edge of the number column, so every mark centres
                        // on x = fretWidth/2 and on its string's line.
                        float circleLeft = 0 + shapeHelper.mNoteFretWidth;
                        float centerY = (index + 1) * shapeHelper.mSixlineUnitHeight;
                        paint.setStyle(Style.FILL);
                        paint.setColor(shapeHelper.getColors().getBeatEffectColor(scoreStatus));
                        paint.setStrokeWidth(2);
                        paint.setTextSize(shapeHelper.mNoteTextSize);
                        // Type 2 draws an outlined circle of radius 0.45 unit with an x inside,
                        // type 3 only the x, and any other non-zero type the fret number.
                        if (noteDrawInforArr[index][1] == 2) {
                            paint.setStyle(Style.STROKE);
                            paint.setColor(shapeHelper.getColors().getBeatEffectColor(scoreStatus));
                            canvas.drawCircle((0 + circleLeft) * 0.5f, centerY, shapeHelper.mSixlineUnitHeight * 0.45f, paint);
                            paint.setStyle(Style.FILL);
                            drawTextByCenterPoint(shapeHelper.mNoteTextSize, shapeHelper.getColors().getBeatEffectColor(scoreStatus), "x", canvas, (circleLeft + 0) * 0.5f, centerY);
                        } else if (noteDrawInforArr[index][1] == 3) {
                            drawTextByCenterPoint(shapeHelper.mNoteTextSize, shapeHelper.getColors().getBeatEffectColor(scoreStatus), "x", canvas, (circleLeft + 0) * 0.5f, centerY);
                        } else {
                            String text = noteDrawInforArr[index][0] + "";
                            drawTextByCenterPoint(shapeHelper.mNoteTextSize, shapeHelper.getColors().getBeatEffectColor(scoreStatus), text, canvas, (circleLeft + 0) * 0.5f, centerY);
                        }
                    }
                }
                canvas.restore();
            }
        }
    }

    /**
     * 正在播放时描绘当前拍的光标
     */

    private void drawPlayingState(boolean isPlaying, float width, float height, Canvas canvas) {
        if (isPlaying) { // playing
            canvas.save();
            canvas.translate(0, shapeHelper.mSixlineAreaOffsetY);
            // The cursor covers the fret column across the full six-line area height, with corners
            // of radius 10.
            RectF rect = new RectF(0, 0, width, height);
            paint.setColor(shapeHelper.getColors().getSixline_beat_cursor_color());
            paint.setStyle(Style.FILL);
            canvas.drawRoundRect(rect, 10, 10, paint);
            canvas.restore();
        }
    }

    /**
     * Same drawing as drawSPH, but the vertical offsets come from the given measure's helper so
     * the labels land on that measure's rows, while x and fret width still come from this beat's
     * helper.
     */
    public void drawSupplementSPH(MeasureShape measureShape, Canvas canvas) {
        if (hasSphShape) {
            float shtWidth = 0;
            // The label spans from this beat to the next beat's start in single-line coordinates,
            // so it can reach across a row break; the last beat uses its own real width. Example:
            // starts at 300 and 360 give 60.
            if (nextBeatShape == null) {
                shtWidth = realWidth;
            } else {
                shtWidth = nextBeatShape.positionStartXInTotalAsSingleLine - positionStartXInTotalAsSingleLine;
            }

            for (int index = 0; index < sphShapes.length; index++) {
                if (sphShapes[index] != null) {
                    sphShapes[index].onDraw(canvas, shapeHelper.mNoteFretWidth * 0.5f, measureShape.shapeHelper.mSixlineAreaOffsetY + measureShape.shapeHelper.mSixlineUnitHeight * 0.5f + measureShape.shapeHelper.mSixlineUnitHeight * index, shtWidth);
                }
            }
        }
    }

    private void drawSPH(Canvas canvas) {
        if (hasSphShape) {
            float shtWidth = 0;
            if (nextBeatShape == null) {
                shtWidth = realWidth;
            } else {
                shtWidth = nextBeatShape.positionStartXInTotalAsSingleLine - positionStartXInTotalAsSingleLine;
            }

            for (int index = 0; index < sphShapes.length; index++) {
                if (sphShapes[index] != null) {
                    // A label for string n sits (n + 0.5) units below the area top, between that
                    // string's line and the one above. Example: string 0 is centred half a unit
                    // below the top, above the first line.
                    sphShapes[index].onDraw(canvas, shapeHelper.mNoteFretWidth * 0.5f, shapeHelper.mSixlineAreaOffsetY + shapeHelper.mSixlineUnitHeight * 0.5f + shapeHelper.mSixlineUnitHeight * index, shtWidth);
                }
            }
        }
    }


    /**
     * 描绘拍上的效果：琶音、闷音P.M.、泛音
     */

    private void drawBeatEffect(Canvas canvas) {
        // Beats without notes draw no arpeggio, palm-mute or harmonic marks.
        if (beatInfor.noteInforArr == null || beatInfor.noteInforArr.isEmpty()) {
            return;// prevent empty and slient beat
        } else {
            drawArpeggioShape(beatInfor, canvas);

            float startX = 0;
            float startY = shapeHelper.mSixlineAreaOffsetY;
            float width = shapeHelper.mNoteFretWidth;
            // With a label on string 0 the base of the label stack moves down one unit before
            // labels are stacked upward from it.
            if (hasSphShape && sphShapes[0] != null) {
                startY += shapeHelper.mSixlineUnitHeight;
            }

            // At most one P.M. label is drawn, even when several notes are palm muted; each label
            // moves startY up one fret width and centres in the slot it freed. Example: offset 100
            // and width 24 put P.M. at 88.
            for (int index = 0; index < beatInfor.noteInforArr.size(); index++) {// 闷音
                NoteInfor noteInfor = beatInfor.noteInforArr.get(index);
                if (noteInfor.isPalmMute) {
                    startY -= width;
                    drawTextByCenterPoint(shapeHelper.mNoteTextSize, shapeHelper.getColors().getSixline_beat_effect_default_color(), "P.M.", canvas, startX + shapeHelper.mNoteFretWidth * 0.5f, startY + 0.5f * width);
                    break;
                }
            }
            boolean hasDrawHammerOn = false;
            boolean hasDrawhammerOff = false;
            for (int index = 0; index < beatInfor.noteInforArr.size(); index++) {// 泛音
                NoteInfor noteInfor = beatInfor.noteInforArr.get(index);
                // Harmonic 1 draws an outlined diamond and harmonic 2 a filled one;
                // hasDrawhammerOff tracks type 1 and hasDrawHammerOn type 2, so each is drawn at
                // most once per beat, stacked above any P.M. label.
                if (noteInfor.harmonic == 1 && hasDrawhammerOff == false) {
                    startY -= width;
                    drawHarmonicShape(1, canvas, startX + shapeHelper.mNoteFretWidth * 0.5f, startY + 0.5f * width);
                    hasDrawhammerOff = true;
                }
                if (noteInfor.harmonic == 2 && hasDrawHammerOn == false) {
                    startY -= width;
                    drawHarmonicShape(2, canvas, startX + shapeHelper.mNoteFretWidth * 0.5f, startY + 0.5f * width);
                    hasDrawHammerOn = true;
                }
            }
        }
    }

    public void drawHarmonicShape(int type, Canvas canvas, float centerX, float centerY) {
        canvas.save();
        canvas.translate(centerX, centerY);
        float height = shapeHelper.mNoteFretWidth;
        float width = shapeHelper.mNoteFretWidth;
        path.reset();
        // A diamond around the centre point, with half-height 0.3 and half-width 0.4 of the fret
        // width; a type other than 1 or 2 builds the path but draws nothing.
        path.moveTo(0, -height * 0.3f);
        path.lineTo(width * 0.4f, 0);
        path.lineTo(0, height * 0.3f);
        path.lineTo(-width * 0.4f, 0);
        path.close();
        paint.setStrokeWidth(2);
        paint.setColor(shapeHelper.getColors().getSixline_beat_effect_bend_color());
        if (type == 1) {
            paint.setStyle(Style.STROKE);
            canvas.drawPath(path, paint);
        } else if (type == 2) {
            paint.setStyle(Style.FILL);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    /**
     * 绘制颤音效果
     */

    private void drawTremoloShape(float tremoloHeight, float tremoloWidth, Canvas canvas, float centerX, float centerY) {
        // Draws a V: two lines from the top corners of the given box meet at the middle of its
        // bottom edge.
        canvas.save();
        canvas.translate(centerX, centerY);

        float left = -0.5f * tremoloWidth;
        float top = -0.5f * tremoloHeight;
        float bottom = top + tremoloHeight;
        float right = left + tremoloWidth;
        float midX = left + 0.5f * tremoloWidth;

        paint.setStyle(Style.STROKE);
        paint.setColor(shapeHelper.getColors().getSixline_beat_effect_default_color());
        paint.setStrokeWidth(2);
        canvas.drawLine(left, top, midX, bottom, paint);
        canvas.drawLine(midX, bottom, right, top, paint);
        canvas.restore();

    }


    /**
     * Same as drawNoteTies but with vertical offsets taken from the given measure's helper, so the
     * tie lands on that measure's rows.
     */
    public void drawSupplementNoteTies(MeasureShape measureShape, Canvas canvas) {
        if (beatInfor.noteInforArr == null || beatInfor.noteInforArr.isEmpty()) {
            return;// prevent empty and slient beat
        }
        for (int index = 0; index < beatInfor.noteInforArr.size(); index++) {
            NoteInfor noteInfor = beatInfor.noteInforArr.get(index);
            if (noteInfor.isTied) {
                // A tie needs a previous beat; its width runs from that beat's start to this
                // beat's start in single-line coordinates, and the first beat draws no tie.
                if (preBeatShape != null) {
                    float width = positionStartXInTotalAsSingleLine - preBeatShape.positionStartXInTotalAsSingleLine;
                    UnitShapeTied tied = UnitShapeMananger.getTiedShape(context, shapeHelper, false);
                    tied.onDraw(canvas, 0.5f * shapeHelper.mNoteFretWidth, measureShape.shapeHelper.mSixlineAreaOffsetY + measureShape.shapeHelper.mSixlineUnitHeight * (noteInfor.index + 1.5f), width);
                }
            }
        }
    }


    private void drawNoteTies(Canvas canvas) {
        if (beatInfor.noteInforArr == null || beatInfor.noteInforArr.isEmpty()) {
            return;// prevent empty and slient beat
        }
        for (int index = 0; index < beatInfor.noteInforArr.size(); index++) {
            NoteInfor noteInfor = beatInfor.noteInforArr.get(index);
            if (noteInfor.isTied) {
                if (preBeatShape != null) {
                    float width = positionStartXInTotalAsSingleLine - preBeatShape.positionStartXInTotalAsSingleLine;
                    UnitShapeTied tied = UnitShapeMananger.getTiedShape(context, shapeHelper, false);
                    // The tie sits at (string + 1.5) units, half a unit below its string line,
                    // starting at the middle of the fret column.
                    tied.onDraw(canvas, 0.5f * shapeHelper.mNoteFretWidth, shapeHelper.mSixlineAreaOffsetY + shapeHelper.mSixlineUnitHeight * (noteInfor.index + 1.5f), width);
                }
            }
        }
    }

    private void drawStrokeShape(Canvas canvas) {
        if (unitShapeStroke != null) {
            float startY = 0;
            float endY = 0;
            float offsetX = 0;

            // The stroke runs from half a unit above the first string's line to half a unit below
            // the last one's. Example: strings 0 to 5, unit 20, offset 100 give startY 110, endY
            // 230 and height 120.
            startY = shapeHelper.mSixlineAreaOffsetY + (startStrokeIndex + 0.5f) * shapeHelper.mSixlineUnitHeight;
            endY = shapeHelper.mSixlineAreaOffsetY + (endStrokeIndex + 1.5f) * shapeHelper.mSixlineUnitHeight;
            // A whole-chord stroke sits at x 0, where the numbers would be; any other stroke moves
            // 0.6 fret width to the left so it sits before the numbers.
            offsetX = isBigStrokeChord ? 0 : -0.6f * shapeHelper.mNoteFretWidth;
            // Only a whole-chord stroke receives the score state for its colour.
            unitShapeStroke.onDraw(canvas, offsetX, startY, endY - startY, isBigStrokeChord ? scoreStatus : null);
        }
    }

    private void drawArpeggioShape(BeatInfor beatInfor, Canvas canvas) {
        // Needs a down or up arpeggio value on a non-empty beat; the code then reads the first
        // note, so the list must hold at least one.
        if (beatInfor == null || beatInfor.isEmpty || (beatInfor.downArpeggio == 0 && beatInfor.upArpeggio == 0)) {
            return;
        }

        canvas.save();
        canvas.translate(0, shapeHelper.mSixlineAreaOffsetY);
        List<NoteInfor> noteInforList = beatInfor.noteInforArr;
        // The lowest and highest string indexes set the span of (max - min + 1) units the arrow
        // covers.
        byte maxIndex = noteInforList.get(0).index;
        byte minIndex = noteInforList.get(0).index;
        for (int index = 0; index < noteInforList.size(); index++) {
            minIndex = (byte) Math.min(noteInforList.get(index).index, minIndex);
            maxIndex = (byte) Math.max(noteInforList.get(index).index, maxIndex);
        }
        float upDownHeight = shapeHelper.mSixlineUnitHeight * (maxIndex - minIndex + 1);
        float step = 0;
        // Fixed pixel sizes: the wavy line is placed at x -10, left of the beat, with width 12;
        // the arrowhead is 16 tall.
        float upDownWidth = 12;
        float upDownStartPoint = -10;

        paint.setColor(shapeHelper.getColors().getSixline_beat_color());
        paint.setStrokeWidth(2);
        // down
        if (beatInfor.downArpeggio != 0) {
            // When both values are set, only the down arrow is drawn; it starts half a unit above
            // the lowest-index string line.
            float startEndY = (minIndex + 1) * shapeHelper.mSixlineUnitHeight - 0.5f * shapeHelper.mSixlineUnitHeight;
            path.reset();
            path.moveTo(upDownStartPoint, startEndY);
            // One path point per pixel; x swings by sin(step / PI) * 2.4, and the wave stops 16 px
            // before the end, where the filled arrowhead takes over. Example: strings 1 to 3 with
            // unit 20 give height 60, start y 30, wave to 74 and the tip at 90.
            while (step < upDownHeight - 16) {
                float x = (float) Math.sin(step / Math.PI) * 0.5f * upDownWidth * 0.4f;
                path.lineTo(upDownStartPoint + x, startEndY + step);// "~" shape
                step++;
            }
            paint.setStyle(Style.STROKE);
            canvas.drawPath(path, paint);
            path.reset();
            path.moveTo(upDownStartPoint - 0.5f * upDownWidth, startEndY + upDownHeight - 16);
            path.lineTo(upDownStartPoint + 0.5f * upDownWidth, startEndY + upDownHeight - 16);
            path.lineTo(upDownStartPoint, startEndY + upDownHeight);
            paint.setStyle(Style.FILL);
            canvas.drawPath(path, paint);
            // up
        } else if (beatInfor.upArpeggio != 0) {
            // The up arrow starts half a unit below the highest-index string line and runs upward
            // over the same span.
            float startEndY = (maxIndex + 1) * shapeHelper.mSixlineUnitHeight + 0.5f * shapeHelper.mSixlineUnitHeight;
            path.reset();
            path.moveTo(upDownStartPoint, startEndY);
            while (step < upDownHeight - 16) {
                float x = (float) Math.sin(step / Math.PI) * 0.5f * upDownWidth * 0.4f;
                path.lineTo(upDownStartPoint + x, startEndY - step);
                step++;
            }
            paint.setStyle(Style.STROKE);
            canvas.drawPath(path, paint);
            path.reset();
            path.moveTo(upDownStartPoint - 0.5f * upDownWidth, startEndY - upDownHeight + 16);
            path.lineTo(upDownStartPoint + 0.5f * upDownWidth, startEndY - upDownHeight + 16);
            path.lineTo(upDownStartPoint, startEndY - upDownHeight);
            paint.setStyle(Style.FILL);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    /**
     * Writes preBeatRender, the same field setPreBeatRender writes.
     */
    public void setBeatRenders(BeatRender preBeatRender) {
        this.preBeatRender = preBeatRender;
    }

    public BeatRender getBeatRender() {
        return beatRender;
    }

    public void setBeatRender(BeatRender beatRender) {
        this.beatRender = beatRender;
    }

    public BeatRender getNextBeatRender() {
        return nextBeatRender;
    }

    public void setNextBeatRender(BeatRender nextBeatRender) {
        this.nextBeatRender = nextBeatRender;
    }

    public BeatInfor getBeatInfor() {
        return beatInfor;
    }

    public void setBeatInfor(BeatInfor beatInfor) {
        this.beatInfor = beatInfor;
    }

    public BeatInfor getNextBeatInfor() {
        return nextBeatInfor;
    }

    public void setNextBeatInfor(BeatInfor nextBeatInfor) {
        this.nextBeatInfor = nextBeatInfor;
    }

    public BeatInfor getPreBeatInfor() {
        return preBeatInfor;
    }

    public void setPreBeatInfor(BeatInfor preBeatInfor) {
        this.preBeatInfor = preBeatInfor;
    }

    public void setNextBeatShape(BeatShape nextBeatShape) {
        this.nextBeatShape = nextBeatShape;
    }

    public void setPreBeatShape(BeatShape preBeatShape) {
        this.preBeatShape = preBeatShape;
    }

    public ChordInfor getEffectChordInfor() {
        return effectChordInfor;
    }

    public void setEffectChordInfor(ChordInfor effectChordInfor) {
        this.effectChordInfor = effectChordInfor;
    }

    public ChordInfor getDrawChordInfor() {
        return drawChordInfor;
    }

    public void setDrawChordInfor(ChordInfor drawChordInfor) {
        this.drawChordInfor = drawChordInfor;
    }

    public ChordRender getPreChordRender() {
        return preChordRender;
    }

    public void setPreChordRender(ChordRender preChordRender) {
        this.preChordRender = preChordRender;
    }

    public ChordRender getChordRender() {
        return chordRender;
    }

    public void setChordRender(ChordRender chordRender) {
        this.chordRender = chordRender;
    }

    public void setNoteDrawInforArr(int[][] noteDrawInforArr) {
        this.noteDrawInforArr = noteDrawInforArr;
    }

    public void setBendShapes(UnitShapBend[] bendShapes) {
        this.bendShapes = bendShapes;
    }

    public UnitShapeStroke getUnitShapeStroke() {
        return unitShapeStroke;
    }

    public void setUnitShapeStroke(UnitShapeStroke unitShapeStroke) {
        this.unitShapeStroke = unitShapeStroke;
    }

    public UnitShapeChord getChrodShape() {
        return chrodShape;
    }

    public void setChrodShape(UnitShapeChord chrodShape) {
        this.chrodShape = chrodShape;
    }

    public boolean isDrawEmpty() {
        return isDrawEmpty;
    }

    public void setIsDrawEmpty(boolean isDrawEmpty) {
        this.isDrawEmpty = isDrawEmpty;
    }

    public boolean isBigStrokeChord() {
        return isBigStrokeChord;
    }

    public void setIsBigStrokeChord(boolean isBigStrokeChord) {
        this.isBigStrokeChord = isBigStrokeChord;
    }

    public boolean isDrawbend() {
        return isDrawbend;
    }

    public void setIsDrawbend(boolean isDrawbend) {
        this.isDrawbend = isDrawbend;
    }

    public void setChordPositionsInBeat(float chordPositionsInBeat) {
        this.chordPositionsInBeat = chordPositionsInBeat;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Context getContext() {
        return context;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        // The listener fires only when the state changes, and it receives a null parent.
        if (isPlaying != this.isPlaying) {
            this.isPlaying = isPlaying;
            if (onBeatPlayStateListener != null) {
                onBeatPlayStateListener.onPlayingIndexChanged(null, this);
            }
        }
    }

    public int getBeatIndex() {
        return beatIndex;
    }

    public void setBeatIndex(int beatIndex) {
        this.beatIndex = beatIndex;
    }

    public int getBeatIndexInGroup() {
        return beatIndexInGroup;
    }

    public void setBeatIndexInGroup(int beatIndexInGroup) {
        this.beatIndexInGroup = beatIndexInGroup;
    }

    public BeatRender getPreBeatRender() {
        return preBeatRender;
    }

    public void setPreBeatRender(BeatRender preBeatRender) {
        this.preBeatRender = preBeatRender;
    }

    public int getBeatIndexInMeaure() {
        return beatIndexInMeaure;
    }

    public void setBeatIndexInMeaure(int beatIndexInMeaure) {
        this.beatIndexInMeaure = beatIndexInMeaure;
    }

    public int getBeatTotalCount() {
        return beatTotalCount;
    }

    public void setBeatTotalCount(int beatTotalCount) {
        this.beatTotalCount = beatTotalCount;
    }

    public int getMeasureIndex() {
        return measureIndex;
    }

    public void setMeasureIndex(int measureIndex) {
        this.measureIndex = measureIndex;
    }

    public int getMeasureTotalCount() {
        return measureTotalCount;
    }

    public void setMeasureTotalCount(int measureTotalCount) {
        this.measureTotalCount = measureTotalCount;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getGroupToTalCount() {
        return groupToTalCount;
    }

    public void setGroupToTalCount(int groupToTalCount) {
        this.groupToTalCount = groupToTalCount;
    }

    public float getPositionStartXInMeasure() {
        return positionStartXInMeasure;
    }

    public void setPositionStartXInMeasure(float positionStartXInMeasure) {
        this.positionStartXInMeasure = positionStartXInMeasure;
    }

    public float getPositionEndXInMeasure() {
        return positionEndXInMeasure;
    }

    public void setPositionEndXInMeasure(float positionEndXInMeasure) {
        this.positionEndXInMeasure = positionEndXInMeasure;
    }

    public float getPositionStartXInMeasureGroup() {
        return positionStartXInMeasureGroup;
    }

    public void setPositionStartXInMeasureGroup(float positionStartXInMeasureGroup) {
        this.positionStartXInMeasureGroup = positionStartXInMeasureGroup;
    }

    public float getPositionEndXInMeasureGroup() {
        return positionEndXInMeasureGroup;
    }

    public void setPositionEndXInMeasureGroup(float positionEndXInMeasureGroup) {
        this.positionEndXInMeasureGroup = positionEndXInMeasureGroup;
    }

    public float getPositionStartXInTotalAsSingleLine() {
        return positionStartXInTotalAsSingleLine;
    }

    public void setPositionStartXInTotalAsSingleLine(float positionStartXInTotalAsSingleLine) {
        this.positionStartXInTotalAsSingleLine = positionStartXInTotalAsSingleLine;
    }

    public float getPositionEndXInTotalAsSingleLine() {
        return positionEndXInTotalAsSingleLine;
    }

    public void setPositionEndXInTotalAsSingleLine(float positionEndXInTotalAsSingleLine) {
        this.positionEndXInTotalAsSingleLine = positionEndXInTotalAsSingleLine;
    }

    public float getPositionStartY() {
        return positionStartY;
    }

    public void setPositionStartY(float positionStartY) {
        this.positionStartY = positionStartY;
    }

    public float getPositionEndY() {
        return positionEndY;
    }

    public void setPositionEndY(float positionEndY) {
        this.positionEndY = positionEndY;
    }

    public float getBaseWidth() {
        return baseWidth;
    }

    public void setBaseWidth(float baseWidth) {
        this.baseWidth = baseWidth;
    }

    public float getBaseHeight() {
        return baseHeight;
    }

    public void setBaseHeight(float baseHeight) {
        this.baseHeight = baseHeight;
    }

    public float getRealWidth() {
        return realWidth;
    }

    public void setRealWidth(float realWidth) {
        this.realWidth = realWidth;
    }

    public float getLyricWidth() {
        return lyricWidth;
    }

    public float getRealHeight() {
        return realHeight;
    }

    public void setRealHeight(float realHeight) {
        this.realHeight = realHeight;
    }

    public double getStartTime() {
        return startTime;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public double getEndTime() {
        return endTime;
    }

    public void setEndTime(double endTime) {
        this.endTime = endTime;
    }

    public void setBeatCountInGroup(int beatCountInGroup) {
        this.beatCountInGroup = beatCountInGroup;
    }

    public void setOnBeatPlayStateListener(
            OnBeatPalyStateListener onBeatPlayStateListener) {
        this.onBeatPlayStateListener = onBeatPlayStateListener;
    }

    private OnBeatPalyStateListener onBeatPlayStateListener;

    /**
     * Callback told when one beat's playing state changes.
     */
    public interface OnBeatPalyStateListener {

        void onPlayingIndexChanged(MeasureGroupShapeView parent, BeatShape currentShape);
    }


    /**
     * Example: notes on strings 0 and 3 give [w, 0, 0, w, 0, 0], where w is the fret width.
     */
    public float[] getSixLineOffset() {
        float[] sixLineOffsetXArr = new float[6];
        NoteInfor noteInfor;
        byte index1;
        // The note list is read only when the beat is not marked empty.
        for (int index = 0; !beatInfor.isEmpty && index < beatInfor.noteInforArr.size(); index++) {
            noteInfor = beatInfor.noteInforArr.get(index);
            index1 = noteInfor.index;
            sixLineOffsetXArr[index1] = shapeHelper.mNoteFretWidth;
        }
        return sixLineOffsetXArr;
    }

    /**
     * Returns labels indexed by string, or null when the beat has no notes or no label was made.
     * Example: fret 5 to 7 with a slide gives "SH"; fret 7 to 5 without a slide gives "P"; a
     * current fret of 0 gives no H or P.
     */
    public UnitShapeSPH[] getSPHShapes() {
        UnitShapeSPH[] sphShapes = null;
        if (beatInfor.noteInforArr != null && !beatInfor.noteInforArr.isEmpty()) {
            sphShapes = new UnitShapeSPH[6];
            NoteInfor noteInfor;
            String sphText = "";
            UnitShapeSPH shtShape;
            List<NoteInfor> nexrBeatinfor;
            String lastShapeSph = null;
            for (int nindex = 0; nindex < beatInfor.noteInforArr.size(); nindex++) {
                noteInfor = beatInfor.noteInforArr.get(nindex);
                sphText = "";
                // Only a note marked isHammerOnOrPullOff that has a note on the same string in the
                // next beat can get a label; with no next beat no label is made.
                nexrBeatinfor = nextBeatInfor == null ? null : nextBeatInfor.noteInforArr;
                for (int index1 = 0; nexrBeatinfor != null && index1 < nexrBeatinfor.size(); index1++) {
                    NoteInfor nextNote = nexrBeatinfor.get(index1);
                    if (noteInfor.index == nextNote.index && noteInfor.isHammerOnOrPullOff) {
                        // The slide prefix needs a positive slide value and frets above 0 on both
                        // notes.
                        sphText = (noteInfor.slide > 0 && noteInfor.fret > 0 && nextNote.fret > 0) ? "S" : "";
                        break;
                    }
                }

                for (int index1 = 0; nexrBeatinfor != null && index1 < nexrBeatinfor.size(); index1++) {
                    NoteInfor nextNote = nexrBeatinfor.get(index1);
                    if (noteInfor.index == nextNote.index && noteInfor.isHammerOnOrPullOff) {
                        // The next note's fret decides H or P: a higher fret gives H, an equal or
                        // lower fret gives P.
                        sphText += (noteInfor.fret == 0) ? "" : (noteInfor.fret < nextNote.fret) ? "H" : "P";
                        break;
                    }
                }
                if (!TextUtils.isEmpty(sphText)) {
                    hasSphShape = true;
                    // A label equal to the previous one made in this beat gets an empty-text
                    // shape, so matching labels on adjacent strings are printed once. Example: two
                    // strings both "H" show H on the first and blank on the second.
                    if (sphText.equals(lastShapeSph)) {
                        shtShape = UnitShapeMananger.getShtShape(context, "", shapeHelper);
                    } else {
                        shtShape = UnitShapeMananger.getShtShape(context, sphText, shapeHelper);
                        lastShapeSph = sphText;
                    }
                    sphShapes[noteInfor.index] = shtShape;
                }
            }
            if (hasSphShape == false) {
                sphShapes = null;
            }
        }
        return sphShapes;
    }

    /**
     * A separate Paint is used so the shared paint's text size is left as it was; this must run
     * after setLyric and before drawLyrics and any width calculation.
     */
    public void initLyricsBaseWidth() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Style.FILL);
        paint.setTextSize(shapeHelper.mLyricTextSize);
        lyricWidth = ScreenMetrics.measureTextWidth(paint, lyric);
    }

    public void setNumberNotationBeatShapeArr(BeatShape[] numberNotationBeatShapeArr) {
        this.numberNotationBeatShapeArr = numberNotationBeatShapeArr;
    }

    public BeatShape[] getNumberNotationBeatShapeArr() {
        return numberNotationBeatShapeArr;
    }

    public int getNumberNotationBeatEndIndexInMeasure() {
        return numberNotationBeatEndIndexInMeasure;
    }

    public int getNumberNotationBeatStartIndexInMeasure() {
        return numberNotationBeatStartIndexInMeasure;
    }

    /**
     * Returns the width the number-notation beats need beyond this beat's tab width: 0 when they
     * fit in this beat plus following beats without number data, otherwise the excess plus this
     * beat's own width; with an empty range it returns 0.
     */
    public float getNumberNotationBeatWidth(MeasureShape measureShape) {
        float numberNotationBeatWidth = 0;
        if (numberNotationBeatStartIndexInMeasure < numberNotationBeatEndIndexInMeasure) {
            byte duration;
            BeatShape beatShape;
            BeatShape nextBeatShapenew;
            for (int index = numberNotationBeatStartIndexInMeasure; index < numberNotationBeatEndIndexInMeasure; index++) {
                duration = numberNotationBeatShapeArr[index].getBeatInfor().duration;
                beatShape = numberNotationBeatShapeArr[index];
                nextBeatShapenew = index + 1 < numberNotationBeatShapeArr.length ? numberNotationBeatShapeArr[index + 1] : null;
                float currentWidth = beatShape.getLyricWidth();
                float nextBeatWidth = nextBeatShapenew == null ? 0 : nextBeatShapenew.getLyricWidth();
                // This local lyricWidth is the spacing needed between adjacent lyrics. For
                // example, widths 40 and 20 with a divider of 10 give 40.
                float lyricWidth = (currentWidth + nextBeatWidth) / 2.0f + shapeHelper.mLyricDivider;

                // Duration 4 and shorter take one unit, duration 2 two units plus one more when
                // dotted, duration 1 four units; each adds the divider and is raised to the lyric
                // spacing if that is larger. Durations below 1 add nothing.
                if (duration >= 4) {
                    numberNotationBeatWidth += Math.max(shapeHelper.unitNumberNotationWidth + shapeHelper.mNumberNotationDivider, lyricWidth);
                } else if (duration == 2) {
                    float pointWidth = numberNotationBeatShapeArr[index].getBeatInfor().isDotted ? shapeHelper.unitNumberNotationWidth : 0;
                    float realWidth = shapeHelper.unitNumberNotationWidth * 2 + pointWidth;
                    numberNotationBeatWidth += Math.max(realWidth + shapeHelper.mNumberNotationDivider, lyricWidth);
                } else if (duration == 1) {
                    float realWidth = shapeHelper.unitNumberNotationWidth * 4;
                    numberNotationBeatWidth += Math.max(realWidth + shapeHelper.mNumberNotationDivider, lyricWidth);
                }

                // When the measure's start width (header if drawn, plus the start width) is less
                // than half the first lyric plus the divider, the difference is stored as a
                // supplement. Example: start 20, lyric 50, divider 6 need 31, so the supplement is
                // 11.
                if (index == 0) {// 说明当前节点就是小节首
                    float curreMeasureStartWidth = measureShape.isNeedDrawHeader() ? shapeHelper.measureHeadWidth : 0;
                    curreMeasureStartWidth += shapeHelper.measureStartWidth;
                    if (curreMeasureStartWidth < currentWidth / 2.0f + shapeHelper.mLyricDivider) {
                        beatShape.setNeedSupplementMeasureHead(true);
                        beatShape.setMeasureHeadSupplementWidth(currentWidth / 2.0f + shapeHelper.mLyricDivider - curreMeasureStartWidth);
                    }
                }
            }

            // The total is first compared with this beat's own tab width for its duration.
            float measGroupWidth = getSingleBeatShape(beatInfor.duration);
            if (numberNotationBeatWidth < measGroupWidth) {
                // 宽度足够，直接在当前节点绘制
            } else { // 累加后面没有简谱数据的拍子的宽度
                BeatShape innerBeatShape = nextBeatShape;
                // Adds following beats of the same measure that carry no number data; it stops at
                // a beat with index 0 in its measure, the next measure's first beat.
                while (innerBeatShape != null && innerBeatShape.beatIndexInMeaure != 0 && innerBeatShape.numberNotationBeatEndIndexInMeasure <= innerBeatShape.numberNotationBeatStartIndexInMeasure) {
                    measGroupWidth += getSingleBeatShape(innerBeatShape.getBeatInfor().duration);
                    innerBeatShape = innerBeatShape.nextBeatShape;
                }
                // Example: unit 10 and divider 4 with durations 4, 4, 2 and no lyrics give 14 + 14
                // + 24 = 52; against an own width of 30 plus one empty beat of 30, 52 < 60 returns
                // 0.
                if (numberNotationBeatWidth < measGroupWidth) {
                    return 0;
                } else {
                    // Otherwise only the part beyond the gathered width is kept, plus this beat's
                    // own width. Example: 70 against 60 keeps 10 + 30 = 40.
                    numberNotationBeatWidth -= measGroupWidth;
                    numberNotationBeatWidth += getSingleBeatShape(beatInfor.duration);
                }
            }
        }

        return numberNotationBeatWidth;
    }

    /**
     * Maps duration 1 to the full width, 2 to the half width and any other value to the base
     * width.
     */
    float getSingleBeatShape(int duration) {
        float beatUnitShapedWidth = 0;
        if (duration == 1) {
            beatUnitShapedWidth = shapeHelper.fullBeatWidth;
        } else {
            if (duration == 2) {
                beatUnitShapedWidth = shapeHelper.halfBeatWidth;
            } else {
                beatUnitShapedWidth = shapeHelper.baseBeatWidth;
            }
        }
        return beatUnitShapedWidth;
    }

    /**
     * Must be set before drawing, because the note and stroke colours depend on it.
     */
    public void setScoreStatus(ReplayScoreEntity.ScoreStatus scoreStatus) {
        this.scoreStatus = scoreStatus;
    }

}
