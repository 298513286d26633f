/*
 * Frame hosting a ViewPager of face grids, and it hands a single click listener to every grid
 * page.
 */
package me.evtatia.app.ui.widget.face_edit;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.List;

public class FaceSelectorView extends FrameLayout {
    private ViewPager viewPager;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Needs the pager's adapter to be a FacePagerAdapter whose pages are all GridViews, or the
        // casts throw ClassCastException.
        List<View> pageList = (((FacePagerAdapter) viewPager.getAdapter()).getPages());

        for (int i = 0; i < pageList.size(); i++) {
            ((GridView) pageList.get(i)).setOnItemClickListener(listener);
        }
    }

    private void getKeyboardHeight() {

    }

    protected FaceSelectorView() {
        super(null);
    }
}
