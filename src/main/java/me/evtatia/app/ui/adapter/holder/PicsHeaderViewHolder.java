/*
 * Shows a horizontally paged picture banner as a list header. setPics inflates one ImageView per
 * PicHot, tags it with that item and starts loading its thumbnail. The inner pager adapter then
 * pages through that list, adding and removing the same ImageView instances as pages come and go.
 * Clicking a picture turns its tagged PicHot into an Intent and starts it when one is returned.
 */
package me.evtatia.app.ui.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.PicHot;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ListUtils;

public class PicsHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	private final ViewPager pager;
	private final PicsPagerAdapter pagerAdapter;
	private final List<ImageView> pics;
	private final Activity activity;
	
	public PicsHeaderViewHolder(Activity activity) {
		super(LayoutInflater.from(activity).inflate(R.layout.recycler_pics_header, null, false));
		this.activity = activity;
		pics = new ArrayList<>();
		pager = (ViewPager) itemView.findViewById(R.id.imv_pics);
		pagerAdapter = new PicsPagerAdapter();
		ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The height keeps a 120:750 ratio to the screen width; a 1080 px wide screen gives 1080 *
		// 120 / 750 = 172.8, truncated to 172 px.
		layoutParams.height = (int) (DisplayUtils.getScreenWidth() * 1.0f * 120 / 750);
		pager.setAdapter(pagerAdapter);
	}
	
	class PicsPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pics != null ? pics.size() : 0;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returns the view's current index, or POSITION_NONE for views dropped by setPics, so
			// notifyDataSetChanged removes pages left over from an earlier list.
			int index = pics.indexOf(object);
			return index >= 0 ? index : POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns null when the list is empty, and then nothing is added to the container.
			ImageView imageView = ListUtils.isEmpty(pics) ? null : pics.get(position);
			if (imageView != null) {
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The thumbnail is loaded again each time the page is added, in addition to the
				// load done in setPics.
				ImageLoader.loadSizedImage(activity, imageView, R.drawable.icon_loading_750x120, ((PicHot) imageView.getTag()).getThumb());
			}
			return imageView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	@Override
	public void onClick(View v) {
		PicHot picHot = (PicHot) v.getTag();
		Intent intent = DisplayUtils.getPicHotIntent((Context) activity, picHot);
		if (intent != null)
			activity.startActivity(intent);
	}
	
	public void setPics(List<PicHot> picList) {
		// Views from the previous list are dropped before new ones are made; a null or empty list
		// leaves the pager with no pages.
		this.pics.clear();
		for (int i = 0; !ListUtils.isEmpty(picList) && i < picList.size(); i++) {
			ImageView imageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.view_pic, null, false);
			imageView.setTag(picList.get(i));
			ImageLoader.loadSizedImage(activity, imageView, R.drawable.icon_loading_750x120, picList.get(i).getThumb());
			imageView.setOnClickListener(this);
			this.pics.add(imageView);
		}
		pagerAdapter.notifyDataSetChanged();
	}
}
