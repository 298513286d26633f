/*
 * Binds each track of a Song to a row with a name and a check box. Tapping the name makes that
 * track the shown one; the box toggles whether the track sounds. All rows share one
 * SparseBooleanArray of muted state. A tap changes selectedPosition or muted, redraws the list and
 * reports to the TrackChangeListener. Callers read or replace the state through getTrackSelection,
 * getSoundSelection and applySelection. singleSelect and limitSelection change what a sound tap
 * does, and the extra track's state comes only from extraUnchecked, written at index getCount().
 */
package me.evtatia.app.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.player.parse.Song;
import me.evtatia.app.player.parse.covert.TrackInfor;

/**
 * The tracks popup of the game and six-line screens: one row per track of the song, its name
 * (tapping it shows that track) and a sound box (checked = the track sounds). Selections are
 * SparseBooleanArrays keyed by track index where true means muted; the key after the last track is
 * the extra (metronome) track.
 */
public class PopListAdapter extends BaseAdapter {

	public interface TrackChangeListener {
		void onTrackChanged(Song song, int trackIndex, int position);

		void onSoundChanged(SparseBooleanArray selected, boolean dismiss);
	}

	private final Context context;
	private Song song;
	/**
	 * Row of the shown track. It starts at 0, and tapping the name of that same row does nothing.
	 */
	private int selectedPosition;
	private boolean soundDisabled;
	private boolean extraUnchecked;
	/** Only the shown track sounds. */
	private boolean singleSelect;
	/** At least one track keeps sounding. */
	private boolean limitSelection;
	/**
	 * Keys are track indices; a missing key reads as false, meaning the track sounds.
	 */
	private SparseBooleanArray muted = new SparseBooleanArray();
	private TrackChangeListener listener;

	public PopListAdapter(Context context) {
		this.context = context;
	}

	public void setSong(Song song) {
		this.song = song;
	}

	public void setSoundDisabled(boolean soundDisabled) {
		this.soundDisabled = soundDisabled;
	}

	public void setExtraUnchecked(boolean extraUnchecked) {
		this.extraUnchecked = extraUnchecked;
	}

	public void setSingleSelect(boolean singleSelect) {
		this.singleSelect = singleSelect;
	}

	public void setLimitSelection(boolean limitSelection) {
		this.limitSelection = limitSelection;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setListener(TrackChangeListener listener) {
		this.listener = listener;
	}

	/** The selection that follows from the shown track: in single-select mode the others are muted. */
	public SparseBooleanArray getTrackSelection() {
		SparseBooleanArray selection = new SparseBooleanArray();
		for (int i = 0; i < getCount(); i++) {
			// Example with three tracks and selectedPosition 1: single-select gives {0:true,
			// 1:false, 2:true}, otherwise all three are false; key 3 is added next.
			selection.put(i, singleSelect && i != selectedPosition);
		}
		selection.put(getCount(), extraUnchecked);
		return selection;
	}

	/** The current sound boxes, with the extra track following setExtraUnchecked. */
	public SparseBooleanArray getSoundSelection() {
		// A clone, so the listener can keep or change the result without touching muted.
		SparseBooleanArray selection = muted.clone();
		selection.put(getCount(), extraUnchecked);
		return selection;
	}

	public void applySelection(SparseBooleanArray selection) {
		// Copies the caller's array so later changes on either side stay apart; null clears every
		// mute.
		muted = selection == null ? new SparseBooleanArray() : selection.clone();
	}

	@Override
	public int getCount() {
		// With no song or no track list there are no rows, which also means getItem is never
		// reached with a null song.
		if (song == null || song.getMusicScoreInfor() == null
				|| song.getMusicScoreInfor().trackInforArr == null) {
			return 0;
		}
		return song.getMusicScoreInfor().trackInforArr.size();
	}

	@Override
	public Object getItem(int position) {
		return song.getMusicScoreInfor().trackInforArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_game_tracks_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.track_name);
		CheckBox sound = (CheckBox) convertView.findViewById(R.id.track_sound);
		TrackInfor track = (TrackInfor) getItem(position);
		// Unnamed tracks are numbered from 1; e.g. position 0 shows "Track 1".
		name.setText(track.name == null || track.name.length() == 0 ? "Track " + (position + 1) : track.name);
		name.setSelected(position == selectedPosition);
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position == selectedPosition) {
					return;
				}
				selectedPosition = position;
				if (singleSelect) {
					// In single-select mode, moving to another track also moves the sound to it,
					// yet only onTrackChanged is reported.
					applySelection(getTrackSelection());
				}
				notifyDataSetChanged();
				if (listener != null) {
					listener.onTrackChanged(song, position, position);
				}
			}
		});
		// Clears any checked-change listener a recycled row may carry before setChecked runs. Mute
		// changes come only from the click listener below, which setChecked does not trigger.
		sound.setOnCheckedChangeListener(null);
		sound.setChecked(!muted.get(position));
		sound.setEnabled(!soundDisabled);
		sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CheckBox has already toggled itself when its click listener runs, so an
				// unchecked box means the user just muted the track.
				boolean mute = !((CheckBox) v).isChecked();
				// Example: if only track 2 sounds, the count is 1, so unchecking it re-checks the
				// box and leaves muted unchanged.
				if (mute && limitSelection && soundingCount() <= 1) {
					((CheckBox) v).setChecked(true);
					return;
				}
				if (!mute && singleSelect) {
					// Single-select: every track is muted first, so the tapped track ends up as
					// the only one sounding.
					for (int i = 0; i < getCount(); i++) {
						muted.put(i, true);
					}
				}
				muted.put(position, mute);
				notifyDataSetChanged();
				if (listener != null) {
					// dismiss is false, so a sound tap does not ask the caller to close the popup.
					listener.onSoundChanged(getSoundSelection(), false);
				}
			}
		});
		return convertView;
	}

	/**
	 * Counts only real track rows; the extra key at getCount() is left out.
	 */
	private int soundingCount() {
		int count = 0;
		for (int i = 0; i < getCount(); i++) {
			if (!muted.get(i)) {
				count++;
			}
		}
		return count;
	}
}
