/*
 * Models a user's full profile mapped from JSON, with optional teacher, medal and notice data
 * nested inside. The static parse method turns a response string into a Base wrapper holding one
 * profile, and the remaining members are plain accessors over the mapped fields. The class and
 * every nested class implement Serializable, because Java serialization of a profile must also
 * serialize each non-transient object it references, or it fails with NotSerializableException.
 * Teacher status can be read two ways, from the is_teacher flag or from whether a teacher object
 * is present, and the two may disagree.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 用户详细资料
 */
public class UserProfile implements Serializable {
    /**
     * 签名
     */
    private String sign;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 等级
     */
    private int level;
    /**
     * Sex is an int code here, while UserEntity stores it as a String; setSex and getSex pass the
     * number through unchanged.
     */
    private int sex;
    private int age;
    /**
     * Stored as a long with no conversion in either accessor.
     */
    private long birthday;
    /**
     * 新浪微博
     */
    private String sina_name;
    /**
     * QQ
     */
    private String qq_name;
    /**
     * 微信
     */
    private String weixin_name;
    /**
     * 地址
     */
    private String address;
    private String district;
    private String backimg;
    /**
     * 头像
     */
    private String avatar;
    private String avatar_large;
    private boolean tel;
    private int lately;
    private int gold;
    private int savenums;
    private int fans_count;
    /**
     * 关注
     */
    private int following_count;
    private int favor_count;
    private int feeds_count;
    /**
     * 是否关注 我的粉丝
     */
    private boolean is_my_fan;
    /**
     * 我关注的
     */
    private boolean is_my_following;
    /**
     * Starts at 247 rather than 0. Gson builds this class through its no-argument constructor, so
     * field initializers run and the value survives when the JSON has no push_control key; a
     * profile made with new gets it too.
     */
    private int push_control=247;
    private int im_control;


    public int getIm_control() {
        return im_control;
    }


    /**
     * Returns null for a null or empty string, since TextUtils.isEmpty covers both; otherwise the
     * anonymous TypeToken subclass preserves the Base<UserProfile> generic type for Gson.
     * Malformed JSON is not caught here, so a Gson parse exception reaches the caller, unlike
     * UserSimpleInfo.parse.
     */
    public static Base<UserProfile> parse(String ret) {
        return TextUtils.isEmpty(ret) ? null : new Gson().fromJson(ret, new TypeToken<Base<UserProfile>>() {}.getType());
    }


    /**
     * Reads the same field as isIs_my_fan; both accessors return identical values.
     */
    public boolean is_my_fan() {
        return is_my_fan;
    }

    public boolean is_my_following() {
        return is_my_following;
    }

    /**
     * Returns the deserialized is_teacher flag, not the presence check that isIs_teacher uses.
     */
    public boolean is_teacher() {
        return is_teacher;
    }

    private boolean is_teacher;
    /**
     * Null when the JSON has no teacher object; isIs_teacher depends on exactly that null check.
     */
    private TeacherEntity teacher;
    /**
     * Stored and returned as the same reference, so changes a caller makes through getNotice or
     * after setNotice affect this profile.
     */
    private List<Integer> notice;

    public MedalEntry getMedal() {
        return medal;
    }

    public void setMedal(MedalEntry medal) {
        this.medal = medal;
    }

    /**
     * Null until set or mapped, so callers of getMedal must handle a missing medal.
     */
    private MedalEntry medal;

    /**
     * Derives teacher status from whether a teacher object is present and ignores the is_teacher
     * flag. For JSON with is_teacher true but no teacher object, this returns false while
     * is_teacher() returns true.
     */
    public boolean isIs_teacher() {
        return null != teacher;
    }

    public int getFeeds_count() {
        return feeds_count;
    }

    public void setFeeds_count(int feeds_count) {
        this.feeds_count = feeds_count;
    }

    public int getFavor_count() {
        return favor_count;
    }

    public void setFavor_count(int favor_count) {
        this.favor_count = favor_count;
    }
    public void setAvatar_large(String avatar_large) {
        this.avatar_large = avatar_large;
    }

    public void setTel(boolean tel) {
        this.tel = tel;
    }

    public void setFollowing_count(int following_count) {
        this.following_count = following_count;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSina_name(String sina_name) {
        this.sina_name = sina_name;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setIs_my_following(boolean is_my_following) {
        this.is_my_following = is_my_following;
    }

    public void setLately(int lately) {
        this.lately = lately;
    }

    public void setBackimg(String backimg) {
        this.backimg = backimg;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setQq_name(String qq_name) {
        this.qq_name = qq_name;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setWeixin_name(String weixin_name) {
        this.weixin_name = weixin_name;
    }

    public void setSavenums(int savenums) {
        this.savenums = savenums;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setIs_my_fan(boolean is_my_fan) {
        this.is_my_fan = is_my_fan;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNotice(List<Integer> notice) {
        this.notice = notice;
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public boolean isTel() {
        return tel;
    }

    public int getFollowing_count() {
        return following_count;
    }

    public String getAddress() {
        return address;
    }

    public int getSex() {
        return sex;
    }

    public String getSina_name() {
        return sina_name;
    }

    public int getFans_count() {
        return fans_count;
    }

    public int getGold() {
        return gold;
    }

    public String getDistrict() {
        return district;
    }

    public boolean isIs_my_following() {
        return is_my_following;
    }

    public int getLately() {
        return lately;
    }

    public String getBackimg() {
        return backimg;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getQq_name() {
        return qq_name;
    }

    public String getSign() {
        return sign;
    }

    public String getNickname() {
        return nickname;
    }

    public String getWeixin_name() {
        return weixin_name;
    }

    public int getSavenums() {
        return savenums;
    }

    public int getLevel() {
        return level;
    }

    public int getAge() {
        return age;
    }

    public boolean isIs_my_fan() {
        return is_my_fan;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<Integer> getNotice() {
        return notice;
    }

    /**
     * Returns 247 unless JSON mapping or setPush_control replaced it.
     */
    public int getPush_control() {
        return this.push_control;
    }

    public void setPush_control(int push_control) {
        this.push_control = push_control;
    }

    public TeacherEntity getTeacher() {
        return teacher;
    }

    public void setTeacher(TeacherEntity teacher) {
        this.teacher = teacher;
    }

    /**
     * Five public level fields with no accessors; each is 0 when its key is absent, because an int
     * field keeps its Java default.
     */
    public static class MedalEntry implements Serializable {
        /**
         * judges_level : 0
         * skill_level : 0
         * teacher_level : 0
         * exp_level : 4
         * vip_level : 3
         */
        public int judges_level;
        public int skill_level;
        public int teacher_level;
        public int exp_level;
        public int vip_level;

    }

    /**
     * Teacher-specific settings nested in a profile, with the price table held in a further nested
     * NewPriceEntity. Only ask_free, is_official and ask_count have setters, so the other fields
     * change only through reflective mapping.
     */
    public static class TeacherEntity implements Serializable {
        /**
         * is_official : true
         * new_price : {"text":30,"audio":{"price1":{"price":50,"time":5},"price2":{"price":25,"time":10},"price3":{"price":30,"time":10}},"video":{"price1":{"price":50,"time":5},"price2":{"price":25,"time":10},"price3":{"price":30,"time":10}}}
         * ask_free : false
         * ask_count : {"1":0,"2":0,"3":0}
         * start_time : 17071400
         * end_time : 2359
         * on_line : false
         * on_line_message :
         * teacher_level : 10
         * ava_points : 0
         * desc :
         * ask_type : []
         * tags_name : []
         */

        private boolean is_official;
        private NewPriceEntity new_price;
        /**
         * start_time and end_time are kept as raw Strings, so no numeric check or range is applied
         * to them here.
         */
        private String start_time;
        private double verify;
        private int accept_count;
        private String end_time;
        private boolean on_line;
        private String on_line_message;
        private int teacher_level;
        private double ava_points;
        private String desc;
        /**
         * Both lists are null, not empty, when their keys are missing; the sample above shows them
         * as empty JSON arrays.
         */
        private List<Integer> ask_type;
        private List<String> tags_name;
        private boolean ask_free;
        private AskCountEntity ask_count;

        public boolean isAsk_free() {
            return ask_free;
        }

        public void setAsk_free(boolean ask_free) {
            this.ask_free = ask_free;
        }

        public boolean is_official() {
            return is_official;
        }

        public void setIs_official(boolean is_official) {
            this.is_official = is_official;
        }

        public AskCountEntity getAsk_count() {
            return ask_count;
        }

        public void setAsk_count(AskCountEntity ask_count) {
            this.ask_count = ask_count;
        }

        /**
         * The getter name drops the underscore, but Gson maps by field name, so the JSON key is
         * still new_price.
         */
        public NewPriceEntity getNewprice() {
            return new_price;
        }

        public String getStart_time() {
            return start_time;
        }

        public double getVerify() {
            return verify;
        }

        public int getAccept_count() {
            return accept_count;
        }

        public String getEnd_time() {
            return end_time;
        }

        public boolean isOn_line() {
            return on_line;
        }

        public String getOn_line_message() {
            return on_line_message;
        }

        public int getTeacher_level() {
            return teacher_level;
        }

        public double getAva_points() {
            return ava_points;
        }

        public String getDesc() {
            return desc;
        }

        public List<Integer> getAsk_type() {
            return ask_type;
        }

        public List<String> getTags_name() {
            return tags_name;
        }


        /**
         * Price table made of a single text price plus audio and video tiers, each tier a
         * CallEntity pair of price and time.
         */
        public static class NewPriceEntity implements Serializable {
            /**
             * text : 30
             * audio : {"price1":{"price":50,"time":5},"price2":{"price":25,"time":10},"price3":{"price":30,"time":10}}
             * video : {"price1":{"price":50,"time":5},"price2":{"price":25,"time":10},"price3":{"price":30,"time":10}}
             */

            private double text;
            private AudioEntity audio;
            private VideoEntity video;


            public double getText() {
                return text;
            }

            public AudioEntity getAudio() {
                return audio;
            }

            public VideoEntity getVideo() {
                return video;
            }

            /**
             * The only setter in this class; text and audio are filled solely by mapping.
             */
            public void setVideo(VideoEntity video) {
                this.video = video;
            }

            /**
             * AudioEntity and VideoEntity share a shape but not a type, so one cannot stand in for
             * the other. Each holds three CallEntity tiers that stay null when absent.
             */
            public static class AudioEntity implements Serializable {
                /**
                 * price1 : {"price":50,"time":5}
                 * price2 : {"price":25,"time":10}
                 * price3 : {"price":30,"time":10}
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

            public static class VideoEntity implements Serializable {
                /**
                 * price1 : {"price":50,"time":5}
                 * price2 : {"price":25,"time":10}
                 * price3 : {"price":30,"time":10}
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
         * Public mutable fields with no accessors; price is a double, so fractional prices survive
         * mapping, while time is an int.
         */
        public static class CallEntity implements Serializable {
            /**
             * price : 50
             * time : 5
             */

            public double price;
            public int time;
        }

        public static class AskCountEntity implements Serializable {
            /**
             * 1 : 0
             * 2 : 0
             * 3 : 0
             */

            @SerializedName("1")
            private int value1;
            @SerializedName("2")
            private int value2;
            @SerializedName("3")
            private int value3;

            public int getValue1() {
                return value1;
            }

            public void setValue1(int value1) {
                this.value1 = value1;
            }

            public int getValue2() {
                return value2;
            }

            public void setValue2(int value2) {
                this.value2 = value2;
            }

            public int getValue3() {
                return value3;
            }

            public void setValue3(int value3) {
                this.value3 = value3;
            }
        }
    }
}
