/*
 * Keeps the full district list plus a filtered list, shown, which is what the wheel draws.
 * loadLevel rebuilds shown from data for one level, and every count, text and lookup then works on
 * shown only. Rows are built by the AbstractWheelAdapter base and recoloured and resized here on
 * each getView. Changing the data or the text style does not refresh shown, so callers must call
 * loadLevel or refresh afterwards.
 */
package me.evtatia.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.DistrictInfo;
import me.evtatia.app.ui.widget.wheel.AbstractWheelAdapter;

/**
 * One level of the district wheel: the provinces (level 0) or the cities of one province
 * (level 1, codes beginning with the province's code), taken from the whole district list.
 */
public class DistrictWheelAdapter extends AbstractWheelAdapter {

    private List<DistrictInfo> data;
    private final List<DistrictInfo> shown = new ArrayList<>();
    /**
     * Opaque black ARGB. It is applied in getView together with textSize, which
     * TextView.setTextSize(float) reads as sp.
     */
    private int textColor = 0xFF000000;
    private int textSize = 18;

    public DistrictWheelAdapter(Context context, List<DistrictInfo> data) {
        super(context, 0, 0);
        this.data = data;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setData(List<DistrictInfo> data) {
        // Only replaces the source; the rows stay as they were until the next loadLevel.
        this.data = data;
    }

    /** Shows the districts of a level; for level 1 only those under parentCode. */
    public void loadLevel(int level, String parentCode) {
        shown.clear();
        for (DistrictInfo info : data) {
            // Level 0 ignores parentCode. Any other level keeps only codes that start with
            // parentCode, so parentCode must be non-null there. Example: parent "11" keeps "1101"
            // and "1102" but not "1201".
            if (info.getType() == level && (level == 0 || (info.getCode() != null && info.getCode().startsWith(parentCode))))
                shown.add(info);
        }
        notifyDataChangedEvent();
    }

    public DistrictInfo getDistrictAt(int index) {
        return shown.get(index);
    }

    public int getDistrictCount() {
        return shown.size();
    }

    /** The row of the district with this code, or of its province for a city code; 0 if none. */
    public int indexOf(String code) {
        if (!TextUtils.isEmpty(code)) {
            for (int i = 0; i < shown.size(); i++)
                if (code.equals(shown.get(i).getCode())) return i;
            // With no exact match, falls back to the first row whose code is a prefix of code;
            // e.g. "1101" on the province wheel picks the row of "11".
            for (int i = 0; i < shown.size(); i++)
                if (code.startsWith(shown.get(i).getCode())) return i;
        }
        return 0;
    }

    public void refresh() {
        // Needed after setTextColor or setTextSize, which only change the fields that getView
        // reads.
        notifyDataChangedEvent();
    }

    @Override
    public int getItemsCount() {
        return shown.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return shown.get(index).getName();
    }

    @Override
    public View getView(int index, View contentView, ViewGroup parent) {
        View view = super.getView(index, contentView, parent);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
            ((TextView) view).setTextSize(textSize);
        }
        return view;
    }
}
