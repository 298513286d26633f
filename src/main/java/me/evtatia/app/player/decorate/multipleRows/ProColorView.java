/*
 * Builds the palette used to draw tablature rows: a RecyclerView subclass that, in every
 * constructor, fills one AutoShapeHelper.Colors object with 29 colour values. When the view is
 * inflated from XML, each value comes from the view's styled attributes and falls back, attribute
 * by attribute, to a colour resource. When it is constructed in code, every value comes straight
 * from those resources. Callers read the finished palette through getColors(), which returns the
 * same instance each time, so values changed later through its setters are seen by every holder of
 * it.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.calmetro.evtatia.R;

import me.evtatia.app.player.decorate.AutoShapeHelper;

/**
 * Adds no layout or scrolling behaviour of its own; its only extension over RecyclerView is the
 * colour set built at construction.
 */
public class ProColorView extends RecyclerView {

    /**
     * Created once in initColors and never replaced afterwards, so it is non-null after any
     * constructor returns; being protected, subclasses can read or adjust it directly.
     */
    protected AutoShapeHelper.Colors colors;

    /**
     * Code-only construction: passing null attributes makes initColors take the resource-default
     * branch.
     */
    public ProColorView(Context context) {
        super(context);
        initColors(context, null);
    }

    /**
     * XML inflation path; the attribute set lets layout values override the resource defaults.
     */
    public ProColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(context, attrs);
    }


    /**
     * defStyle goes to the superclass only; initColors reads attributes without it, so a default
     * style does not feed the colour lookup.
     */
    public ProColorView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        initColors(context, attrs);
    }

    /**
     * Both branches assign the same 29 setters once each, so every colour in the palette is set
     * whichever way the view was created.
     */
    private void initColors(Context context, AttributeSet attrs) {
        colors = new AutoShapeHelper.Colors();
        // The TypedArray is requested even when attrs is null, but only the attrs branch reads
        // from it.
        TypedArray sta = context.obtainStyledAttributes(attrs, R.styleable.ProColorView);
        // Index arguments to getColor are positions in the ProColorView styleable array, not the
        // order of the setters: for example the finger-value colour reads index 10 while the
        // empty-fret colour reads 3, and the measure head reads 12 after the index number reads
        // 13. Reordering that styleable changes which attribute each setter receives.
        if (attrs != null) {
            // getColor returns its second argument when the attribute is absent, so each colour
            // can be overridden in XML on its own while the rest keep their resource values.
            colors.setSixline_name_color(sta.getColor(0, context.getResources().getColor(R.color.sixline_name_color)));
            colors.setSixline_chord_name_color(sta.getColor(1, context.getResources().getColor(R.color.sixline_chord_name_color)));
            colors.setSixline_chord_grid_color(sta.getColor(2, context.getResources().getColor(R.color.sixline_chord_grid_color)));
            colors.setSixline_chord_finger_value_color(sta.getColor(10, context.getResources().getColor(R.color.sixline_chord_finger_value_color)));
            colors.setSixline_chord_point_empty_fret_color(sta.getColor(3, context.getResources().getColor(R.color.sixline_chord_point_empty_fret_color)));
            colors.setSixline_chord_point_default_color(sta.getColor(4, context.getResources().getColor(R.color.sixline_chord_point_default_color)));
            colors.setSixline_chord_point_indigo_color(sta.getColor(5, context.getResources().getColor(R.color.sixline_chord_point_indigo_color)));
            colors.setSixline_chord_point_purple_color(sta.getColor(6, context.getResources().getColor(R.color.sixline_chord_point_purple_color)));
            colors.setSixline_chord_point_sky_blue_color(sta.getColor(7, context.getResources().getColor(R.color.sixline_chord_point_sky_blue_color)));
            colors.setSixline_chord_point_orange_color(sta.getColor(8, context.getResources().getColor(R.color.sixline_chord_point_orange_color)));
            colors.setSixline_chord_point_megenta_color(sta.getColor(9, context.getResources().getColor(R.color.sixline_chord_point_megenta_color)));
            colors.setSixline_grid_color(sta.getColor(11, context.getResources().getColor(R.color.sixline_grid_color)));
            colors.setSixline_measure_index_number_color(sta.getColor(13, context.getResources().getColor(R.color.sixline_measure_index_number_color)));
            colors.setSixline_measure_head_color(sta.getColor(12, context.getResources().getColor(R.color.sixline_measure_head_color)));
            colors.setSixline_measure_repeat_selected_fill_color(sta.getColor(14, context.getResources().getColor(R.color.sixline_measure_repeat_selected_fill_color)));
            colors.setSixline_measure_repeat_selected_stroke_color(sta.getColor(15, context.getResources().getColor(R.color.sixline_measure_repeat_selected_stroke_color)));
            colors.setSixline_beat_color(sta.getColor(16, context.getResources().getColor(R.color.sixline_beat_color)));
            colors.setSixline_beat_cursor_color(sta.getColor(17, context.getResources().getColor(R.color.sixline_beat_cursor_color)));
            colors.setSixline_beat_effect_default_color(sta.getColor(18, context.getResources().getColor(R.color.sixline_beat_effect_default_color)));
            colors.setSixline_beat_effect_stroke_color(sta.getColor(19, context.getResources().getColor(R.color.sixline_beat_effect_stroke_color)));
            colors.setSixline_beat_effect_tie_color(sta.getColor(20, context.getResources().getColor(R.color.sixline_beat_effect_tie_color)));
            colors.setSixline_beat_effect_shp_color(sta.getColor(21, context.getResources().getColor(R.color.sixline_beat_effect_shp_color)));
            colors.setSixline_beat_effect_bend_color(sta.getColor(22, context.getResources().getColor(R.color.sixline_beat_effect_bend_color)));
            colors.setSixline_duration_color(sta.getColor(23, context.getResources().getColor(R.color.sixline_duration_color)));
            colors.setSixline_tuplet_color(sta.getColor(24, context.getResources().getColor(R.color.sixline_tuplet_color)));
            colors.setSixline_numbered_notation_color(sta.getColor(25, context.getResources().getColor(R.color.sixline_numbered_notation_color)));
            colors.setSixline_numbered_tuplet_background_color(sta.getColor(26, context.getResources().getColor(R.color.sixline_numbered_tuplet_background_color)));
            colors.setSixline_numbered_tuplet_value_color(sta.getColor(27, context.getResources().getColor(R.color.sixline_numbered_tuplet_value_color)));
            colors.setSixline_lyrics_color(sta.getColor(28, context.getResources().getColor(R.color.sixline_lyrics_color)));

        } else {
            // Without attributes every colour is read straight from resources; this list mirrors
            // the attrs branch one for one, so a new colour has to be added in both places.
            colors.setSixline_name_color(context.getResources().getColor(R.color.sixline_name_color));
            colors.setSixline_chord_name_color(context.getResources().getColor(R.color.sixline_chord_name_color));
            colors.setSixline_chord_grid_color(context.getResources().getColor(R.color.sixline_chord_grid_color));
            colors.setSixline_chord_finger_value_color(context.getResources().getColor(R.color.sixline_chord_finger_value_color));
            colors.setSixline_chord_point_empty_fret_color(context.getResources().getColor(R.color.sixline_chord_point_empty_fret_color));
            colors.setSixline_chord_point_default_color(context.getResources().getColor(R.color.sixline_chord_point_default_color));
            colors.setSixline_chord_point_indigo_color(context.getResources().getColor(R.color.sixline_chord_point_indigo_color));
            colors.setSixline_chord_point_purple_color(context.getResources().getColor(R.color.sixline_chord_point_purple_color));
            colors.setSixline_chord_point_sky_blue_color(context.getResources().getColor(R.color.sixline_chord_point_sky_blue_color));
            colors.setSixline_chord_point_orange_color(context.getResources().getColor(R.color.sixline_chord_point_orange_color));
            colors.setSixline_chord_point_megenta_color(context.getResources().getColor(R.color.sixline_chord_point_megenta_color));
            colors.setSixline_grid_color(context.getResources().getColor(R.color.sixline_grid_color));
            colors.setSixline_measure_index_number_color(context.getResources().getColor(R.color.sixline_measure_index_number_color));
            colors.setSixline_measure_head_color(context.getResources().getColor(R.color.sixline_measure_head_color));
            colors.setSixline_measure_repeat_selected_fill_color(context.getResources().getColor(R.color.sixline_measure_repeat_selected_fill_color));
            colors.setSixline_measure_repeat_selected_stroke_color(context.getResources().getColor(R.color.sixline_measure_repeat_selected_stroke_color));
            colors.setSixline_beat_color(context.getResources().getColor(R.color.sixline_beat_color));
            colors.setSixline_beat_cursor_color(context.getResources().getColor(R.color.sixline_beat_cursor_color));
            colors.setSixline_beat_effect_default_color(context.getResources().getColor(R.color.sixline_beat_effect_default_color));
            colors.setSixline_beat_effect_stroke_color(context.getResources().getColor(R.color.sixline_beat_effect_stroke_color));
            colors.setSixline_beat_effect_tie_color(context.getResources().getColor(R.color.sixline_beat_effect_tie_color));
            colors.setSixline_beat_effect_shp_color(context.getResources().getColor(R.color.sixline_beat_effect_shp_color));
            colors.setSixline_beat_effect_bend_color(context.getResources().getColor(R.color.sixline_beat_effect_bend_color));
            colors.setSixline_duration_color(context.getResources().getColor(R.color.sixline_duration_color));
            colors.setSixline_tuplet_color(context.getResources().getColor(R.color.sixline_tuplet_color));
            colors.setSixline_numbered_notation_color(context.getResources().getColor(R.color.sixline_numbered_notation_color));
            colors.setSixline_numbered_tuplet_background_color(context.getResources().getColor(R.color.sixline_numbered_tuplet_background_color));
            colors.setSixline_numbered_tuplet_value_color(context.getResources().getColor(R.color.sixline_numbered_tuplet_value_color));
            colors.setSixline_lyrics_color(context.getResources().getColor(R.color.sixline_lyrics_color));
        }
    }

    /**
     * Returns the live instance rather than a copy, so values read here reflect any later setter
     * calls on it.
     */
    public AutoShapeHelper.Colors getColors() {
        return colors;
    }

}
