/*
 * Plays metronome clicks from a SoundPool on a Timer, with tempo, subdivision and accent grouping
 * read from AppSettings. start schedules beats in batches of 16 timer tasks. The last task of a
 * batch posts a delayed message whose handler schedules the next batch while playing is set. stop
 * clears the flag and cancels the timer. Each beat also reaches the OnBeatListener as a message on
 * the Handler's thread.
 */
package me.evtatia.app.util2;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import com.calmetro.evtatia.R;

import java.util.Timer;
import java.util.TimerTask;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.AppSettings;

public class Metronome {
    private static Metronome instance;
    private SoundPool soundPool;
    private boolean playing;

    private Timer timer;

    private OnBeatListener beatListener;

    private int[] currentSounds = new int[]{};
    private int[] soundIds;

    /**
     * Eleven sound sets of three clips each; loadSounds picks one row by index.
     */
    public static final int[][] SOUND_IDS = new int[][]{
            new int[]{R.raw.kk1, R.raw.kk2, R.raw.kk3},
            new int[]{R.raw.dd1, R.raw.dd2, R.raw.dd3},
            new int[]{R.raw.ee1, R.raw.ee2, R.raw.ee3},
            new int[]{R.raw.ff1, R.raw.ff2, R.raw.ff3},
            new int[]{R.raw.gg1, R.raw.gg2, R.raw.gg3},
            new int[]{R.raw.hh1, R.raw.hh2, R.raw.hh3},
            new int[]{R.raw.ii1, R.raw.ii2, R.raw.ii3},
            new int[]{R.raw.jj1, R.raw.jj2, R.raw.jj3},
            new int[]{R.raw.aa1, R.raw.aa2, R.raw.aa3},
            new int[]{R.raw.bb1, R.raw.bb2, R.raw.bb3},
            new int[]{R.raw.cc1, R.raw.cc2, R.raw.cc3},
    };

    private Metronome() {
        // At most four clips can sound at once, on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        loadSounds(0);
    }

    public static Metronome getInstance() {
        if (instance == null) {
            synchronized (Metronome.class) {
                if (instance == null) {
                    instance = createInstance();
                }
            }
        }

        return instance;
    }

    private static Metronome createInstance() {
        return new Metronome();
    }

    /**
     * Loads every clip of the chosen row and swaps in the new SoundPool IDs only after all load
     * calls return; an index outside 0 to 10 throws.
     */
    public void loadSounds(int index) {
        currentSounds = SOUND_IDS[index];
        int[] temp = new int[currentSounds.length];
        for (int i = 0; i < currentSounds.length; i++) {
            temp[i] = soundPool.load(EvtaTiaApplication.getInstance(), currentSounds[i], 1);
        }
        soundIds = temp;
    }

    public void setBeatListener(OnBeatListener beatListener) {
        this.beatListener = beatListener;
    }

    public void start() {
        // start and stop lock the singleton, so the flag and the timer change together.
        synchronized (instance) {
            playing = true;

            int value = AppSettings.getMetronomeValue();
            int subValue = AppSettings.getMetronomeSubValue();
            final int beatUp = AppSettings.getMetronomeUpValue();
            // Milliseconds per tick: 240000 / value / subValue, e.g. value 120 and subValue 4 give
            // 500 ms.
            final double interval = 1000.0 * 60 * 4 / value / subValue;

            // The Handler binds to the calling thread's Looper, so start must run on a thread that
            // has one; setBeatListener must be called first, since onBeat is called without a null
            // check.
            scheduleBeats(16, 0, beatUp, interval, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            beatListener.onBeat(msg.arg1);
                            break;
                        case 2:
                            if (msg.obj != null) {
                                ((OnFinishListener) msg.obj).onFinish();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Parameter beatUp receives the batch size (16 from start), and beatCount receives the accent
     * grouping from settings. Any earlier timer is cancelled and replaced, since a cancelled Timer
     * accepts no more tasks.
     */
    private void scheduleBeats(final int beatUp, final int now, final int beatCount, final double interval, final Handler handler) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();

        // schedules the next batch once the last beat of this one has sounded
        OnFinishListener afterSchedule = new OnFinishListener() {
            @Override
            public void onFinish() {
                if (playing) {
                    scheduleBeats(beatUp, now + 1, beatCount, interval, handler);
                }
            }
        };

        for (int i = 0; i < beatUp; i++) {
            int beat = now * beatUp + i;
            // beat % beatUp equals i, so tasks fall at 0, one interval, two intervals and so on;
            // at 500 ms the last is at 7500 ms.
            long delay = Math.round((beat % beatUp) * interval);

            BeatTask task = new BeatTask(handler);
            task.setBeatIndex(beat);
            task.setBeatCount(beatCount);
            task.setFinishListener(i == beatUp - 1 ? afterSchedule : null);
            task.setInterval(interval);

            timer.schedule(task, delay);
        }
    }

    public void stop() {
        synchronized (instance) {
            playing = false;

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    class BeatTask extends TimerTask {
        private int beatCount;
        private int beatIndex;
        private double interval;
        private OnFinishListener finishListener;
        private Handler handler;

        public BeatTask(Handler _handler) {
            handler = _handler;
        }

        public void setInterval(double interval) {
            this.interval = interval;
        }

        public void setFinishListener(OnFinishListener finishListener) {
            this.finishListener = finishListener;
        }

        public void setBeatCount(int arr) {
            this.beatCount = arr;
        }

        @Override
        public void run() {


            // When the grouping equals the clip count, the three clips rotate. Otherwise the first
            // beat of each group plays clip 0 and the rest play the last clip; e.g. grouping 4
            // accents indices 0, 4 and 8.
            if (beatCount == soundIds.length) {
                // 用户选择的数量和声音数量相等
                soundPool.play(soundIds[beatIndex % beatCount], 1, 1, 1, 0, 1);
            } else {
                if (beatIndex % beatCount == 0) {
                    soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
                } else {
                    soundPool.play(soundIds[soundIds.length - 1], 1, 1, 1, 0, 1);
                }
            }

            handler.obtainMessage(1, beatIndex % beatCount, 0).sendToTarget();

            if (finishListener != null) {
                Message msg = handler.obtainMessage(2, finishListener);
                // Posting after one interval starts the next batch where the following beat would
                // fall, about 8000 ms at 500 ms; if stop ran meanwhile, playing is false and
                // nothing is scheduled.
                handler.sendMessageDelayed(msg, (long) interval);
            }
        }

        public void setBeatIndex(int index) {
            this.beatIndex = index;
        }
    }

    public interface OnBeatListener {
        void onBeat(int beat);
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
