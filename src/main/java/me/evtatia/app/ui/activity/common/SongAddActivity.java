/*
 * Shows songs for the Classis passed under the "Item" extra. It builds a tabbed pager with one
 * list per default "label2" category, plus a single list fragment in R.id.content that can be
 * filtered by initial letter. The A–Z button opens an AzDialog. Choosing a letter updates the
 * title, shows ViewAnimator child 1 and filters the content fragment, while "全部" restores the
 * plain title and child 0. Back closes an open dialog before leaving the screen.
 */
package me.evtatia.app.ui.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calmetro.evtatia.R;

import java.util.List;

import me.evtatia.app.model.Classis;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.FragmentPageAdapter;
import me.evtatia.app.ui.dialog.AzDialog;
import me.evtatia.app.ui.course.LetterSongListFragment;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.widget.pagerindicator.PagerSlidingTabStrip;

public class SongAddActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private View backButton;
    private View azButton;
    private TextView titleView;
    private ViewAnimator animator;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private Classis classis;

    private LetterSongListFragment labelFragment;
    private AzDialog filterPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labels_song);
        // classis is used unchecked here and in the dialog callback, so the starting intent must
        // carry it.
        classis = (Classis)EvtaTiaUtils.getSerializable("Item",getIntent());

        backButton = findViewById(R.id.actionbar_back);
        azButton = findViewById(R.id.actionbar_az);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(classis.getName());

        animator = (ViewAnimator) findViewById(R.id.viewanimator);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_indicator);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        backButton.setOnClickListener(this);
        azButton.setOnClickListener(this);

        List<Classis> classises = Classis.getDefaults("label2");
        LetterSongListFragment[] fragments = new LetterSongListFragment[classises
                .size()];
        String[] titles = new String[fragments.length];

        // Fragments and titles are built from the same index, so each tab's title matches its
        // page; for example, three categories give three pages, each titled with its category's
        // name.
        for (int i = 0, len = classises.size(); i < len; i++) {
            fragments[i] = LetterSongListFragment.newInstance(
                    1,
                    "label", null, null,
                    classis, classises.get(i), false, true, false);
            titles[i] = classises.get(i).getName();
        }
        viewPager
                .setAdapter(new LabelPagerAdapter(getSupportFragmentManager(),
                        fragments, titles));
        tabStrip.setViewPager(viewPager);

        // After a restore the manager already holds the content fragment, so it is reused instead
        // of a second one being added.
        labelFragment = (LetterSongListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content);
        if (labelFragment == null) {
            // Unlike the pager pages, this fragment gets no sub-category and passes true as the
            // first flag.
            labelFragment = LetterSongListFragment.newInstance(
                    1,
                    "label", null, null,
                    classis, null, true, true, false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, labelFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(azButton)) {
            // The dialog is created on the first tap and reused afterwards.
            if (filterPopup == null) {
                filterPopup = new AzDialog(SongAddActivity.this) {

                    @Override
                    public void onGridItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {

                        super.onGridItemClick(parent, view, position, id);
                        String item = (String) parent.getAdapter().getItem(
                                position);
                        // For example, picking "B" sets the title to the name plus "(B)", switches
                        // to child 1 and filters the content fragment by "B".
                        if ("全部".equals(item)) {
                            titleView.setText(classis.getName());
                            animator.setDisplayedChild(0);
                        } else {
                            titleView.setText(classis.getName() + "(" + item
                                    + ")");
                            animator.setDisplayedChild(1);
                            labelFragment.filterByLetter(item);
                        }
                        dismiss();
                    }
                };
            }
            filterPopup.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null)
            return;
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    };

    @Override
    public void onBackPressed() {
        // While the dialog is open, back only dismisses it.
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    static final class LabelPagerAdapter extends FragmentPageAdapter {
        LetterSongListFragment[] fragments;
        String[] titles;

        public LabelPagerAdapter(FragmentManager fm,
                                 LetterSongListFragment[] fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment createItem(int position) {
            // Returns the prebuilt fragment for the page rather than creating a new one.
            return fragments[position];
        }

        @Override
        public int getCount() {
            // A null array gives an empty pager; getPageTitle assumes titles is at least as long
            // as fragments.
            return fragments == null ? 0 : fragments.length;
        }
    }
}
