/*
 * Maps one JSON object onto a tree of nested Gson model classes. The top level holds ui_type,
 * title and a single data object. The data object holds a flat set of numbers, flags and strings
 * plus a nested user object, and the user holds a nested voice object of six strings. Gson fills
 * every level by reflection and matches each key to a field name exactly, so created_at and
 * created_at_ land in separate fields. The nested classes expose getters only, so the parsed tree
 * is read-only for callers.
 */
package me.evtatia.app.model.PracticeModels;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Tutorial {

    private String ui_type;
    private String title;

    /**
     * Unlike the list-based models, data is a single object. It is null when the key is missing or
     * null, so callers of getData must check it before reading nested values.
     */
    private DataEntity data;

    /**
     * Returns null for null or empty text. Otherwise one Gson instance per call builds the whole
     * tree. A key whose value clashes with its field's type, such as an object where a number is
     * expected, aborts the parse with JsonSyntaxException.
     */
    public static Tutorial parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr))
            return null;

        Type type = new TypeToken<Tutorial>() {
        }.getType();
        Gson gson = new Gson();

        return gson.fromJson(jsonStr, type);
    }

    public String getUi_type() {
        return ui_type;
    }

    public String getTitle() {
        return title;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Every field stays at the Java default (null, 0, 0.0 or false) when its key is absent, so a
     * missing count and a real zero look the same.
     */
    public static class DataEntity {
        private String study_status;
        private double counseling_package_price;
        /**
         * The double fields take whole or fractional JSON numbers, so 9 and 9.9 both parse; a
         * whole value comes back as 9.0.
         */
        private double price;
        /**
         * For the int fields, a JSON value above 2,147,483,647, or one with a fractional part such
         * as 3.5, makes Gson throw instead of truncating.
         */
        private int created_at;
        private boolean online;
        /**
         * This field is separate from created_at: Gson maps the key created_at_ here, so the JSON
         * can carry an int and a string under two keys.
         */
        private String created_at_;
        private String cover_url;
        private int lessons_count;
        private int user_id;
        /**
         * Typed Object, so Gson keeps whatever arrives: null, a string, a number, or a generic map
         * or list. Callers must check the runtime type before casting.
         */
        private Object deleted_at;
        private int studied_time;
        private int completed_count;
        private int completed_lessons_count;
        private String updated_at_;
        private boolean is_tutorial;
        private String name;

        /**
         * Nested object under the key user. It is null when the key is absent, so a chain like
         * getUser().getVoice() needs a null check at each level.
         */
        private UserEntity user;
        private int updated_at;
        private int id;
        private int counseling_package_size;
        private int bought_comment_left;
        private String instrument_type;
        private String score_level;
        private int bought_counseling_left;
        private boolean is_lorem;
        private int comment_package_size;
        private int score;
        private double comment_package_price;
        private boolean clearance_to_unlock;
        private int studied_count;

        public String getStudy_status() {
            return study_status;
        }

        public double getCounseling_package_price() {
            return counseling_package_price;
        }

        public double getPrice() {
            return price;
        }

        public int getCreated_at() {
            return created_at;
        }

        public boolean isOnline() {
            return online;
        }

        public String getCreated_at_() {
            return created_at_;
        }

        public String getCover_url() {
            return cover_url;
        }

        public int getLessons_count() {
            return lessons_count;
        }

        public int getUser_id() {
            return user_id;
        }

        public Object getDeleted_at() {
            return deleted_at;
        }

        public int getStudied_time() {
            return studied_time;
        }

        public int getCompleted_count() {
            return completed_count;
        }

        public int getCompleted_lessons_count() {
            return completed_lessons_count;
        }

        public String getUpdated_at_() {
            return updated_at_;
        }

        /**
         * The boolean getters keep the is prefix of their fields, which gives the doubled isIs_
         * names. A missing key reads as false.
         */
        public boolean isIs_tutorial() {
            return is_tutorial;
        }

        public String getName() {
            return name;
        }

        public UserEntity getUser() {
            return user;
        }

        public int getUpdated_at() {
            return updated_at;
        }

        public int getId() {
            return id;
        }

        public int getCounseling_package_size() {
            return counseling_package_size;
        }

        public int getBought_comment_left() {
            return bought_comment_left;
        }

        public String getInstrument_type() {
            return instrument_type;
        }

        public String getScore_level() {
            return score_level;
        }

        public int getBought_counseling_left() {
            return bought_counseling_left;
        }

        public boolean isIs_lorem() {
            return is_lorem;
        }

        public int getComment_package_size() {
            return comment_package_size;
        }

        public int getScore() {
            return score;
        }

        public double getComment_package_price() {
            return comment_package_price;
        }

        public boolean isClearance_to_unlock() {
            return clearance_to_unlock;
        }

        public int getStudied_count() {
            return studied_count;
        }

        /**
         * Uses the same reflective mapping as DataEntity, one level down. Numeric fields default
         * to 0 and strings to null when the user object omits them.
         */
        public static class UserEntity {

            /**
             * Nested object under voice; it is null when absent.
             */
            private VoiceEntity voice;
            private boolean is_admin;
            private int students_count;
            private int last_logined_at;
            private String last_logined_at_;
            /**
             * This double total accepts fractional JSON numbers, while the int counters beside it
             * throw on fractions.
             */
            private double teacher_serve_total_score;
            private int teacher_serve_count;
            private boolean is_teacher;
            private int registered_at;
            private String phone;
            private int id;
            private String teacher_description;
            private String nickname;
            private String registered_at_;
            private boolean is_lorem;
            private String real_name;
            private String avatar_url;
            private String username;
            private String sex;
            private double teacher_serve_score;

            public VoiceEntity getVoice() {
                return voice;
            }

            public boolean isIs_admin() {
                return is_admin;
            }

            public int getStudents_count() {
                return students_count;
            }

            public int getLast_logined_at() {
                return last_logined_at;
            }

            public String getLast_logined_at_() {
                return last_logined_at_;
            }

            public double getTeacher_serve_total_score() {
                return teacher_serve_total_score;
            }

            public int getTeacher_serve_count() {
                return teacher_serve_count;
            }

            public boolean isIs_teacher() {
                return is_teacher;
            }

            public int getRegistered_at() {
                return registered_at;
            }

            public String getPhone() {
                return phone;
            }

            public int getId() {
                return id;
            }

            public String getTeacher_description() {
                return teacher_description;
            }

            public String getNickname() {
                return nickname;
            }

            public String getRegistered_at_() {
                return registered_at_;
            }

            public boolean isIs_lorem() {
                return is_lorem;
            }

            public String getReal_name() {
                return real_name;
            }

            public String getAvatar_url() {
                return avatar_url;
            }

            public String getUsername() {
                return username;
            }

            public String getSex() {
                return sex;
            }

            public double getTeacher_serve_score() {
                return teacher_serve_score;
            }

            /**
             * Six independent string fields read from keys voice_a_url through voice_f_url. Gson
             * fills them in any key order, and each is null if missing.
             */
            public static class VoiceEntity {
                private String voice_d_url;
                private String voice_a_url;
                private String voice_e_url;
                private String voice_b_url;
                private String voice_c_url;
                private String voice_f_url;

                public String getVoice_d_url() {
                    return voice_d_url;
                }

                public String getVoice_a_url() {
                    return voice_a_url;
                }

                public String getVoice_e_url() {
                    return voice_e_url;
                }

                public String getVoice_b_url() {
                    return voice_b_url;
                }

                public String getVoice_c_url() {
                    return voice_c_url;
                }

                public String getVoice_f_url() {
                    return voice_f_url;
                }
            }
        }
    }
}
