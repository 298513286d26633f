/*
 * Holds one user account record as read-only data: every field is private with only a getter, and
 * there are no setters or constructors taking arguments. Values can therefore arrive only through
 * code that writes private fields directly, such as reflection-based JSON mapping, and otherwise
 * stay at Java defaults (null, 0, false). The snake_case field names carry over into the getter
 * names. The nested voice record follows the same pattern.
 */
package me.evtatia.app.model;

public class UserEntity {

    private String username;
    /**
     * A separate String field from the int last_logined_at below; nothing in this class derives
     * one from the other, and registered_at and registered_at_ are paired the same way.
     */
    private String last_logined_at_;
    private int teacher_serve_count;
    private int last_logined_at;
    private int registered_at;
    private String teacher_description;
    private String sex;
    private String phone;
    private boolean is_admin;
    private double teacher_serve_score;
    /**
     * Typed as Object, so the getter hands back whatever was stored, and callers must check or
     * cast it before using it as text.
     */
    private Object real_name;
    private String nickname;
    private int id;
    private double teacher_serve_total_score;
    private String registered_at_;
    private int students_count;
    private boolean is_teacher;
    private String avatar_url;
    /**
     * Null unless a voice object was written in; callers of getVoice must handle that case.
     */
    private VoiceEntity voice;

    public String getUsername() {
        return username;
    }

    public String getLast_logined_at_() {
        return last_logined_at_;
    }

    public int getTeacher_serve_count() {
        return teacher_serve_count;
    }

    public int getLast_logined_at() {
        return last_logined_at;
    }

    public int getRegistered_at() {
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

    public Object getReal_name() {
        return real_name;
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

    public VoiceEntity getVoice() {
        return voice;
    }

    /**
     * Six independent URL slots; each getter returns only its own field, and any slot is null if
     * it was never filled.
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
