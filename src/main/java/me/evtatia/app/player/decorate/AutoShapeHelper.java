/*
 * Converts a height budget and a width unit into pixel sizes for a stack of horizontal drawing
 * bands, along with beat widths, text sizes and a colour palette. The usual order is measureScale
 * to turn a total height into a per-unit factor, then setMeasuredHeight to scale every band and
 * text size by that factor, then setMeasuredOffsetY to stack the bands into Y offsets and a total
 * height. setMeasuredWidth is independent and sizes everything horizontal from its own unit. Which
 * optional bands take up space depends on the flags in showInforSet and the landOrPort switch. All
 * results live in public mutable fields that drawing code reads directly.
 */
package me.evtatia.app.player.decorate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;

import me.evtatia.app.util2.ScreenMetrics;
import me.evtatia.app.model.ReplayScoreEntity;

/**
 * Holds unit-based layout constants and the pixel values derived from them. Nothing is computed in
 * the constructor, so every derived field stays at zero (or its declared default) until the
 * matching setMeasured* method runs.
 */
public class AutoShapeHelper {

    /**
     * When true, setMeasuredOffsetY reserves the top, chord name, chord info, tempo, base note and
     * capo bands whether or not their flags are set, and it always drops the title band.
     */
    public boolean landOrPort = false;

    /**
     * Gap, in width units, that setMeasuredWidth scales into pointDivider; with a scaled unit of
     * 20 it becomes 8 px.
     */
    public static final float POINT_DIVIDER = 0.4f;
    public static final float POINT_RADIUS = 0.2f;

    /**
     * 总高度
     */
    public float mTotalHeight;

    /**
     * 标题
     */
    public static final float TTILE_AREA_HEIGHT = 5;
    /**
     * 顶部区域
     */
    public static final float TOP_AREA_HEIGHT = 4;

    /**
     * The band constants below are heights in abstract layout units; setMeasuredHeight multiplies
     * each one by the same factor, so they only matter relative to each other.
     */
    public static final float CHORD_NAME_AREA_HEIGHT = 3;
    public static final float CHORD_INFO_AREA_HEIGHT = 9;
    public static final float NOTE_EFFECT_HEIGHT_HARMONIC = 2;
    public static final float BEAT_EFFECT_HEIGHT_PM = 2;
    public static final float MEASURE_INFOR_TEMPO_HEIGHT = 3;
    public static final float MEASURE_INFOR_BASE_NOTE_HEIGHT = 3;
    public static final float MEASURE_INFOR_CAPO_HEIGHT = 3;
    public static final float MEASURE_INFOR_NUMBER_HEIGHT = 2;
    /**
     * The six-line band is the largest single band; setMeasuredHeight also splits it into seven
     * equal sub-units for mSixlineUnitHeight.
     */
    public static final float SIX_LINE_AREA_HEIGHT = 17.5f;
    public static final float FULL_DURATION_AREA_HEIGHT = 2;
    public static final float TUMPLET_AREA_HEIGHT = 2;
    public static final float NUMBER_NOTATION_AREA_HEIGHT = 6;
    public static final float NUMBER_NOTATION_AREA_HEIGHT_TOP = 0.4f;
    public static final float NUMBER_NOTATION_AREA_HEIGHT_CENTER = 0.4f;
    public static final float NUMBER_NOTATION_AREA_HEIGHT_CENTER_POINT = 0.6f;
    public static final float NUMBER_NOTATION_AREA_HEIGHT_TUPLET_NUMBER = 0.25f;
    public static final float LYRIC_AREA_HEIGHT = 4;
    public static final float BOTTOM_AREA_HEIGHT = 4;
    public static final float BOTTOM_BOTTONS_HEIGHT = 3;

    /**
     * 以下不同模式下的尺寸会有所变化
     */
    public float mTop, mBottom, mTitleHeight;
    /**
     * Pixel heights filled by setMeasuredHeight; they stay zero until it has run.
     */
    public float mMeasureNumberHeight, mSixlineAreaHeight, mDurationAreaHeight, mTumpletAreaHeight, mNumberNotationAreaHeigth, mLyricAreaHeight, mChordNameHeight, mChordInforHeight, mChordInforWidth;
    /**
     * Starts at 55 and keeps that value until setMeasuredHeight replaces it with a seventh of the
     * six-line band height. The fret width is set only by setMeasuredWidth.
     */
    public float mSixlineUnitHeight = 5 * 11, mNoteFretWidth;
    public float mNumberNotationDivider, mLyricDivider;

    /**
     * 以下是 Y 轴坐标偏移量，这些偏移量可能依赖于该模式下的绘制尺寸
     */
    public float mTitleOffsetY;
    public float mChordNameOffsetY;
    public float mChordInforOffsetY;
    public float mTotalOffsetY;
    public float mMeasureNumberOffsetY;
    public float mSixlineAreaOffsetY;
    public float mDurationAreaOffsetY;
    public float mTumpletAreaOffsetY;
    public float mNumberNotationAreaOffsetY;
    public float mLyricAreaOffsetY;

    /**
     * Each flag is stored as its own boxed Long, and lookups match exact values only. A value
     * built by OR-ing two TYPE_ constants together therefore matches neither flag, so add the
     * flags one at a time.
     */
    public HashSet<Long> showInforSet;

    /**
     * Same membership test as container; it throws if showInforSet was set to null.
     */
    public boolean contains(long type) {
        return showInforSet.contains(type);
    }

    /**
     * Divides the given height by the total number of layout units of all areas.
     */
    public float measureScale(float totalHeight) {

        // The header takes the taller of its two stacks: the chord/effect stack is 3+9+2+2=16 and
        // the measure-info stack is 3+3+3=9, so 16 is used. Adding the other bands gives
        // 16+4+2+17.5+2+2+6+4+4+3=60.5, which means a height of 605 yields a factor of 10. The
        // title band is not part of this sum, and a sum of zero cannot occur because every term is
        // a positive constant.
        return totalHeight / (Math.max(CHORD_NAME_AREA_HEIGHT + CHORD_INFO_AREA_HEIGHT + NOTE_EFFECT_HEIGHT_HARMONIC + BEAT_EFFECT_HEIGHT_PM,
                MEASURE_INFOR_TEMPO_HEIGHT + MEASURE_INFOR_BASE_NOTE_HEIGHT + MEASURE_INFOR_CAPO_HEIGHT) + TOP_AREA_HEIGHT
                + MEASURE_INFOR_NUMBER_HEIGHT + SIX_LINE_AREA_HEIGHT + FULL_DURATION_AREA_HEIGHT + TUMPLET_AREA_HEIGHT + NUMBER_NOTATION_AREA_HEIGHT + LYRIC_AREA_HEIGHT + BOTTOM_AREA_HEIGHT + BOTTOM_BOTTONS_HEIGHT);
    }

    /**
     * Multiplies each unit constant by one factor, normally the result of measureScale. Heights
     * and text sizes therefore grow together, and the band proportions never change. It must run
     * before setMeasuredOffsetY, which only reads these fields.
     */
    public void setMeasuredHeight(float effectTopBottomHeight) {

        mTop = TOP_AREA_HEIGHT * effectTopBottomHeight;

        mTitleHeight = TTILE_AREA_HEIGHT * effectTopBottomHeight;
        mChordNameHeight = CHORD_NAME_AREA_HEIGHT * effectTopBottomHeight;
        mChordInforHeight = CHORD_INFO_AREA_HEIGHT * effectTopBottomHeight;
        // The chord diagram area is kept square: its width is taken straight from its scaled
        // height.
        mChordInforWidth = mChordInforHeight;
        mNoteEffectHeightHarmonic = NOTE_EFFECT_HEIGHT_HARMONIC * effectTopBottomHeight;
        mBeatEffectHeightPM = BEAT_EFFECT_HEIGHT_PM * effectTopBottomHeight;
        mTempoHeight = MEASURE_INFOR_TEMPO_HEIGHT * effectTopBottomHeight;
        mBaseNoteHeight = MEASURE_INFOR_BASE_NOTE_HEIGHT * effectTopBottomHeight;
        mCapoHeight = MEASURE_INFOR_CAPO_HEIGHT * effectTopBottomHeight;
        mMeasureNumberHeight = MEASURE_INFOR_NUMBER_HEIGHT * effectTopBottomHeight;

        mSixlineAreaHeight = SIX_LINE_AREA_HEIGHT * effectTopBottomHeight;
        // With a factor of 10 the six-line band is 175 px, so each of its seven sub-units is 25
        // px.
        mSixlineUnitHeight = mSixlineAreaHeight / 7;
        mDurationAreaHeight = FULL_DURATION_AREA_HEIGHT * effectTopBottomHeight;
        mTumpletAreaHeight = TUMPLET_AREA_HEIGHT * effectTopBottomHeight;
        mNumberNotationAreaHeigth = NUMBER_NOTATION_AREA_HEIGHT * effectTopBottomHeight;
        mLyricAreaHeight = LYRIC_AREA_HEIGHT * effectTopBottomHeight;
        mBottom = TOP_AREA_HEIGHT * effectTopBottomHeight;
        mBottomButtons = BOTTOM_BOTTONS_HEIGHT * effectTopBottomHeight;

        // Text sizes use the same height factor as the bands, so with a factor of 10 the note text
        // becomes 22 px and the title text 30 px.
        mNoteTextSize = NOTE_TEXT_SIZE * effectTopBottomHeight;
        mTitleTextSize = TITLE_TEXT_SIZE * effectTopBottomHeight;
        mChordInforTextSize = CHORD_INFOR_TEXT_SIZE * effectTopBottomHeight;
        mChordTitleTextSize = CHORD_TITLE_TEXT_SIZE * effectTopBottomHeight;
        mMeasureIndexTextSize = MEASURE_INDEX_TEXT_SIZE * effectTopBottomHeight;
        mMeaureHeadInforTextSize = MEASURE_HEAD_INFOR_INDEX_TEXT_SIZE * effectTopBottomHeight;
        mMeasureTumpletTextSize = MEASURE_TUMPLET_TEXT_SIZE * effectTopBottomHeight;
        mMeasureNumberTumpletTextSize = MEASURE_NUMBER_TUMPLET_TEXT_SIZE * effectTopBottomHeight;

        mLyricTextSize = LYRIC_TEXT_SIZE * effectTopBottomHeight;
        mNumberNotationTextSize = NUMBER_NOTATION_TEXT_SIZE * effectTopBottomHeight;
        mEffectTextSize = BEAT_EFFECT_TEXT_SIZE * effectTopBottomHeight;
    }

    /**
     * Stacks the bands from top to bottom using the heights from setMeasuredHeight; a skipped band
     * adds zero. With factor 10, landOrPort true and no flags: top 40, header max(30+90,
     * 30+30+30)=120, measure number starts at 160, six-line at 180, duration at 355, and tuplet,
     * numbered notation and lyric all at 375 because those bands are off. The total is 375.
     */
    public void setMeasuredOffsetY() {
        // The top margin appears when landOrPort is true or TYPE_TOP is present; otherwise the
        // title starts at Y 0.
        float topOffsetY = (landOrPort || showInforSet.contains(TYPE_TOP)) ? mTop : 0;
        // This condition is the reverse of the others: the title only takes space when landOrPort
        // is false and TYPE_TITLE is present.
        float titleOffsetY = (!landOrPort && showInforSet.contains(TYPE_TITLE)) ? mTitleHeight : 0;
        float chordNameOffsetY = (landOrPort || showInforSet.contains(TYPE_CHORD_NAME)) ? mChordNameHeight : 0;
        float chordInforOffsetY = (landOrPort || showInforSet.contains(TYPE_CHORD_INFOR_HEIGHT)) ? mChordInforHeight : 0;
        float noteEffectOffsetY = showInforSet.contains(TYPE_NOTE_EFFECT_HEIGHT_HARMONIC) ? mNoteEffectHeightHarmonic : 0;
        float beatEffectOffsetY = showInforSet.contains(TYPE_BEAT_EFFECT_HEIGHT_PM) ? mBeatEffectHeightPM : 0;
        float tempoOffsetY = (landOrPort || showInforSet.contains(TYPE_MEASURE_INFOR_TEMPO_HEIGHT)) ? mTempoHeight : 0;
        float baseNoteOffsetY = (landOrPort || showInforSet.contains(TYPE_MEASURE_INFOR_BASE_NOTE_HEIGHT)) ? mBaseNoteHeight : 0;
        float capoOffsetY = (landOrPort || showInforSet.contains(TYPE_MEASURE_INFOR_CAPO_HEIGHT)) ? mCapoHeight : 0;
        // The measure number, six-line and duration bands are always reserved; no flag can turn
        // them off.
        float measureNumberOffsetY = mMeasureNumberHeight;
        float sixlineAreaOffsetY = mSixlineAreaHeight;
        float durationAreaOffsetY = mDurationAreaHeight;
        // Tuplet, numbered notation, lyric and bottom bands follow their flags alone, whatever
        // landOrPort says.
        float tumpletAreaOffsetY = showInforSet.contains(TYPE_TUMPLET_AREA_HEIGHT) ? mTumpletAreaHeight : 0;
        float numberNotationAreaOffsetY = showInforSet.contains(TYPE_NUMBER_NOTATION_AREA_HEIGHT) ? mNumberNotationAreaHeigth : 0;
        float lyricAreaOffsetY = showInforSet.contains(TYPE_LYRIC_AREA_HEIGHT) ? mLyricAreaHeight : 0;
        float bottomOffsetY = showInforSet.contains(TYPE_BOTTOM) ? mBottom : 0;


        // The title begins right after the optional top margin, so mTitleOffsetY equals that
        // margin and is zero when it is off.
        mTitleOffsetY = topOffsetY;
        // The header is the taller of the measure-info stack and the chord/effect stack. Both
        // stacks share the same vertical space under the title, and the measure number row starts
        // below whichever is taller.
        mMeasureNumberOffsetY = mTitleOffsetY + titleOffsetY + Math.max(tempoOffsetY + baseNoteOffsetY + capoOffsetY, chordNameOffsetY + chordInforOffsetY + noteEffectOffsetY + beatEffectOffsetY);
        mSixlineAreaOffsetY = mMeasureNumberOffsetY + measureNumberOffsetY;
        // The chord diagram is anchored upward from the measure number row, so it sits directly
        // above that row. The harmonic and PM effect heights are left out of this subtraction,
        // which keeps the diagram flush with the row even when those effect bands are counted in
        // the header.
        mChordInforOffsetY = mMeasureNumberOffsetY - chordInforOffsetY;
        // The chord name goes just above the chord diagram; in the example it is 160-90-30=40, the
        // same as the title offset.
        mChordNameOffsetY = mChordInforOffsetY - chordNameOffsetY;
        mDurationAreaOffsetY = mSixlineAreaOffsetY + sixlineAreaOffsetY;
        mTumpletAreaOffsetY = mDurationAreaOffsetY + durationAreaOffsetY;
        mNumberNotationAreaOffsetY = mTumpletAreaOffsetY + tumpletAreaOffsetY;
        mLyricAreaOffsetY = mNumberNotationAreaOffsetY + numberNotationAreaOffsetY;

        // This repeats the header max and adds every band, including the bottom margin. The bottom
        // buttons height is never added here, so it does not count toward mTotalHeight.
        mTotalHeight = mTitleOffsetY + titleOffsetY +
                    Math.max(chordNameOffsetY + chordInforOffsetY + noteEffectOffsetY + beatEffectOffsetY,
                            tempoOffsetY + baseNoteOffsetY + capoOffsetY) +
                    measureNumberOffsetY + sixlineAreaOffsetY + durationAreaOffsetY + tumpletAreaOffsetY + numberNotationAreaOffsetY + lyricAreaOffsetY + bottomOffsetY;
    }

    /**
     * Returns the value from the last setMeasuredOffsetY call, or zero if that method has never
     * run.
     */
    public float getTotalHeight() {
        return mTotalHeight;
    }

    /**
     * 基准小节宽
     */
    public static final float BASE_BEAT_WIDTH = 3;
    /**
     * 四点小节的总宽
     */
    public static final int BASE_DURATION = 4;

    /**
     * 以下尺寸相对于数值不变
     */
    public static final float MEASURE_START_WIDTH = 1,
            MEASURE_END_WIDTH = 1,
            MEASURE_GROUP_START_WIDTH = 1,
            MEASURE_GROUP_END_WIDTH = 1,
            MEASURE_HEAD_WIDTH = 4;

    /**
     * Fret width in width units; setMeasuredWidth turns it into mNoteFretWidth.
     */
    public static final float NOTE_FRET_WIDTH = 2;

    /**
     * Pixel widths filled by setMeasuredWidth. The four measure start/end widths are fixed at 20
     * px and do not depend on the unit.
     */
    public float measureStartWidth, measureEndWidth, measureGroupStartWidth, measureGroupEndWidth, baseBeatWidth, halfBeatWidth, fullBeatWidth,  measureHeadWidth;

    public float pointRadius;
    public float pointDivider;
    public float unitNumberNotationWidth;

    public float unitNumberNotationEffectWidth;

    public void setMeasuredWidth(float unit) {
        // The unit is converted with the screen density and then capped at 30 px. For example, 10
        // at density 2 gives 20, while 20 at density 3 would give 60 and is clamped to 30. Every
        // width below scales from this capped value.
        unit = Math.min(unit * ScreenMetrics.getInstance().getDensity(), 30);
        // These edges are assigned as literal pixels, ignoring both the unit and the
        // MEASURE_*_WIDTH constants.
        measureStartWidth = 20;
        measureEndWidth = 20;
        measureGroupStartWidth = 20;
        measureGroupEndWidth = 20;
        baseBeatWidth = BASE_BEAT_WIDTH * unit;
        // A whole beat is four base beats: with a unit of 20, base is 60 and full is 240.
        fullBeatWidth = baseBeatWidth * BASE_DURATION;
        // Half of the full beat, so 120 in the same example.
        halfBeatWidth = fullBeatWidth / 2;
        measureHeadWidth = MEASURE_HEAD_WIDTH * unit;

        pointRadius = POINT_RADIUS * unit;
        pointDivider = POINT_DIVIDER * unit;
        unitNumberNotationWidth = NUMBER_NOTATION_WIDTH * unit;
        // Effect slots in numbered notation are half a notation cell: with a unit of 20, the cell
        // is 40 and the effect slot is 20.
        unitNumberNotationEffectWidth = unitNumberNotationWidth * 0.5f;

        mNoteFretWidth = NOTE_FRET_WIDTH * unit;
        mLyricDivider = LYRIC_DIVIDER * unit;
        mNumberNotationDivider = NOTE_NUMBERNATION_DIVIDER * unit;
    }

    /**
     * 以下尺寸相对于数值不变
     */
    public static final float NOTE_NUMBERNATION_DIVIDER = 1f;
    public static final float LYRIC_DIVIDER = 1f;
    public static final float NUMBER_NOTATION_WIDTH = 2f;
    /**
     * The constants below are text sizes in height units, scaled by the factor passed to
     * setMeasuredHeight.
     */
    public static final float UNIT = 1f;


    /**
     * The measure-head text is the largest of these label sizes; with a factor of 10 it becomes 25
     * px.
     */
    public static final float MEASURE_HEAD_INFOR_INDEX_TEXT_SIZE =  2.5f;
    public static final float MEASURE_INDEX_TEXT_SIZE = 1.5f;
    public static final float MEASURE_TUMPLET_TEXT_SIZE = 1.8f;
    public static final float MEASURE_NUMBER_TUMPLET_TEXT_SIZE = 1.5f;
    public static final float NOTE_TEXT_SIZE = 2.2f;
    public static final float LYRIC_TEXT_SIZE = 2.4f;
    public static final float BEAT_EFFECT_TEXT_SIZE = 1.5f;
    public static final float NUMBER_NOTATION_TEXT_SIZE = 1.8f;
    public static final float CHORD_TITLE_TEXT_SIZE = 1.4f;
    public static final float CHORD_INFOR_TEXT_SIZE = 1.0f;
    public static final float TITLE_TEXT_SIZE = 3.0f;

    public float mMeasureIndexTextSize;
    public float mMeasureTumpletTextSize;
    public float mMeasureNumberTumpletTextSize;
    public float mNoteTextSize;
    public float mLyricTextSize;
    public float mNumberNotationTextSize;
    public float mChordTitleTextSize, mChordInforTextSize;
    public float mEffectTextSize;
    public float mTitleTextSize;

    public float mMeaureHeadInforTextSize;

    /**
     * 以下尺寸属于线段宽度
     */
    public float mDurationLineVerticalStroke = 2;
    /**
     * Stroke widths are fixed pixel defaults that no setMeasured* method changes, so they do not
     * scale with screen size.
     */
    public float mDurationLineHorizontalStroke = 3;
    public float mNumberedNotationLargeStroke = 3;
    public float mNumberedNotationSmallStroke = 2;
    public float mChordGridStroke = 2;
    public float mSixlineHorizontalStroke = 2;
    public float mSixlineVerticalStroke = 3;
    public float circleStrokeWidth = 2;

    /**
     * others
     */
    public Colors colors;
    /**
     * Derived by setMeasuredHeight. The three measure-info heights form the stack that
     * setMeasuredOffsetY weighs against the chord stack.
     */
    public float mNoteEffectHeightHarmonic, mBeatEffectHeightPM, mBaseNoteHeight, mTempoHeight, mCapoHeight;
    public float mBottomButtons;

    /**
     * Only the orientation switch and an empty flag set are initialised here; colors stays null
     * until setColors is called.
     */
    public AutoShapeHelper(boolean land) {
        landOrPort = land;
        showInforSet = new HashSet<>();
    }

    /**
     * Each flag is a single bit in an int shift that is then widened to long; the values are used
     * only as set members, never combined.
     */
    @ShapeType
    public static final long TYPE_TOP = 1 << 15;
    public static final long TYPE_TITLE = 1 << 16;
    public static final long TYPE_CHORD_NAME = 1 << 17;
    public static final long TYPE_CHORD_INFOR_HEIGHT = 1 << 18;

    public static final long TYPE_NOTE_EFFECT_HEIGHT_HARMONIC = 1 << 19;
    public static final long TYPE_BEAT_EFFECT_HEIGHT_PM = 1 << 20;
    public static final long TYPE_MEASURE_INFOR_TEMPO_HEIGHT = 1 << 21;
    public static final long TYPE_MEASURE_INFOR_BASE_NOTE_HEIGHT = 1 << 22;
    public static final long TYPE_MEASURE_INFOR_CAPO_HEIGHT = 1 << 23;
    public static final long TYPE_MEASURE_INFOR_NUMBER_HEIGHT = 1 << 24;

    public static final long TYPE_SIX_LINE_AREA_HEIGHT = 1 << 25;
    public static final long TYPE_FULL_DURATION_AREA_HEIGHT = 1 << 26;
    public static final long TYPE_TUMPLET_AREA_HEIGHT = 1 << 27;
    public static final long TYPE_NUMBER_NOTATION_AREA_HEIGHT = 1 << 28;
    public static final long TYPE_LYRIC_AREA_HEIGHT = 1 << 29;
    public static final long TYPE_BOTTOM = 1 << 30;
    public static final long TYPE_BUTTONS = 1 << 31;


    /**
     * Source-only marker for parameters that expect one of the TYPE_ flags; it does nothing at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShapeType {}

    /**
     * Removes every flag. Offsets already computed stay as they were until setMeasuredOffsetY runs
     * again.
     */
    public void clear() {
        showInforSet.clear();
    }

    /**
     * Adding a flag that is already present has no effect. The change only affects layout after
     * setMeasuredOffsetY is called again.
     */
    public void addShowInfor(@ShapeType long type) {
        showInforSet.add(type);
    }

    /**
     * Merges another helper's flags into this one as a set union; a null helper is ignored, and
     * landOrPort is not copied.
     */
    public void addShowInfor(AutoShapeHelper helper) {
        if(helper != null) {
            showInforSet.addAll(helper.showInforSet);
        }
    }

    /**
     * Behaves the same as contains.
     */
    public boolean container(@ShapeType long type) {
        return showInforSet.contains(type);
    }

    public void setColors(Colors colors) {
        this.colors = colors;
    }

    public Colors getColors() {
        return colors;
    }


    /**
     * Splits the span between two values into equal steps: from 1.0 to 3.0 with number 4 gives
     * 0.5. Because this is double division, a number of zero yields infinity or NaN rather than an
     * exception.
     */
    public static double getTime(double leftValue, double rightValue, float number) {
        return (rightValue - leftValue) / number;
    }

    /**
     * Plain holder of packed int colours with getters and setters; all colours default to 0 until
     * set.
     */
    public static class Colors {
        /**
         * sixline
         */
        private int sixline_beat_color;
        /**
         * Returned by getBeatEffectColor when the status value is 3.
         */
        private int sixline_beat_color_perfect;
        public int getSixline_beat_color_perfect() {
            return sixline_beat_color_perfect;
        }

        public void setSixline_beat_color_perfect(int sixline_beat_color_perfect) {
            this.sixline_beat_color_perfect = sixline_beat_color_perfect;
        }

        public int getSixline_beat_color_early() {
            return sixline_beat_color_early;
        }

        public void setSixline_beat_color_early(int sixline_beat_color_early) {
            this.sixline_beat_color_early = sixline_beat_color_early;
        }

        public int getSixline_beat_color_later() {
            return sixline_beat_color_later;
        }

        public void setSixline_beat_color_later(int sixline_beat_color_later) {
            this.sixline_beat_color_later = sixline_beat_color_later;
        }

        public int getSixline_beat_color_error() {
            return sixline_beat_color_error;
        }

        public void setSixline_beat_color_error(int sixline_beat_color_error) {
            this.sixline_beat_color_error = sixline_beat_color_error;
        }

        private int sixline_beat_color_early;
        private int sixline_beat_color_later;
        private int sixline_beat_color_error;
        /**
         * Maps a score status to a colour. With no status it returns the plain beat colour; values
         * 1, 2 and 3 select early, later and perfect; any other value, including fractions such as
         * 1.5, falls through to the error colour.
         */
        public int getBeatEffectColor(ReplayScoreEntity.ScoreStatus status) {
            // A missing status means the beat has not been scored, so it uses the ordinary beat
            // colour.
            if(status == null) {
                return sixline_beat_color;
            }
            // The float is compared exactly, so only a status set to exactly 1.0 matches here.
            if(status.curStatus == 1.0f) {
                return sixline_beat_color_early;
            } else if(status.curStatus == 2.0f) {
                return sixline_beat_color_later ;
            } else if(status.curStatus == 3.0f) {
                return sixline_beat_color_perfect;
            } else {
                return sixline_beat_color_error;
            }
        }

        /**
         * Fields for chord diagrams: one colour for the name, the grid and the finger values, plus
         * separate point colours for an empty fret, a default point and five named colours.
         */
        private int sixline_name_color;
        private int sixline_chord_name_color;
        private int sixline_chord_grid_color;
        private int sixline_chord_finger_value_color;
        private int sixline_chord_point_empty_fret_color;
        private int sixline_chord_point_default_color;
        private int sixline_chord_point_indigo_color;
        private int sixline_chord_point_purple_color;
        private int sixline_chord_point_sky_blue_color;
        private int sixline_chord_point_orange_color;
        private int sixline_chord_point_megenta_color;

        /**
         * Colours for the staff grid and measure elements, including the fill and stroke used for
         * a selected repeat.
         */
        private int sixline_grid_color;
        private int sixline_measure_index_number_color;

        private int sixline_measure_head_color;

        private int sixline_measure_repeat_selected_fill_color;
        private int sixline_measure_repeat_selected_stroke_color;

        private int sixline_beat_cursor_color;
        private int sixline_beat_effect_default_color, sixline_beat_effect_stroke_color;

        private int sixline_beat_effect_tie_color;
        private int sixline_beat_effect_shp_color;
        private int sixline_beat_effect_bend_color;
        private int sixline_duration_color;

        private int sixline_tuplet_color;

        private int sixline_numbered_notation_color;

        private int sixline_numbered_tuplet_background_color;
        private int sixline_numbered_tuplet_value_color;

        private int sixline_lyrics_color;

        /**
         * The same base colour is also the null-status fallback in getBeatEffectColor.
         */
        public int getSixline_beat_color() {
            return sixline_beat_color;
        }

        public void setSixline_beat_color(int sixline_beat_color) {
            this.sixline_beat_color = sixline_beat_color;
        }

        public int getSixline_beat_cursor_color() {
            return sixline_beat_cursor_color;
        }

        public void setSixline_beat_cursor_color(int sixline_beat_cursor_color) {
            this.sixline_beat_cursor_color = sixline_beat_cursor_color;
        }

        public int getSixline_beat_effect_default_color() {
            return sixline_beat_effect_default_color;
        }

        public void setSixline_beat_effect_default_color(int sixline_beat_effect_default_color) {
            this.sixline_beat_effect_default_color = sixline_beat_effect_default_color;
        }

        public int getSixline_beat_effect_stroke_color() {
            return sixline_beat_effect_stroke_color;
        }

        public void setSixline_beat_effect_stroke_color(int sixline_beat_effect_stroke_color) {
            this.sixline_beat_effect_stroke_color = sixline_beat_effect_stroke_color;
        }

        public int getSixline_beat_effect_tie_color() {
            return sixline_beat_effect_tie_color;
        }

        public void setSixline_beat_effect_tie_color(int sixline_beat_effect_tie_color) {
            this.sixline_beat_effect_tie_color = sixline_beat_effect_tie_color;
        }

        public int getSixline_beat_effect_shp_color() {
            return sixline_beat_effect_shp_color;
        }

        public void setSixline_beat_effect_shp_color(int sixline_beat_effect_shp_color) {
            this.sixline_beat_effect_shp_color = sixline_beat_effect_shp_color;
        }

        public int getSixline_beat_effect_bend_color() {
            return sixline_beat_effect_bend_color;
        }

        public void setSixline_beat_effect_bend_color(int sixline_beat_effect_bend_color) {
            this.sixline_beat_effect_bend_color = sixline_beat_effect_bend_color;
        }

        public int getSixline_duration_color() {
            return sixline_duration_color;
        }

        public void setSixline_duration_color(int sixline_duration_color) {
            this.sixline_duration_color = sixline_duration_color;
        }

        public int getSixline_tuplet_color() {
            return sixline_tuplet_color;
        }

        public void setSixline_tuplet_color(int sixline_tuplet_color) {
            this.sixline_tuplet_color = sixline_tuplet_color;
        }

        public int getSixline_numbered_notation_color() {
            return sixline_numbered_notation_color;
        }

        public void setSixline_numbered_notation_color(int sixline_numbered_notation_color) {
            this.sixline_numbered_notation_color = sixline_numbered_notation_color;
        }

        public int getSixline_numbered_tuplet_background_color() {
            return sixline_numbered_tuplet_background_color;
        }

        public void setSixline_numbered_tuplet_background_color(int sixline_numbered_tuplet_background_color) {
            this.sixline_numbered_tuplet_background_color = sixline_numbered_tuplet_background_color;
        }

        public int getSixline_numbered_tuplet_value_color() {
            return sixline_numbered_tuplet_value_color;
        }

        public void setSixline_numbered_tuplet_value_color(int sixline_numbered_tuplet_value_color) {
            this.sixline_numbered_tuplet_value_color = sixline_numbered_tuplet_value_color;
        }

        public int getSixline_lyrics_color() {
            return sixline_lyrics_color;
        }

        public void setSixline_lyrics_color(int sixline_lyrics_color) {
            this.sixline_lyrics_color = sixline_lyrics_color;
        }

        public int getSixline_chord_finger_value_color() {
            return sixline_chord_finger_value_color;
        }

        public void setSixline_chord_finger_value_color(int sixline_chord_finger_value_color) {
            this.sixline_chord_finger_value_color = sixline_chord_finger_value_color;
        }

        public int getSixline_chord_point_empty_fret_color() {
            return sixline_chord_point_empty_fret_color;
        }

        public void setSixline_chord_point_empty_fret_color(int sixline_chord_point_empty_fret_color) {
            this.sixline_chord_point_empty_fret_color = sixline_chord_point_empty_fret_color;
        }

        public int getSixline_chord_point_default_color() {
            return sixline_chord_point_default_color;
        }

        public void setSixline_chord_point_default_color(int sixline_chord_point_default_color) {
            this.sixline_chord_point_default_color = sixline_chord_point_default_color;
        }

        public int getSixline_chord_point_indigo_color() {
            return sixline_chord_point_indigo_color;
        }

        public void setSixline_chord_point_indigo_color(int sixline_chord_point_indigo_color) {
            this.sixline_chord_point_indigo_color = sixline_chord_point_indigo_color;
        }

        public int getSixline_chord_point_purple_color() {
            return sixline_chord_point_purple_color;
        }

        public void setSixline_chord_point_purple_color(int sixline_chord_point_purple_color) {
            this.sixline_chord_point_purple_color = sixline_chord_point_purple_color;
        }

        public int getSixline_chord_point_sky_blue_color() {
            return sixline_chord_point_sky_blue_color;
        }

        public void setSixline_chord_point_sky_blue_color(int sixline_chord_point_sky_blue_color) {
            this.sixline_chord_point_sky_blue_color = sixline_chord_point_sky_blue_color;
        }

        public int getSixline_chord_point_orange_color() {
            return sixline_chord_point_orange_color;
        }

        public void setSixline_chord_point_orange_color(int sixline_chord_point_orange_color) {
            this.sixline_chord_point_orange_color = sixline_chord_point_orange_color;
        }

        public int getSixline_chord_point_megenta_color() {
            return sixline_chord_point_megenta_color;
        }

        public void setSixline_chord_point_megenta_color(int sixline_chord_point_megenta_color) {
            this.sixline_chord_point_megenta_color = sixline_chord_point_megenta_color;
        }

        public int getSixline_measure_index_number_color() {
            return sixline_measure_index_number_color;
        }

        public void setSixline_measure_index_number_color(int sixline_measure_index_number_color) {
            this.sixline_measure_index_number_color = sixline_measure_index_number_color;
        }

        public int getSixline_grid_color() {
            return sixline_grid_color;
        }

        public void setSixline_grid_color(int sixline_grid_color) {
            this.sixline_grid_color = sixline_grid_color;
        }

        public int getSixline_measure_head_color() {
            return sixline_measure_head_color;
        }

        public void setSixline_measure_head_color(int sixline_measure_head_color) {
            this.sixline_measure_head_color = sixline_measure_head_color;
        }

        public int getSixline_measure_repeat_selected_fill_color() {
            return sixline_measure_repeat_selected_fill_color;
        }

        public void setSixline_measure_repeat_selected_fill_color(int sixline_measure_repeat_selected_fill_color) {
            this.sixline_measure_repeat_selected_fill_color = sixline_measure_repeat_selected_fill_color;
        }

        public int getSixline_measure_repeat_selected_stroke_color() {
            return sixline_measure_repeat_selected_stroke_color;
        }

        public void setSixline_measure_repeat_selected_stroke_color(int sixline_measure_repeat_selected_stroke_color) {
            this.sixline_measure_repeat_selected_stroke_color = sixline_measure_repeat_selected_stroke_color;
        }

        public int getSixline_chord_name_color() {
            return sixline_chord_name_color;
        }

        public void setSixline_chord_name_color(int sixline_chord_name_color) {
            this.sixline_chord_name_color = sixline_chord_name_color;
        }

        public int getSixline_chord_grid_color() {
            return sixline_chord_grid_color;
        }

        public void setSixline_chord_grid_color(int sixline_chord_grid_color) {
            this.sixline_chord_grid_color = sixline_chord_grid_color;
        }

        public int getSixline_name_color() {
            return sixline_name_color;
        }

        public void setSixline_name_color(int sixline_name_color) {
            this.sixline_name_color = sixline_name_color;
        }
    }
}
