/*
 * Holds a teacher's public profile and recorded voice links as Gson reads them from JSON, and
 * parse wraps the result in a NewBaseModel. Field names double as the JSON keys, so renaming a
 * field silently stops that value from loading. Compared with the account profile type, several
 * values use different types here: the scores and the two plain time values are doubles, and sex
 * is text.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class NewTeacherInfo {

    private String username;
    private String nickname;
    private String avatar_url;
    private int id;
    private boolean is_teacher;
    private String teacher_description;
    private int teacher_serve_count;
    /**
     * Kept as a double so that fractional scores such as 4.5 load intact; an int field would make
     * Gson reject them.
     */
    private double teacher_serve_score;
    private double teacher_serve_total_score;
    private int students_count;
    private String phone;
    private double registered_at;
    private double last_logined_at;
    private boolean is_admin;
    private String last_logined_at_;
    private String registered_at_;
    private boolean is_lorem;
    private VoiceEntity voice;
    /**
     * Typed as String. Gson's string adapter also accepts a bare JSON number or boolean here and
     * stores its text, so 1 becomes "1".
     */
    private String sex;
    private List<String> tags_name;

    public List<String> getTags_name() {
        return tags_name;
    }

    /**
     * Returns null for null or empty input. Any other string goes straight to Gson, which throws
     * JsonSyntaxException on malformed JSON.
     */
    public static NewBaseModel<NewTeacherInfo> parse(String str) {
        NewBaseModel<NewTeacherInfo> result = null;
        if (!TextUtils.isEmpty(str)) {
            Type type = new TypeToken<NewBaseModel<NewTeacherInfo>>() {
            }.getType();
            Gson gson = new Gson();
            result = gson.fromJson(str, type);
        }

        return result;
    }

    public String getUsername() {
        return username;
    }

    public String getLast_logined_at_() {
        return last_logined_at_;
    }

    public int getTeacher_serve_count() {
        return teacher_serve_count;
    }

    public double getLast_logined_at() {
        return last_logined_at;
    }

    public double getRegistered_at() {
        return registered_at;
    }

    public String getTeacher_description() {
        return teacher_description;
    }

    public String getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isIs_admin() {
        return is_admin;
    }

    public double getTeacher_serve_score() {
        return teacher_serve_score;
    }

    public String getNickname() {
        return nickname;
    }

    public int getId() {
        return id;
    }

    public double getTeacher_serve_total_score() {
        return teacher_serve_total_score;
    }

    public String getRegistered_at_() {
        return registered_at_;
    }

    public int getStudents_count() {
        return students_count;
    }

    public boolean isIs_teacher() {
        return is_teacher;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public boolean isIs_lorem() {
        return is_lorem;
    }

    public VoiceEntity getVoice() {
        return voice;
    }

    /**
     * The only setter in this class, letting callers attach or clear the voice links after
     * parsing.
     */
    public void setVoice(VoiceEntity voice) {
        this.voice = voice;
    }

    /**
     * Six optional voice URL slots; each one stays null when its key is missing from the voice
     * object.
     */
    public static class VoiceEntity {

        private String voice_a_url;
        private String voice_b_url;
        private String voice_c_url;
        private String voice_d_url;
        private String voice_e_url;
        private String voice_f_url;

        public String getVoice_a_url() {
            return voice_a_url;
        }

        public String getVoice_b_url() {
            return voice_b_url;
        }

        public String getVoice_f_url() {
            return voice_f_url;
        }

        public String getVoice_e_url() {
            return voice_e_url;
        }

        public String getVoice_d_url() {
            return voice_d_url;
        }

        public String getVoice_c_url() {
            return voice_c_url;
        }
    }
}
