/*
 * Keeps a rolling, time-stamped buffer of recorded audio packages and hands out the packages
 * around a requested time. addData keeps only the newest 50. getAudioDataJNI finds the package
 * nearest a time through getAudioData and getData, retries while the neighbours are not there yet,
 * and packs five packages into an AudioDataJNI. saveData and readData store both lists to one
 * external-storage file with Java serialization. playRecord replays the buffered packages on a
 * background thread until stopPlayRecord is called.
 */
package org.cocos2dx.cpp;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频数据辅助类
 */
public class AudioDataHelper {


    /**
     * Modes for getData: five single packages, or ten packages merged pairwise into five.
     */
    public static final int GET_5_DATA_MODE = 5;
    public static final int GET_10_DATA_MODE = 10;

    private static AudioDataHelper ourInstance = new AudioDataHelper();

    private static String filepath = Environment.getExternalStorageDirectory().getPath() + File.separator + "AudioData.bin";


    private ArrayList<AudioData> arrayList = new ArrayList<AudioData>();

    private ArrayList<Long> arrayCheckTime = new ArrayList<Long>();

    private boolean isPlaying = false;

    public static AudioDataHelper getInstance() {
        return ourInstance;
    }

    private AudioDataHelper() {
    }

    public void addData(AudioData ad) {
        synchronized (this) {
            arrayList.add(ad);
            // Caps the buffer at 50 packages by dropping the oldest. The lock is shared with
            // getAudioData, so a search never runs while the list changes.
            if (arrayList.size() > 50) {
                arrayList.remove(0);
            }
        }
    }

    public AudioDataJNI getAudioDataJNI(long currentTime, int mode, int checkCount) {
        AudioDataJNI adjni = null;
        List<AudioData> datas = getAudioData(currentTime, mode);
        if (datas == null) {
            // Null means the nearest package has too few neighbours yet, or the mode is unknown.
            // The call then sleeps 10 ms and recurses, giving up after 100 tries (roughly one
            // second) and returning null.
            if (checkCount < 100) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.e("getAudioDataJNI", "thread error!");
                }
                adjni = getAudioDataJNI(currentTime, mode, checkCount + 1);
            } else {
                Log.e("getAudioDataJNI", "not found audio data!");
            }
        } else {
            // Both modes yield five packages, oldest first. So time is the start of before2, and
            // index 2 is the package at the requested time.
            if (datas.size() == 5) {
                adjni = new AudioDataJNI();
                adjni.time = datas.get(0).getTime();
                adjni.before2 = datas.get(0).getData();
                adjni.before1 = datas.get(1).getData();
                adjni.now = datas.get(2).getData();
                adjni.delay1 = datas.get(3).getData();
                adjni.delay2 = datas.get(4).getData();
                Log.d("getAudioDataJNI", "found audio data");
            }

        }
        return adjni;
    }

    public void saveData() {
        File file = new File(filepath);
        if (file.exists()){
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // The lists are written in this order, and readData reads them back in the same order.
            oos.writeObject(arrayList);
            oos.writeObject(arrayCheckTime);
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void readData() {
        File file = new File(filepath);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                // Replaces the lists with the file's contents. If the second read fails, arrayList
                // is already replaced but arrayCheckTime is not.
                arrayList = (ArrayList<AudioData>) ois.readObject();
                arrayCheckTime = (ArrayList<Long>) ois.readObject();
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void playRecord() {
        Thread playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                isPlaying = true;
                // Uses the recording format: 32000 Hz, mono, 16-bit PCM, with a 2048-byte buffer.
                AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 32000,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, 2048, AudioTrack.MODE_STREAM);
                audioTrack.play();
                // isPlaying is checked once per package, so stopPlayRecord takes effect after the
                // current write.
                for (int i = 0; isPlaying && i < arrayList.size(); i++) {
                    AudioData ad = arrayList.get(i);
                    short[] sdata = new short[ad.getData().length];
                    for (int j = 0; j < ad.getData().length; j++) {
                        // Scales each float by Short.MIN_VALUE (-32768); for example, 0.5 becomes
                        // -16384.
                        sdata[j] = (short) (ad.getData()[j] * Short.MIN_VALUE);
                    }
                    audioTrack.write(sdata, 0, sdata.length);
                }
                audioTrack.release();
            }
        });
        playThread.start();
    }

    public void stopPlayRecord() {
        isPlaying = false;
    }

    public List<AudioData> getAudioData(long currentTime, int getCount) {
        synchronized (this) {
            long minTimeDx = Long.MAX_VALUE;
            int size = arrayList.size();
            // Assumes packages are ordered by time. The distance shrinks until the nearest package
            // is passed, so the first i whose distance does not shrink is one past the nearest. If
            // the distance shrinks up to the last package, or the list is empty, null is returned.
            for (int i = 0; i < size; i++) {
                long timedx = Math.abs(arrayList.get(i).getTime() - currentTime);
                //找到了最小值
                if (timedx >= minTimeDx) {
                    return getData(i, getCount, size);
                } else {
                    minTimeDx = timedx;
                }
            }
            return null;
        }
    }

    private List<AudioData> getData(int index, int mode, int size) {
        List<AudioData> datas = null;
        if (mode == GET_5_DATA_MODE) {
            // With the nearest at index-1, subList(index-3, index+2) spans nearest-2 to nearest+2.
            // For example, nearest 4 gives packages 2 to 6. The checks keep both ends inside the
            // list.
            if (size - index >= 2 && index >= 3) {
                datas = new ArrayList<AudioData>(arrayList.subList(index - 3, index + 2));
            }
        } else if (mode == GET_10_DATA_MODE) {
            if (size - index >= 5 && index >= 5) {
                // Takes the ten packages from nearest-6 to nearest+3. Each consecutive pair is
                // joined into one array of double length stamped with the first package's time, so
                // the middle pair starts at the nearest package.
                datas = arrayList.subList(index - 5, index + 5);
                List<AudioData> adjList = new ArrayList<AudioData>();
                for (int i = 0; i < 5; i++) {
                    AudioData adata1 = datas.get(i * 2);
                    AudioData adata2 = datas.get(i * 2 + 1);
                    AudioData addata = new AudioData();
                    float[] datasss = new float[adata1.getData().length + adata2.getData().length];
                    System.arraycopy(adata1.getData(), 0, datasss, 0, adata1.getData().length);
                    System.arraycopy(adata2.getData(), 0, datasss, adata1.getData().length, adata2.getData().length);
                    addata.setData(datasss);
                    addata.setTime(adata1.getTime());
                    adjList.add(addata);
                }
                datas = adjList;
            }

        }
        return datas;
    }
}
