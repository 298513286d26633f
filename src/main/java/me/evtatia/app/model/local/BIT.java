/*
 * Defines the Gson model for a document made of a resources list and an events list, plus typed
 * classes for each kind of resource and event. Every resource subclass, and every event class
 * except BITEvent_Drag, has a static parse(String) that turns the JSON of one entry into that
 * class. Resource classes inherit id, name and type from BITResource and add one typed data
 * payload. Event classes each repeat the resourceId, time and type header and add their own fields
 * or a children array of time-stamped samples. Mapping is by exact field name, including
 * capitalised keys such as StringNum.
 */
package me.evtatia.app.model.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class BIT {
    /**
     * The element type is Object, so Gson fills each entry with its generic form (a map for a JSON
     * object) rather than a typed class. To use one of the typed parse methods, the entry has to
     * be turned back into JSON text first.
     */
    public List<Object> resources;
    public List<Object> events;

    /**
     * Base of the resource classes. When a subclass is parsed, Gson also fills these inherited id,
     * name and type fields, because it reads fields up the class hierarchy.
     */
    public static class BITResource {
        public int id;
        public String name;
        public int type;
    }

    public static class BITResource_VideoStave extends BITResource {
        public VideoStaveData data;

        /**
         * Same shape as every parse here: null or empty text gives null, the JSON null literal
         * also gives null, and malformed text throws JsonSyntaxException.
         */
        public static BITResource_VideoStave parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<BITResource_VideoStave>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    public static class VideoStaveData {
        public String bgtName;//bgt name
        public String original_url;//source
        public int offsetTime;
        public int startIndex;
        public int endIndex;
        /**
         * Uses the same status, beatIndex, time and totalScore entries that BITEvent_StaveData
         * carries as children, nested inside the resource itself.
         */
        public BITEventData_StaveData[] children;
        public String videoUrl;
        public String accompaniment_url;
    }

    public static class BITResource_Stave extends BITResource {
        public StaveData data;

        public static BITResource_Stave parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<BITResource_Stave>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    /**
     * Unlike VideoStaveData it has no offsetTime, children or videoUrl, so Gson ignores those keys
     * in a stave resource.
     */
    public static class StaveData {
        public String bgtName;//bgt name
        public String original_url;//source
        public String accompaniment_url;//伴奏url
        public int startIndex;
        public int endIndex;
    }

    public static class BITResource_Chord extends BITResource {
        public ChordGroupData data;

        public static BITResource_Chord parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<BITResource_Chord>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    public static class ChordGroupData {
        public TunerInfo tunerInfo;
        public ChordInfor[] chordInforArr;
        public int capo;
        /**
         * A float, while ChordInfor.addKey is a byte, so 0.5 parses here but makes Gson throw when
         * given to a ChordInfor addKey.
         */
        public float addKey;
        public int type;
        /**
         * Boxed Byte under the capitalised key StringNum. It is null, not 0, when the JSON omits
         * it, so unboxing it without a check throws NullPointerException.
         */
        public Byte StringNum;
    }

    /**
     * 和弦信息
     */
    public static class ChordInfor {
        public byte capo;
        public byte addKey;
        public String name;
        /**
         * Boxed, so an absent baseFret stays null and can be told apart from an explicit 0.
         */
        public Byte baseFret;//和弦起始品位
        /**
         * The byte arrays take each JSON number into one byte element, which holds -128 to 127.
         * The arrays are null when their keys are missing, and their lengths are not checked
         * against each other or against barreNum.
         */
        public byte[] fretArr;//每根琴弦的指位
        public byte[] fingerArr;//手指指位
        public byte barreNum;//横按个数
        public byte[] barreFretArr;//横按品位
        public byte[] barreStartArr;//横按琴弦指起始
        public byte[] barreEndArr;//横按琴弦指结尾
    }

    public static class BITResource_Tuner extends BITResource {
        public TunerData data;

        public static BITResource_Tuner parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<BITResource_Tuner>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    /**
     * Shares TunerInfo, type and the boxed StringNum with ChordGroupData, and adds a voiceArr
     * string array.
     */
    public static class TunerData {
        public TunerInfo tunerInfo;
        public String[] voiceArr;
        public int type;
        public Byte StringNum;
    }

    /**
     * Event type 11 (set recognize), with the header fields every event carries.
     */
    public static class BITEvent_SetRecognize {
        public int resourceId;
        public int time;
        public int type;

        public static BITEvent_SetRecognize parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;
            // Passes the Class directly instead of a TypeToken; for a non-generic class Gson
            // produces the same result.
            return new Gson().fromJson(json, BITEvent_SetRecognize.class);
        }
    }

    /**
     * time对应的事件类型
     */
    public static class BITEvent_BranchTimeline {
        public int subType;
        /**
         * C-style array declaration, the same type as int[], read from the key ruleArr.
         */
        public int ruleArr[];
        public int limitTime;//锁范围
        public int resourceId;
        public int time;
        public int type;

        public static BITEvent_BranchTimeline parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<BITEvent_BranchTimeline>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    /**
     * time对应的和弦信息
     */
    public static class BITEvent_ChordData {
        public int resourceId;
        public int time;
        public int type;
        public BITEventData_ChordData[] children;

        public static BITEvent_ChordData parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<BITEvent_ChordData>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    /**
     * time对应的调音音信息
     */
    public static class BITEvent_TunerData {
        public int resourceId;
        public int time;
        public int type;
        public BITEventData_TunerData[] children;

        public static BITEvent_TunerData parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<BITEvent_TunerData>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    /**
     * time对应的弹唱评测信息
     */
    public static class BITEvent_StaveData {
        public int resourceId;
        public int time;
        public int type;
        public BITEventData_StaveData[] children;

        public static BITEvent_StaveData parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<BITEvent_StaveData>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    /**
     * 用于走马
     */
    public static class BITEvent_SetIndex {
        public int resourceId;
        public int time;
        public int type;

        /**
         * index and beatIndex default to 0 when missing, which cannot be told apart from an
         * explicit 0.
         */
        public int index;
        public int beatIndex;

        public static BITEvent_SetIndex parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<BITEvent_SetIndex>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    /**
     * 用于拖动模式的进度信息
     */
    public static class BITEvent_Drag {
        public int resourceId;
        public int time;
        public int type;

        /**
         * Shares BITEventData_Move with BITEvent_Scroll, so both read children entries of time, x
         * and y.
         */
        public BITEventData_Move[] children;
    }

    /**
     * 用于滚动模式的进度信息
     */
    public static class BITEvent_Scroll {
        public int resourceId;
        public int time;
        public int type;

        public BITEventData_Move[] children;

        public static BITEvent_Scroll parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<BITEvent_Scroll>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    /**
     * 用于暂停
     */
    public static class BITEvent_Pause {
        public int resourceId;
        public int time;
        public int type;
        public float x; //滚动-》x为坐标   走马-》x为beatIndex,   拖动-》x为进度

        public static BITEvent_Pause parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<BITEvent_Pause>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    /**
     * 用于播放
     */
    public static class BITEvent_Play {
        public int resourceId;
        public int time;
        public int type;
        public int mode; //滚动-》mode == 滚动模式,   走马-》mode == 走马模式,   拖动-》mode == 拖动模式
        public float x; //滚动-》x为坐标   走马-》x为beatIndex,   拖动-》x为进度
        public float speed; //播放速率
        /**
         * An int, so a fractional countdown in the JSON makes Gson throw, while speed, as a float,
         * accepts one.
         */
        public int countdown; //播放倒计时

        public static BITEvent_Play parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<BITEvent_Play>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    /**
     * 用于隐藏
     */
    public static class BITEvent_Hidden {
        public int resourceId;
        public int time;
        public int type;

        public static BITEvent_Hidden parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<BITEvent_Hidden>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    /**
     * 用于显示和弦、走马
     */
    public static class BITEvent_Show {
        public int resourceId;
        public int time;
        public int type;
        public float x; //滚动-》x为坐标   走马-》x为beatIndex,   和弦-》x为chord index
        public float y;
        /**
         * Null when the event omits ledData, so readers must check it before indexing.
         */
        public int[] ledData;//和弦ledData
        public int trackIndex;

        public static BITEvent_Show parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<BITEvent_Show>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    /**
     * A resource subclass like the BITResource_* classes, whose data is a single url string held
     * in SampleData.
     */
    public static class ResourceSample extends BITResource {
        public SampleData data;

        public static ResourceSample parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;

            Type type = new TypeToken<ResourceSample>() {
            }.getType();
            Gson gson = new Gson();

            return gson.fromJson(json, type);
        }
    }

    public static class SampleData {
        public String url;
    }


    /**
     * 调音信息
     */
    public static class TunerInfo {
        public String name;
        /**
         * Nothing here checks that freArr, keys and values have the same length, so indexing one
         * array by another's length can go out of bounds.
         */
        public float[] freArr; //音准频率均值
        public String[] keys; //琴弦名
        public int[] values; //实际值与标准值的差值
    }

    /**
     * 和弦信息
     */
    public static class BITEventData_ChordData {
        public int time;
        public int[] status; //每条琴弦的音高偏差，跟临界值对比
    }

    /**
     * 调音信息
     */
    public static class BITEventData_TunerData {
        public int time;
        public float fre; //当前音准
    }

    /**
     * move信息
     */
    public static class BITEventData_Move {
        /**
         * Gson matches each sample by key regardless of order, and a missing y reads as 0.0.
         */
        public int time;
        public float x; //对于拖动为进度，对于滚动为坐标
        public float y; //只对于滚动有效
    }

    /**
     * 弹唱评测信息
     */
    public static class BITEventData_StaveData {
        public int status; //判定结果
        public int beatIndex; //当前判定谱面的位置
        public int time; //音频时间
        /**
         * An int, so only whole-number scores parse; 87.5 in the JSON makes Gson throw.
         */
        public int totalScore;
    }


}
