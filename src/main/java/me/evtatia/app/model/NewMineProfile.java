/*
 * Holds one account profile as Gson reads it from JSON, together with nested medal levels and a
 * voice object. parse turns a raw response string into a NewBaseModel that wraps this profile, and
 * callers then read values through the getters; sex is the only value with a setter. The default
 * Gson instance sets no naming policy, so JSON keys must match field names exactly. The snake_case
 * names are therefore the wire format, and renaming a field silently leaves it at its default.
 * Keys missing from the JSON leave numbers at 0, booleans false and references null.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class NewMineProfile {

    private String token;
    private String username;
    private String avatar;
    private String avatar_url;
    private String avatar_large;
    private int gold;
    private int level;
    private int sex;
    private boolean is_teacher;
    private String teacher_description;
    private int teacher_serve_count;
    private int teacher_serve_score;
    private int teacher_serve_total_score;
    private boolean is_vip;
    private int vip_level;
    private int vip_will_end_at;
    private String phone;
    private int favor_count;
    private int favorites_count;
    private int favorite_scores_count;
    private int feeds_count;
    private int works_count;
    private int following_count;
    private int fans_count;
    private int students_count;
    private int savenums;
    private String backimg;
    private int id;
    private String nickname;
    private String real_name;
    private int age;
    private int birthday;
    private String address;
    private int registered_at;
    private int district;
    private int last_logined_at;
    private String last_logined_at_;
    private String registered_at_;
    private int push_control;
    private int studied_courses_count;
    /**
     * Declared as Object, so Gson fills it with whatever generic shape the JSON holds: a map for
     * an object, a list for an array, a Double for a number, a String or Boolean, or null.
     */
    private Object last_studied_lesson;
    private boolean is_admin;
    private boolean is_lorem;
    private MedalEntity medal;
    private int im_control;
    private String sign;
    private boolean is_my_following;
    private boolean is_my_fan;
    private String qq_name;
    private String weixin_name;
    private int consulting_account_id;
    private int comment_account_id;
    /**
     * Every element must be a whole number; a fractional value in this array makes Gson throw
     * during parsing.
     */
    private List<Integer> notice;
    private List<Double> lately;
    private VoiceEntity voice;

    /**
     * Returns null for a null or empty string without calling Gson. Any other string goes to Gson,
     * and malformed JSON surfaces as Gson's JsonSyntaxException rather than null.
     */
    public static NewBaseModel<NewMineProfile> parse(String str) {
        NewBaseModel<NewMineProfile> result = null;
        if (!TextUtils.isEmpty(str)) {
            // The anonymous TypeToken subclass keeps the generic argument NewMineProfile at
            // runtime, which a plain class literal would lose to erasure, so the wrapped value is
            // built as this type.
            Type type = new TypeToken<NewBaseModel<NewMineProfile>>() {
            }.getType();
            // A fresh Gson instance per call shares no state between parses.
            Gson gson = new Gson();
            result = gson.fromJson(str, type);
        }

        return result;
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public boolean isTel() {
        return tel;
    }

    /**
     * Sits among the getters but is an ordinary field: Gson fills it from a tel key like the
     * others and leaves it false when that key is absent.
     */
    private boolean tel;

    public int getFollowing_count() {
        return following_count;
    }

    public int getVip_will_end_at() {
        return vip_will_end_at;
    }

    public int getWorks_count() {
        return works_count;
    }

    public int getFavorite_scores_count() {
        return favorite_scores_count;
    }

    public int getRegistered_at() {
        return registered_at;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getId() {
        return id;
    }

    public int getTeacher_serve_total_score() {
        return teacher_serve_total_score;
    }

    public int getFans_count() {
        return fans_count;
    }

    public int getGold() {
        return gold;
    }

    public int getDistrict() {
        return district;
    }

    public MedalEntity getMedal() {
        return medal;
    }

    public int getStudents_count() {
        return students_count;
    }

    /**
     * Returns the boolean field autoboxed as a Boolean, so callers must cast or unbox it.
     */
    public Object getIs_my_fan() {
        return is_my_fan;
    }

    public int getAge() {
        return age;
    }

    public String getQq_name() {
        return qq_name;
    }

    public int getVip_level() {
        return vip_level;
    }

    public boolean isIs_lorem() {
        return is_lorem;
    }

    public int getComment_account_id() {
        return comment_account_id;
    }

    public int getLevel() {
        return level;
    }

    public String getUsername() {
        return username;
    }

    public int getConsulting_account_id() {
        return consulting_account_id;
    }

    public String getLast_logined_at_() {
        return last_logined_at_;
    }

    public int getPush_control() {
        return push_control;
    }

    public int getTeacher_serve_count() {
        return teacher_serve_count;
    }

    public int getFavor_count() {
        return favor_count;
    }

    public int getLast_logined_at() {
        return last_logined_at;
    }

    public String getTeacher_description() {
        return teacher_description;
    }

    public String getRegistered_at_() {
        return registered_at_;
    }

    public int getStudied_courses_count() {
        return studied_courses_count;
    }

    public int getBirthday() {
        return birthday;
    }

    public boolean isIs_admin() {
        return is_admin;
    }

    public String getAddress() {
        return address;
    }

    public int getTeacher_serve_score() {
        return teacher_serve_score;
    }

    public String getSign() {
        return sign;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isIs_teacher() {
        return is_teacher;
    }

    public String getWeixin_name() {
        return weixin_name;
    }

    public int getSavenums() {
        return savenums;
    }

    public int getIm_control() {
        return im_control;
    }

    public String getPhone() {
        return phone;
    }

    public int getFavorites_count() {
        return favorites_count;
    }

    public String getBackimg() {
        return backimg;
    }

    public Object getLast_studied_lesson() {
        return last_studied_lesson;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getToken() {
        return token;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public int getFeeds_count() {
        return feeds_count;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isIs_vip() {
        return is_vip;
    }

    public VoiceEntity getVoice() {
        return voice;
    }

    /**
     * Like getIs_my_fan, this hands back the flag boxed as a Boolean behind an Object type.
     */
    public Object getIs_my_following() {
        return is_my_following;
    }

    /**
     * Numbers arrive as Double even when the JSON writes them without a decimal point; for
     * example, 3 becomes 3.0.
     */
    public List<Double> getLately() {
        return lately;
    }

    public List<Integer> getNotice() {
        return notice;
    }

    /**
     * 多媒体信息
     */
    public static class VoiceEntity {

    }

    /**
     * 勋章信息
     */
    public static class MedalEntity {
        /**
         * exp_level : 0
         * teacher_level : 0
         * skill_level : 0
         * judges_level : 0
         * vip_level : 0
         */

        private int exp_level;
        /**
         * Each level defaults to 0 when the medal object omits it, which matches the zero sample
         * values listed above.
         */
        private int teacher_level;
        private int skill_level;
        private int judges_level;
        private int vip_level;

        public int getVip_level() {
            return vip_level;
        }

        public int getSkill_level() {
            return skill_level;
        }

        public int getExp_level() {
            return exp_level;
        }

        public int getTeacher_level() {
            return teacher_level;
        }

        public int getJudges_level() {
            return judges_level;
        }
    }
}
