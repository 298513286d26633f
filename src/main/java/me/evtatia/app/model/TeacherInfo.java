/*
 * Models a teacher's profile that Gson decodes from a JSON string, together with a nested price
 * table. parse turns the string into Base<TeacherInfo>, and Gson fills each private field by its
 * JSON key, so fields without setters, such as ava_points and new_price, are set only there. The
 * price table splits audio and video into three CallEntity tiers, each pairing a time with a
 * price, next to a flat text cost.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 老师个人信息
 */

public class TeacherInfo {

    /**
     * 老师等级;
     */
    private int teacher_level;

    /**
     * 老师个人信息描述;
     */
    private String desc;
    /**
     * 评分;
     */
    private double ava_points;
    /**
     * 咨询方式;
     */
    private List<Integer> ask_type;
    /**
     * 个人标签;
     */
    private List<String> tags_name;

    /**
     * 解析方式
     */
    public static Base<TeacherInfo> parse(String s) {
        // Null or empty input returns null without reaching Gson, so callers must check the
        // result.
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic argument, which lets Gson bind the
        // nested payload to TeacherInfo instead of to plain maps.
        return gson.fromJson(s, new TypeToken<Base<TeacherInfo>>() {
        }.getType());
    }

    /**
     * 价格实体;
     */
    private NewPriceEntity new_price;

    /**
     * The getter name differs from the field, but Gson still reads the JSON key new_price. The
     * result is null when that key is absent.
     */
    public NewPriceEntity getNewprice() {
        return new_price;
    }

    public int getTeacher_level() {
        return teacher_level;
    }

    public void setTeacher_level(int teacher_level) {
        this.teacher_level = teacher_level;
    }

    public double getAva_points() {
        return ava_points;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<Integer> getAsk_type() {
        return ask_type;
    }

    public void setAsk_type(List<Integer> ask_type) {
        this.ask_type = ask_type;
    }

    public List<String> getTags_name() {
        return tags_name;
    }

    public void setTags_name(List<String> tags_name) {
        this.tags_name = tags_name;
    }

    /**
     * Static and Serializable, like its nested tiers and CallEntity, so a price table can be
     * serialized on its own without the outer TeacherInfo, which is not Serializable.
     */
    public static class NewPriceEntity implements Serializable {
        /**
         * 语音;
         */
        private AudioEntity audio;
        /**
         * 视频;
         */
        private VideoEntity video;
        /**
         * 文字咨询消耗的点数;
         */
        private double text;

        public double getText() {
            return text;
        }

        public AudioEntity getAudio() {
            return audio;
        }

        public VideoEntity getVideo() {
            return video;
        }

        public void setVideo(VideoEntity video) {
            this.video = video;
        }

        /**
         * 价格实体;
         */
        public static class VideoEntity implements Serializable {
            /**
             * 价格区间;
             */
            private CallEntity price1;
            /**
             * price1 to price3 are three separate tiers. A tier missing from the JSON stays null,
             * so each getter's result needs a null check.
             */
            private CallEntity price2;
            private CallEntity price3;

            public CallEntity getPrice1() {
                return price1;
            }

            public CallEntity getPrice2() {
                return price2;
            }

            public CallEntity getPrice3() {
                return price3;
            }
        }

        /**
         * 价格实体;
         */
        public static class AudioEntity implements Serializable {
            /**
             * 价格区间;
             */
            private CallEntity price1;
            private CallEntity price2;
            private CallEntity price3;

            public CallEntity getPrice1() {
                return price1;
            }

            public CallEntity getPrice2() {
                return price2;
            }

            public CallEntity getPrice3() {
                return price3;
            }
        }
    }

    /**
     * Callers read these public fields directly; both default to zero when the JSON omits them.
     */
    public static class CallEntity implements Serializable {
        /**
         * 时间;
         */
        public int time;
        /**
         * 价格;
         */
        public double price;
    }

}
