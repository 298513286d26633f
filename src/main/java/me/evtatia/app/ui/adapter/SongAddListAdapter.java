/*
 * Adapts a list of songs, each row showing title, singer, cover, popularity and an options button.
 * setSongs replaces the list and appendSongs extends it, both ignoring null or empty input.
 * clearSongs empties the held list and drops it, so the count returns to 0. The options button is
 * selected when the song is a favourite or already in SongUser.set. Its tag carries the matching
 * SongUser from that set, or a new one wrapping the song, for SongOptionsClickListener to use.
 */
package me.evtatia.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.List;

import me.evtatia.app.model.SongTyped;
import me.evtatia.app.model.SongUser;
import me.evtatia.app.ui.operator.FavorOperator;
import me.evtatia.app.ui.activity.BaseFragmentActivity;
import me.evtatia.app.ui.fragment.song.SongOperator;
import me.evtatia.app.widget.AsyncImageView;

/**吉它谱添加列表
 */
public class SongAddListAdapter extends BaseAdapter {

	/**
	 * Null until the first non-empty set, and null again after clearSongs.
	 */
	private List<SongTyped> songs = null;
	BaseFragmentActivity activity;
	FavorOperator favorOperator;
	SongOperator songOperator;

	public SongAddListAdapter(BaseFragmentActivity activity) {
		this.activity = activity;
		// The favour operator is built once from the activity, while songOperator is rebuilt
		// whenever getView inflates a row.
		this.favorOperator = new FavorOperator(activity);
	}

	public void appendSongs(List<SongTyped> songs) {
		if (songs == null || songs.isEmpty())
			return;
		// The first append goes through setSongs, adopting the caller's list rather than copying
		// it.
		if (this.songs == null) {
			setSongs(songs);
		} else {
			this.songs.addAll(songs);
			notifyDataSetChanged();
		}
	}

	public void setSongs(List<SongTyped> songs) {
		if (songs == null || songs.isEmpty())
			return;
		this.songs = songs;
		notifyDataSetChanged();
	}

	public void clearSongs() {
		if (songs != null) {
			// clear() empties the list instance that was passed in, so any other holder of that
			// list sees it empty too.
			songs.clear();
			songs = null;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return songs == null ? 0 : songs.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws while songs is null, but getCount reports 0 then.
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SongItemHolder holder;
		if (convertView == null) {
			holder = new SongItemHolder();
			songOperator = new SongOperator();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.adapter_labels_song, parent, false);
			holder.coverImage = (AsyncImageView) convertView
					.findViewById(R.id.cover);
			holder.popularityView = (TextView) convertView
					.findViewById(R.id.popularity);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.title1);
			holder.singerView = (TextView) convertView
					.findViewById(R.id.title2);
			holder.optionsButton = (ImageView) convertView
					.findViewById(R.id.options);
			convertView.setTag(holder);
		} else {
			holder = (SongItemHolder) convertView.getTag();
		}
		SongTyped item = songs.get(position);
		holder.titleView.setText(item.getScoreName());
		holder.singerView.setText(item.getSinger());

		// Membership in SongUser.set is tested with equals against its entries.
		holder.optionsButton.setSelected(item.is_favor() ||SongUser.set.contains(item));
		// When the set already holds an entry, the stored SongUser is reused, so the listener
		// works on the shared instance.
		holder.optionsButton.setTag(SongUser.set.contains(item) ? SongUser.set.get(SongUser.set.indexOf(item)) : new SongUser(item));
		holder.coverImage.load(item.getThumb(), R.drawable.bg_cover_song);
		holder.popularityView.setText("人气:" + item.getHot());
		// A new listener per bind replaces whatever listener the recycled row carried.
		holder.optionsButton.setOnClickListener(new SongOptionsClickListener(this));
		return convertView;
	}

	static class SongItemHolder {
		AsyncImageView coverImage;
		TextView titleView;
		TextView singerView;
		TextView popularityView;
		ImageView optionsButton;
	}

}
