/*
 * Connects district loading to the picker. On each result it picks the fresh list or the stored
 * one, copies it into the picker's static list, and asks the picker to redraw.
 */
package me.evtatia.app.ui.activity.settings;

import java.util.List;

import me.evtatia.app.model.DistrictInfo;

/**
 * Fills the district picker's shared list when the districts have loaded (the fresh list, or the
 * stored one when the download failed) and redraws its wheels.
 */
class DistrictLoadCallback extends DistrictInfo.CallBack {

    private final DialogDistrictPickerActivity picker;

    DistrictLoadCallback(DialogDistrictPickerActivity picker) {
        this.picker = picker;
    }

    @Override
    public void callback(List<DistrictInfo> list, List<DistrictInfo> oldList) {
        List<DistrictInfo> loaded = list != null ? list : oldList;
        // Nothing happens when both lists are null or the picker is closing, so the old districts
        // stay.
        if (loaded == null || picker.isFinishing())
            return;
        // Cleared and refilled in place because the list is static and shared; the picker keeps
        // the same list object.
        DialogDistrictPickerActivity.districts.clear();
        DialogDistrictPickerActivity.districts.addAll(loaded);
        picker.updateWheels();
    }
}
