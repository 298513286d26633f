/*
 * Models one entry of a teacher list that Gson decodes. parse turns a JSON string into
 * BaseList<Teachers>, and Gson fills each private field by name or by annotation. Start and end
 * times stay raw strings and are never parsed here. Prices sit in PriceRuleEntity, which holds a
 * flat text cost plus audio and video tables whose JSON keys are the strings "2", "5" and "10",
 * mapped onto double fields. Unlike TeacherInfo, the tiers here are bare numbers with no paired
 * time.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 老师列表实体;
 */
public class Teachers {

    /**
     * 老师id;
     */
    private long tuid;
    /**
     * 老师等级;
     */
    private int teacher_level;
    /**
     * 老师昵称;
     */
    private String nickname;
    /**
     * 开始时间;
     */
    private String start_time;
    /**
     * 咨询方式;
     */
    private List<Integer> ask_type;
    /**
     * 老师头像;
     */
    private String avatar;
    /**
     * 老师个人信息描述;
     */
    private String desc;
    /**
     * 标签
     */
    private List<String> tag;
    /**
     * 评分;
     */
    private double ava_points;
    /**
     * 老师性别;
     */
    private int sex;
    /**
     * 结束时间;
     */
    private String end_time;
    /**
     * Set only by Gson from the vip_level key. It has no setter and stays zero when the key is
     * absent.
     */
    private int vip_level;

    public int getVip_level() {
        return vip_level;
    }


    /**
     * 标签名;
     */
    private List<String> tags_name;

    /**
     * 价格实体;
     */
    private PriceRuleEntity price_rule;

    /**
     * 解析方式
     */
    public static BaseList<Teachers> parse(String s) {
        // Null or empty input returns null before Gson runs, so callers must handle a null result.
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        Gson gson = new Gson();
        // The TypeToken subclass keeps BaseList's generic argument, so each list element binds to
        // Teachers.
        return gson.fromJson(s, new TypeToken<BaseList<Teachers>>() {
        }.getType());
    }

    public int getTeacher_level() {
        return teacher_level;
    }

    public void setTeacher_level(int teacher_level) {
        this.teacher_level = teacher_level;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Stored as a long, so ids beyond the int range survive decoding.
     */
    public long getTuid() {
        return tuid;
    }

    public void setTuid(long tuid) {
        this.tuid = tuid;
    }

    /**
     * Read-only from code: only Gson fills price_rule, and it is null when the key is missing.
     * ava_points below likewise has no setter.
     */
    public PriceRuleEntity getPrice_rule() {
        return price_rule;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public double getAva_points() {
        return ava_points;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public List<Integer> getAsk_type() {
        return ask_type;
    }

    public void setAsk_type(List<Integer> ask_type) {
        this.ask_type = ask_type;
    }

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public List<String> getTags_name() {
        return tags_name;
    }

    public void setTags_name(List<String> tags_name) {
        this.tags_name = tags_name;
    }

    /**
     * 价格实体;
     */
    public static class PriceRuleEntity {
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

        public void setText(double text) {
            this.text = text;
        }

        public AudioEntity getAudio() {
            return audio;
        }

        public void setAudio(AudioEntity audio) {
            this.audio = audio;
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
        public static class VideoEntity {
            /**
             * These JSON keys are numeric strings, which are not valid Java names, so each key is
             * bound to a field by annotation. A key missing from the JSON leaves its field at 0.0.
             */
            @SerializedName("10")
            private double value10;
            @SerializedName("2")
            private double value2;
            @SerializedName("5")
            private double value5;

            public double getValue10() {
                return value10;
            }

            /**
             * The setters take an int and widen it to double, so a fractional value can only come
             * from JSON; e.g. setValue10(3) stores 3.0.
             */
            public void setValue10(int value10) {
                this.value10 = value10;
            }

            public double getValue2() {
                return value2;
            }

            public void setValue2(int value2) {
                this.value2 = value2;
            }

            public double getValue5() {
                return value5;
            }

            public void setValue5(int value5) {
                this.value5 = value5;
            }
        }

        /**
         * 价格实体;
         */
        public static class AudioEntity {
            /**
             * Same key mapping as VideoEntity, but a separate type, so a change to one does not
             * reach the other.
             */
            @SerializedName("10")
            private double value10;
            @SerializedName("2")
            private double value2;
            @SerializedName("5")
            private double value5;

            public double getValue10() {
                return value10;
            }

            /**
             * The same int-to-double widening as the video setters.
             */
            public void setValue10(int value10) {
                this.value10 = value10;
            }

            public double getValue2() {
                return value2;
            }

            public void setValue2(int value2) {
                this.value2 = value2;
            }

            public double getValue5() {
                return value5;
            }

            public void setValue5(int value5) {
                this.value5 = value5;
            }
        }
    }
}
