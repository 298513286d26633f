/*
 * Drives the shared Metronome singleton from its controls. Every change to tempo or time signature
 * is written to AppSettings first, then shown. It is then applied by stopping and restarting the
 * engine if it is playing. The engine reports each beat through onBeat, which moves the
 * highlighted dot. Leaving the screen (onPause) always stops the clicks.
 */
package me.evtatia.app.ui.activity.tool;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseUmengActivity;
import me.evtatia.app.ui.adapter.MetronomeVoiceAdapter;
import me.evtatia.app.ui.widget.MetronomePlayerView;
import me.evtatia.app.ui.widget.controller.MetronomePointsViewController;
import me.evtatia.app.util.AppSettings;
import me.evtatia.app.util2.Metronome;

/**
 * Metronome screen: the dial (and the -/+ buttons) set the tempo, the time signature list sets the
 * beats per bar and the beat unit, the voice list picks one of the engine's sound sets, and the
 * dial's centre button starts and stops the clicks. The dots show the beat being played. Tempo and
 * time signature are kept in AppSettings, which the engine reads when it starts.
 */
public class ToolMetronomeActivity extends BaseUmengActivity implements View.OnClickListener,
		MetronomePlayerView.OnValueChangeListener, Metronome.OnBeatListener {

	/**
	 * Tempo bounds in beats a minute; setTempo clamps every new tempo to them.
	 */
	private static final int MIN_TEMPO = 30;
	private static final int MAX_TEMPO = 360;
	/** Time signatures offered: beats per bar, beat unit. */
	private static final int[][] SIGNATURES = new int[][]{
			{1, 4}, {2, 4}, {3, 4}, {4, 4}, {5, 4}, {6, 8}, {7, 8}, {9, 8}, {12, 8}};

	private Metronome metronome;
	private MetronomePlayerView playerView;
	private MetronomePointsViewController pointsView;
	private TextView tempoText;
	private TextView selectorText;
	private SignatureList signatures;
	private MetronomeVoiceAdapter voiceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on while this activity is shown, so the display does not sleep during
		// practice.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_tool_metronome);
		// Defaults are written before the engine is fetched and before the tempo and signature are
		// shown, so none of them reads a zero.
		seedDefaults();
		metronome = Metronome.getInstance();
		metronome.setBeatListener(this);

		findViewById(R.id.back_btn).setOnClickListener(this);
		playerView = (MetronomePlayerView) findViewById(R.id.metronome_player);
		playerView.setSelectedChangeListener(this);
		playerView.getBtnPlay().setOnClickListener(this);
		pointsView = (MetronomePointsViewController) findViewById(R.id.points_container);
		tempoText = (TextView) findViewById(R.id.text_tempo);
		findViewById(R.id.tempo_minute_btn).setOnClickListener(this);
		findViewById(R.id.tempo_add_btn).setOnClickListener(this);
		selectorText = (TextView) findViewById(R.id.text_selector);
		selectorText.setOnClickListener(this);
		signatures = new SignatureList((ListView) findViewById(R.id.selector_container1));

		// The table is transposed: entry [s][v] takes SOUND_IDS[v][s], so a 3 by 2 SOUND_IDS gives
		// a 2 by 3 array. It assumes every row of SOUND_IDS is as long as the first.
		int[][] voices = new int[Metronome.SOUND_IDS[0].length][Metronome.SOUND_IDS.length];
		for (int v = 0; v < Metronome.SOUND_IDS.length; v++) {
			for (int s = 0; s < voices.length; s++) {
				voices[s][v] = Metronome.SOUND_IDS[v][s];
			}
		}
		voiceAdapter = new MetronomeVoiceAdapter(this, voices);
		ListView voiceList = (ListView) findViewById(R.id.selector_container2);
		voiceList.setAdapter(voiceAdapter);
		voiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's highlight is moved and redrawn, then the engine loads the chosen
				// set by the same position.
				voiceAdapter.setSelectedIndex(position);
				voiceAdapter.notifyDataSetChanged();
				metronome.loadSounds(position);
			}
		});

		// The first display reads back the settings seeded above.
		showTempo(AppSettings.getMetronomeValue());
		showSignature();
	}

	/** Unset settings read 0 (a zero beat interval): 120 a minute in 4/4 until the user sets them. */
	private static void seedDefaults() {
		// Each setting is seeded on its own, so a saved tempo survives while a missing signature
		// part is filled in.
		if (AppSettings.getMetronomeValue() == 0) {
			AppSettings.setMetronomeValue(120);
		}
		if (AppSettings.getMetronomeUpValue() == 0) {
			AppSettings.setMetronomeUpValue(4);
		}
		if (AppSettings.getMetronomeSubValue() == 0) {
			AppSettings.setMetronomeSubValue(4);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here means the clicks never go on after the screen is left, and the play button
		// and dots are reset.
		stopMetronome();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_btn) {
			finish();
		} else if (v == playerView.getBtnPlay()) {
			// Toggles the engine: a running one is stopped and reset; otherwise it starts and the
			// button shows as selected.
			if (metronome.isPlaying()) {
				stopMetronome();
			} else {
				metronome.start();
				playerView.getBtnPlay().setSelected(true);
			}
		} else if (id == R.id.tempo_minute_btn) {
			// Steps by one and relies on setTempo to clamp; for example, at 30 the minus button
			// leaves the tempo at 30.
			setTempo(AppSettings.getMetronomeValue() - 1);
		} else if (id == R.id.tempo_add_btn) {
			setTempo(AppSettings.getMetronomeValue() + 1);
		} else if (v == selectorText) {
			// The signature list opens and closes on each tap of the label.
			signatures.list.setVisibility(signatures.list.getVisibility() == View.VISIBLE
					? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onValueChanging(MetronomePlayerView view, int value) {
		// While dragging, only the label follows the dial; nothing is saved or restarted until
		// onValueChanged.
		tempoText.setText(String.valueOf(value));
	}

	@Override
	public void onValueChanged(MetronomePlayerView view, int value) {
		setTempo(value);
	}

	@Override
	public void onBeat(int beat) {
		pointsView.setActionPosition(beat);
	}

	private void setTempo(int tempo) {
		// Example: 400 becomes 360 and 12 becomes 30 before being saved.
		tempo = Math.max(MIN_TEMPO, Math.min(MAX_TEMPO, tempo));
		AppSettings.setMetronomeValue(tempo);
		showTempo(tempo);
		// Stop then start, so a running engine picks up the new tempo from AppSettings.
		restartIfPlaying();
	}

	private void showTempo(int tempo) {
		tempoText.setText(String.valueOf(tempo));
		// Keeps the dial in step when the tempo came from the buttons.
		playerView.updateValue(tempo);
	}

	private void showSignature() {
		int up = AppSettings.getMetronomeUpValue();
		selectorText.setText(up + "/" + AppSettings.getMetronomeSubValue());
		// One dot per beat in the bar; for example, 6 dots for 6/8.
		pointsView.setPointCounts(up);
	}

	private void restartIfPlaying() {
		if (metronome.isPlaying()) {
			metronome.stop();
			metronome.start();
		}
	}

	private void stopMetronome() {
		metronome.stop();
		playerView.getBtnPlay().setSelected(false);
		// The dots return to position 0.
		pointsView.setActionPosition(0);
	}

	/** The time signature list: one row per entry of SIGNATURES. */
	private class SignatureList implements AdapterView.OnItemClickListener {
		final ListView list;

		SignatureList(ListView list) {
			this.list = list;
			String[] names = new String[SIGNATURES.length];
			for (int i = 0; i < names.length; i++) {
				// Labels follow SIGNATURES by index, so row 5 reads 6/8; onItemClick relies on
				// this to map a tapped row back to its pair.
				names[i] = SIGNATURES[i][0] + "/" + SIGNATURES[i][1];
			}
			list.setAdapter(new android.widget.ArrayAdapter<String>(ToolMetronomeActivity.this,
					android.R.layout.simple_list_item_1, names));
			list.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position indexes SIGNATURES directly. Both parts are saved before the list
			// hides, then the label and dots update and a playing engine restarts with them.
			AppSettings.setMetronomeUpValue(SIGNATURES[position][0]);
			AppSettings.setMetronomeSubValue(SIGNATURES[position][1]);
			list.setVisibility(View.GONE);
			showSignature();
			restartIfPlaying();
		}
	}
}
