/*
 * Read-only user record like UserEntity, with added update, deletion and creation fields and no
 * voice data. Every field is private with only a getter, so values are set solely by reflective
 * population and otherwise keep Java defaults.
 */
package me.evtatia.app.model;

public class UserEntityX {

    private String username;
    private String updated_at_;
    private String last_logined_at_;
    /**
     * Int twin of the String updated_at_ above; the class keeps both independently, as it does for
     * last_logined_at and registered_at.
     */
    private int updated_at;
    private int teacher_serve_count;
    private int last_logined_at;
    private int registered_at;
    private String teacher_description;
    private String sex;
    private String phone;
    private boolean is_admin;
    private int id;
    private String nickname;
    private boolean is_teacher;
    private double teacher_serve_total_score;
    /**
     * deleted_at and created_at are plain Strings with no int counterpart, unlike the other
     * timestamp-like fields.
     */
    private String deleted_at;
    private String registered_at_;
    private String created_at;
    /**
     * Here real_name is a String, whereas UserEntity types the same name as Object, so values
     * cannot pass between the two classes without conversion.
     */
    private String real_name;
    private String avatar_url;

    public String getUsername() {
        return username;
    }

    public String getUpdated_at_() {
        return updated_at_;
    }

    public String getLast_logined_at_() {
        return last_logined_at_;
    }

    public int getUpdated_at() {
        return updated_at;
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

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isIs_teacher() {
        return is_teacher;
    }

    public double getTeacher_serve_total_score() {
        return teacher_serve_total_score;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public String getRegistered_at_() {
        return registered_at_;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }
}
