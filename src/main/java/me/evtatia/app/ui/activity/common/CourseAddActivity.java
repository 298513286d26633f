/*
 * Shows a tabbed pager of course lists for one chosen label. That label arrives as a serialized
 * Classis under the "Item" extra and becomes the title. Each default of kind "label2" becomes one
 * tab, whose CourseListFragment is built from the chosen label plus the tab's own label. Activity
 * results are passed on to every fragment the support manager holds, and the back view finishes
 * the screen.
 */
package me.evtatia.app.ui.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.List;

import me.evtatia.app.model.Classis;
import me.evtatia.app.ui.activity.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.FragmentPageAdapter;
import me.evtatia.app.ui.fragment.course.CourseListFragment;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.widget.pagerindicator.PagerSlidingTabStrip;

public class CourseAddActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private View backView;
	private TextView titleView;
	private ViewPager pager;
	private PagerSlidingTabStrip pagerIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_labels_course);
		Classis defaultLabel = (Classis) EvtaTiaUtils.getSerializable("Item",
				getIntent());

		backView = findViewById(R.id.actionbar_back);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(defaultLabel.getName());
		pagerIndicator = (PagerSlidingTabStrip) findViewById(R.id.pager_indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		// Keeps one page on each side of the current one alive, so neighbouring course lists are
		// not rebuilt on every swipe.
		pager.setOffscreenPageLimit(1);

		backView.setOnClickListener(this);

		List<Classis> lables = Classis.getDefaults("label2");
		CourseListFragment[] courseListFragments = new CourseListFragment[lables
				.size()];
		String[] courseTitles = new String[courseListFragments.length];
		// Fragments and titles are filled in parallel, so index i of both arrays is the same
		// label. With three defaults there are three tabs, in the order getDefaults returns them.
		for (int index = 0, size = lables.size(); index < size; index++) {
			courseListFragments[index] = CourseListFragment.newInstance(defaultLabel,
					lables.get(index));
			courseTitles[index] = lables.get(index).getName();
		}

		pager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager(),
				courseListFragments, courseTitles));
		pagerIndicator.setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// The manager may report null or hold null slots for removed fragments, so both are
		// skipped. Every live fragment gets every result and must check requestCode itself.
		if (fragments != null && fragments.size() > 0) {
			for (Fragment f : fragments) {
				if (f != null) {
					f.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	static final class CoursePagerAdapter extends
			FragmentPageAdapter {

		CourseListFragment[] fragments;
		String[] titles;

		public CoursePagerAdapter(final FragmentManager fm,
				CourseListFragment[] fragments, String[] titles) {
			super(fm);
			this.fragments = fragments;
			this.titles = titles;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment createItem(int i) {
			return fragments[i];
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.length;
		}
	}
}
