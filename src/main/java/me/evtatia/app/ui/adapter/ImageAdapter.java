/*
 * Backs a picker grid of local image files. Position 0 is a fixed placeholder tile, and later
 * positions show file thumbnails with a check icon that reflects selectedPaths. Callers fill the
 * list with addItems and change the list from getSelectedPaths directly; nothing here calls
 * notifyDataSetChanged.
 */
package me.evtatia.app.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.ui.widget.controller.ImageItemHolder;

public class ImageAdapter extends BaseAdapter {

	private List<String> paths;
	/**
	 * getSelectedPaths returns this list by reference, and getView only reads it through contains,
	 * so a caller's edits show on the next redraw.
	 */
	private List<String> selectedPaths;
	private FragmentActivity activity;
	private LayoutInflater inflater;

	public ImageAdapter(FragmentActivity activity) {
		this.activity = activity;
		paths = new ArrayList<String>();
		selectedPaths = new ArrayList<String>();
		inflater = LayoutInflater.from(activity);
	}

	public void addItems(boolean cleanBefore, List items) {
		// With cleanBefore true the list is rebuilt as a null first entry followed by the items;
		// three files give size 4, with the files at positions 1 to 3. With false the items are
		// appended, and position 0 is drawn as the placeholder whatever it holds.
		if (cleanBefore) {
			paths.clear();
			paths.add(null);
		}
		paths.addAll(items);
	}

	public List<String> getSelectedPaths() {
		return selectedPaths;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	public String getPath(int position) {
		return paths.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getPath(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ImageItemHolder holder = null;
		boolean select = false;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_item_image_checker, parent, false);
			holder = new ImageItemHolder(convertView, 3);
			convertView.setTag(holder);
		} else {
			holder = (ImageItemHolder) convertView.getTag();
			// select marks a recycled view; the pending load for its earlier row is cancelled
			// before new content is set, so a late load cannot overwrite it.
			select = true;
		}

		String path = getPath(position);
		if (position == 0) {
			if (select) {
				ImageLoader.cancelImage(parent.getContext(), holder.getImage());
			}
			holder.getImage().setImageResource(R.drawable.image_picture_bg);
			holder.getCheckView().setVisibility(View.GONE);
		} else {
			holder.getCheckView().setVisibility(View.VISIBLE);
			if (select) {
				ImageLoader.cancelImage(parent.getContext(), holder.getImage());
			}
			// The file thumbnail loads at size 120, with default_120x120 as the placeholder image.
			ImageLoader.loadFileImage(parent.getContext(),
							 holder.getImage(),
							 path,
							 R.drawable.default_120x120,
							 120);
			ImageView checkView = holder.getCheckView();

			if (this.selectedPaths.contains(path)) {
				checkView.setBackgroundResource(R.drawable.picture_selected_state_icon);
			} else {
				checkView.setBackgroundResource(R.drawable.picture_unselected_state_icon);
			}
		}

		return convertView;
	}

}
