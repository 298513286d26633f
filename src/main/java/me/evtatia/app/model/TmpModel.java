/*
 * Holds one parsed response in which an envelope (paging, message and an int error) wraps a single
 * DataEntity record, and that record nests further records. DataEntity carries scalar fields plus
 * a UserEntityX, a CourseEntity and a list of MaterialsEntity. CourseEntity in turn holds a
 * UserEntity with an optional VoiceEntity of six URL strings, and each MaterialsEntity holds a
 * list of ChordsEntity. No method here computes anything: each accessor reads or writes exactly
 * one field, so the objects are filled and read in any order. Nothing links the copies of a value
 * kept at two levels, such as course_id and course.
 */
package me.evtatia.app.model;

import java.util.List;

/**
 * No constructor is declared, so Java supplies a public no-argument one and every field starts at
 * its default (null, 0 or false) until a setter or a reflective mapper fills it.
 */
public class TmpModel {

    /**
     * Typed Object, so whatever value is stored is kept as-is with no conversion; a reader has to
     * check its runtime type or cast it before using it as anything specific.
     */
    private Object paging;
    /**
     * Stays null on a fresh instance until setData is called, so callers reading getData().getX()
     * must guard against null first.
     */
    private DataEntity data;
    /**
     * Also typed Object like paging, so it may hold a String or any other value given to the
     * setter; nothing here narrows it.
     */
    private Object message;
    /**
     * A primitive int that defaults to 0, so an instance never filled in reads exactly like one
     * whose error was explicitly set to 0; the two cases cannot be told apart from this field.
     */
    private int error;

    public Object getPaging() {
        return paging;
    }

    public void setPaging(Object paging) {
        this.paging = paging;
    }

    /**
     * Returns the stored reference itself, not a copy, so changes made through the returned
     * DataEntity are seen by every other holder of this TmpModel.
     */
    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }


    /**
     * Declared static, so a DataEntity can be created and used without any TmpModel instance; it
     * has its own default no-argument constructor.
     */
    public static class DataEntity {

        private int course_id;
        /**
         * Primitive int with default 0, so a record whose previous id was never supplied reports 0
         * rather than null; the same holds for next_lesson_id.
         */
        private int previous_lesson_id;
        /**
         * Typed Object, so it holds whatever value it was given unchanged and is null until set; a
         * null here only means nothing was stored.
         */
        private Object deleted_at;
        private int id;
        private int user_id;
        private String name;
        private int created_at;
        private int next_lesson_id;
        /**
         * Stored as given with no range or uniqueness check, so two records may carry the same
         * order value.
         */
        private int order;
        /**
         * Kept as one raw String; nothing in this class parses or validates its contents.
         */
        private String event_data;
        /**
         * String companion of the int updated_at on the next line; the two are set independently,
         * so they agree only if whoever fills them keeps them so.
         */
        private String updated_at_;
        private int updated_at;
        private String video_url;
        private int status;
        /**
         * Uses UserEntityX, not CourseEntity.UserEntity: this type also has updated_at, created_at
         * and deleted_at, and it lacks voice, teacher_serve_score and students_count.
         */
        private UserEntityX user;
        private String study_status;
        private String instrument_type;
        private int score;
        /**
         * Null until set; its own instrument_type, score_level and study_status are separate
         * copies from the same-named fields in this DataEntity.
         */
        private CourseEntity course;
        /**
         * Null until setMaterials is called; an empty list and a missing list are different states
         * and callers must handle both.
         */
        private List<MaterialsEntity> materials;
        private String created_at_;
        private String cover_url;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getInstrument_type() {
            return instrument_type;
        }

        public void setInstrument_type(String instrument_type) {
            this.instrument_type = instrument_type;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getUpdated_at_() {
            return updated_at_;
        }

        public void setUpdated_at_(String updated_at_) {
            this.updated_at_ = updated_at_;
        }

        public int getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(int updated_at) {
            this.updated_at = updated_at;
        }

        public String getCover_url() {
            return cover_url;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }

        public CourseEntity getCourse() {
            return course;
        }

        public void setCourse(CourseEntity course) {
            this.course = course;
        }

        public String getStudy_status() {
            return study_status;
        }

        public void setStudy_status(String study_status) {
            this.study_status = study_status;
        }

        public UserEntityX getUser() {
            return user;
        }

        public void setUser(UserEntityX user) {
            this.user = user;
        }

        public int getCourse_id() {
            return course_id;
        }

        public void setCourse_id(int course_id) {
            this.course_id = course_id;
        }

        public Object getDeleted_at() {
            return deleted_at;
        }

        public void setDeleted_at(Object deleted_at) {
            this.deleted_at = deleted_at;
        }

        public int getPrevious_lesson_id() {
            return previous_lesson_id;
        }

        public void setPrevious_lesson_id(int previous_lesson_id) {
            this.previous_lesson_id = previous_lesson_id;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCreated_at() {
            return created_at;
        }

        public void setCreated_at(int created_at) {
            this.created_at = created_at;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getNext_lesson_id() {
            return next_lesson_id;
        }

        public void setNext_lesson_id(int next_lesson_id) {
            this.next_lesson_id = next_lesson_id;
        }

        /**
         * Reads score_level even though that field is declared only below; Java resolves fields
         * across the whole class body, so the order of declaration does not matter here.
         */
        public String getScore_level() {
            return score_level;
        }

        public void setScore_level(String score_level) {
            this.score_level = score_level;
        }

        /**
         * Declared after its accessors rather than with the other fields; its default is null like
         * every other String field here.
         */
        private String score_level;

        public String getCreated_at_() {
            return created_at_;
        }

        public void setCreated_at_(String created_at_) {
            this.created_at_ = created_at_;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getEvent_data() {
            return event_data;
        }

        public void setEvent_data(String event_data) {
            this.event_data = event_data;
        }

        /**
         * Returns the live list reference, not a copy, so adding or removing items through it
         * changes this DataEntity directly; the result may be null.
         */
        public List<MaterialsEntity> getMaterials() {
            return materials;
        }

        /**
         * Stores the caller's list reference as-is, so later changes the caller makes to that list
         * also show up in this record.
         */
        public void setMaterials(List<MaterialsEntity> materials) {
            this.materials = materials;
        }

        /**
         * Static nested type holding one user record; instances need no DataEntity or TmpModel and
         * begin with all fields at defaults.
         */
        public static class UserEntityX {

            private String updated_at_;
            private int updated_at;
            private int last_logined_at;
            private String last_logined_at_;
            private int registered_at;
            private int id;
            /**
             * Typed Object here, unlike the int created_at in DataEntity and CourseEntity, so the
             * same field name can hold different runtime types at different levels.
             */
            private Object created_at;
            private String phone;
            private String username;
            private Object deleted_at;
            private String registered_at_;
            private String nickname;
            private String real_name;
            /**
             * Primitive boolean defaulting to false, so an unfilled record reads as not admin; its
             * getter is isIs_admin, which is the JavaBeans "is" prefix added to the field name.
             */
            private boolean is_admin;
            /**
             * Defaults to false like is_admin; the teacher_* fields below are kept whatever its
             * value is, since nothing checks them against it.
             */
            private boolean is_teacher;
            private String avatar_url;
            private String sex;
            private String teacher_description;
            /**
             * Count and total score are two separate ints; this type stores no per-serve average,
             * and no method here derives one from them.
             */
            private int teacher_serve_count;
            private int teacher_serve_total_score;

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getUpdated_at_() {
                return updated_at_;
            }

            public void setUpdated_at_(String updated_at_) {
                this.updated_at_ = updated_at_;
            }

            public String getLast_logined_at_() {
                return last_logined_at_;
            }

            public void setLast_logined_at_(String last_logined_at_) {
                this.last_logined_at_ = last_logined_at_;
            }

            public int getUpdated_at() {
                return updated_at;
            }

            public void setUpdated_at(int updated_at) {
                this.updated_at = updated_at;
            }

            public int getTeacher_serve_count() {
                return teacher_serve_count;
            }

            public void setTeacher_serve_count(int teacher_serve_count) {
                this.teacher_serve_count = teacher_serve_count;
            }

            public int getLast_logined_at() {
                return last_logined_at;
            }

            public void setLast_logined_at(int last_logined_at) {
                this.last_logined_at = last_logined_at;
            }

            public int getRegistered_at() {
                return registered_at;
            }

            public void setRegistered_at(int registered_at) {
                this.registered_at = registered_at;
            }

            public String getTeacher_description() {
                return teacher_description;
            }

            public void setTeacher_description(String teacher_description) {
                this.teacher_description = teacher_description;
            }

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            /**
             * Boolean getters use the "is" prefix rather than "get", so a bean-based tool looks
             * for a property it derives from this method name.
             */
            public boolean isIs_admin() {
                return is_admin;
            }

            public void setIs_admin(boolean is_admin) {
                this.is_admin = is_admin;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public boolean isIs_teacher() {
                return is_teacher;
            }

            public void setIs_teacher(boolean is_teacher) {
                this.is_teacher = is_teacher;
            }

            public int getTeacher_serve_total_score() {
                return teacher_serve_total_score;
            }

            public void setTeacher_serve_total_score(int teacher_serve_total_score) {
                this.teacher_serve_total_score = teacher_serve_total_score;
            }

            public Object getDeleted_at() {
                return deleted_at;
            }

            public void setDeleted_at(Object deleted_at) {
                this.deleted_at = deleted_at;
            }

            public String getRegistered_at_() {
                return registered_at_;
            }

            public void setRegistered_at_(String registered_at_) {
                this.registered_at_ = registered_at_;
            }

            public Object getCreated_at() {
                return created_at;
            }

            public void setCreated_at(Object created_at) {
                this.created_at = created_at;
            }

            public String getReal_name() {
                return real_name;
            }

            public void setReal_name(String real_name) {
                this.real_name = real_name;
            }

            public String getAvatar_url() {
                return avatar_url;
            }

            public void setAvatar_url(String avatar_url) {
                this.avatar_url = avatar_url;
            }
        }

        /**
         * Static nested course record; it holds its own user (of type UserEntity) that is separate
         * from the DataEntity user above.
         */
        public static class CourseEntity {

            /**
             * Remaining-count ints defaulting to 0; no code here decrements them or checks that
             * they stay non-negative.
             */
            private int bought_comment_left;
            private int bought_counseling_left;
            private int created_at;
            private Object deleted_at;
            private int updated_at;
            private String instrument_type;
            private String score_level;
            private String updated_at_;
            private double counseling_package_price;
            /**
             * Primitive boolean defaulting to false, so an instance whose online value was never
             * given reads as false.
             */
            private boolean online;
            /**
             * completed_count, completed_lessons_count, studied_count and lessons_count are four
             * separate ints; none is computed from or checked against another.
             */
            private int completed_count;
            private int completed_lessons_count;
            /**
             * Both booleans default to false and are read through isClearance_to_unlock and
             * isIs_tutorial.
             */
            private boolean clearance_to_unlock;
            private boolean is_tutorial;
            private String study_status;
            private int id;
            private String name;
            /**
             * Plain double with default 0.0, held apart from the two package prices; no total is
             * computed in this class.
             */
            private double price;
            private int lessons_count;
            private double comment_package_price;
            private int score;
            private int user_id;
            private String created_at_;
            private int comment_package_size;
            private String cover_url;
            private int studied_count;
            private int counseling_package_size;
            /**
             * Null until set; callers reading nested user data must check this, and then voice
             * inside it, before dereferencing.
             */
            private UserEntity user;

            public String getInstrument_type() {
                return instrument_type;
            }

            public void setInstrument_type(String instrument_type) {
                this.instrument_type = instrument_type;
            }

            public int getBought_comment_left() {
                return bought_comment_left;
            }

            public void setBought_comment_left(int bought_comment_left) {
                this.bought_comment_left = bought_comment_left;
            }

            public String getUpdated_at_() {
                return updated_at_;
            }

            public void setUpdated_at_(String updated_at_) {
                this.updated_at_ = updated_at_;
            }

            public int getCompleted_lessons_count() {
                return completed_lessons_count;
            }

            public void setCompleted_lessons_count(int completed_lessons_count) {
                this.completed_lessons_count = completed_lessons_count;
            }

            public double getPrice() {
                return price;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public int getBought_counseling_left() {
                return bought_counseling_left;
            }

            public void setBought_counseling_left(int bought_counseling_left) {
                this.bought_counseling_left = bought_counseling_left;
            }

            public int getUpdated_at() {
                return updated_at;
            }

            public void setUpdated_at(int updated_at) {
                this.updated_at = updated_at;
            }

            /**
             * Getter name follows the JavaBeans boolean pattern for the field is_tutorial, giving
             * isIs_tutorial.
             */
            public boolean isIs_tutorial() {
                return is_tutorial;
            }

            public void setIs_tutorial(boolean is_tutorial) {
                this.is_tutorial = is_tutorial;
            }

            public double getComment_package_price() {
                return comment_package_price;
            }

            public void setComment_package_price(double comment_package_price) {
                this.comment_package_price = comment_package_price;
            }

            public int getLessons_count() {
                return lessons_count;
            }

            public void setLessons_count(int lessons_count) {
                this.lessons_count = lessons_count;
            }

            public String getStudy_status() {
                return study_status;
            }

            public void setStudy_status(String study_status) {
                this.study_status = study_status;
            }

            public String getCover_url() {
                return cover_url;
            }

            public void setCover_url(String cover_url) {
                this.cover_url = cover_url;
            }

            public Object getDeleted_at() {
                return deleted_at;
            }

            public void setDeleted_at(Object deleted_at) {
                this.deleted_at = deleted_at;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public boolean isClearance_to_unlock() {
                return clearance_to_unlock;
            }

            public void setClearance_to_unlock(boolean clearance_to_unlock) {
                this.clearance_to_unlock = clearance_to_unlock;
            }

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public int getStudied_count() {
                return studied_count;
            }

            public void setStudied_count(int studied_count) {
                this.studied_count = studied_count;
            }

            public int getCreated_at() {
                return created_at;
            }

            public void setCreated_at(int created_at) {
                this.created_at = created_at;
            }

            public int getCompleted_count() {
                return completed_count;
            }

            public void setCompleted_count(int completed_count) {
                this.completed_count = completed_count;
            }

            public int getComment_package_size() {
                return comment_package_size;
            }

            public void setComment_package_size(int comment_package_size) {
                this.comment_package_size = comment_package_size;
            }

            public double getCounseling_package_price() {
                return counseling_package_price;
            }

            public void setCounseling_package_price(double counseling_package_price) {
                this.counseling_package_price = counseling_package_price;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public String getCreated_at_() {
                return created_at_;
            }

            public void setCreated_at_(String created_at_) {
                this.created_at_ = created_at_;
            }

            public int getCounseling_package_size() {
                return counseling_package_size;
            }

            public void setCounseling_package_size(int counseling_package_size) {
                this.counseling_package_size = counseling_package_size;
            }

            public String getScore_level() {
                return score_level;
            }

            public void setScore_level(String score_level) {
                this.score_level = score_level;
            }

            public boolean isOnline() {
                return online;
            }

            public void setOnline(boolean online) {
                this.online = online;
            }

            public UserEntity getUser() {
                return user;
            }

            public void setUser(UserEntity user) {
                this.user = user;
            }

            /**
             * Static nested user record for a course; it has no created_at, updated_at or
             * deleted_at, and it adds voice, teacher_serve_score and students_count.
             */
            public static class UserEntity {

                private int last_logined_at;
                private String last_logined_at_;
                private int registered_at;
                /**
                 * Optional nested object, null until setVoice is called, so getVoice() may return
                 * null.
                 */
                private VoiceEntity voice;
                private int id;
                private String phone;
                private String username;
                private String registered_at_;
                private String nickname;
                private String real_name;
                private boolean is_admin;
                private boolean is_teacher;
                private String avatar_url;
                private int teacher_serve_count;
                private String sex;
                private String teacher_description;
                /**
                 * A double score stored next to the int teacher_serve_total_score and
                 * teacher_serve_count; no method here computes it from them.
                 */
                private double teacher_serve_score;
                private int teacher_serve_total_score;
                /**
                 * Int count defaulting to 0, with no link to any list of students in this model.
                 */
                private int students_count;


                public String getUsername() {
                    return username;
                }

                public void setUsername(String username) {
                    this.username = username;
                }

                public String getLast_logined_at_() {
                    return last_logined_at_;
                }

                public void setLast_logined_at_(String last_logined_at_) {
                    this.last_logined_at_ = last_logined_at_;
                }

                public int getTeacher_serve_count() {
                    return teacher_serve_count;
                }

                public void setTeacher_serve_count(int teacher_serve_count) {
                    this.teacher_serve_count = teacher_serve_count;
                }

                public int getLast_logined_at() {
                    return last_logined_at;
                }

                public void setLast_logined_at(int last_logined_at) {
                    this.last_logined_at = last_logined_at;
                }

                public int getRegistered_at() {
                    return registered_at;
                }

                public void setRegistered_at(int registered_at) {
                    this.registered_at = registered_at;
                }

                public String getTeacher_description() {
                    return teacher_description;
                }

                public void setTeacher_description(String teacher_description) {
                    this.teacher_description = teacher_description;
                }

                public String getSex() {
                    return sex;
                }

                public void setSex(String sex) {
                    this.sex = sex;
                }

                public String getPhone() {
                    return phone;
                }

                public void setPhone(String phone) {
                    this.phone = phone;
                }

                public boolean isIs_admin() {
                    return is_admin;
                }

                public void setIs_admin(boolean is_admin) {
                    this.is_admin = is_admin;
                }

                public double getTeacher_serve_score() {
                    return teacher_serve_score;
                }

                public void setTeacher_serve_score(double teacher_serve_score) {
                    this.teacher_serve_score = teacher_serve_score;
                }

                public String getReal_name() {
                    return real_name;
                }

                public void setReal_name(String real_name) {
                    this.real_name = real_name;
                }

                public String getNickname() {
                    return nickname;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public int getTeacher_serve_total_score() {
                    return teacher_serve_total_score;
                }

                public void setTeacher_serve_total_score(int teacher_serve_total_score) {
                    this.teacher_serve_total_score = teacher_serve_total_score;
                }

                public String getRegistered_at_() {
                    return registered_at_;
                }

                public void setRegistered_at_(String registered_at_) {
                    this.registered_at_ = registered_at_;
                }

                public int getStudents_count() {
                    return students_count;
                }

                public void setStudents_count(int students_count) {
                    this.students_count = students_count;
                }

                public boolean isIs_teacher() {
                    return is_teacher;
                }

                public void setIs_teacher(boolean is_teacher) {
                    this.is_teacher = is_teacher;
                }

                public String getAvatar_url() {
                    return avatar_url;
                }

                public void setAvatar_url(String avatar_url) {
                    this.avatar_url = avatar_url;
                }

                /**
                 * Returns the stored VoiceEntity reference directly, so edits through it change
                 * this user's voice data.
                 */
                public VoiceEntity getVoice() {
                    return voice;
                }

                public void setVoice(VoiceEntity voice) {
                    this.voice = voice;
                }

                /**
                 * Holds exactly six String fields suffixed a through f, each null until set and
                 * each independent of the others.
                 */
                public static class VoiceEntity {

                    private String voice_a_url;
                    private String voice_b_url;
                    private String voice_c_url;
                    private String voice_d_url;
                    private String voice_e_url;
                    private String voice_f_url;

                    /**
                     * Each of the six getters returns one field unchanged and may return null;
                     * nothing here picks among them or falls back to another.
                     */
                    public String getVoice_a_url() {
                        return voice_a_url;
                    }

                    public void setVoice_a_url(String voice_a_url) {
                        this.voice_a_url = voice_a_url;
                    }

                    public String getVoice_b_url() {
                        return voice_b_url;
                    }

                    public void setVoice_b_url(String voice_b_url) {
                        this.voice_b_url = voice_b_url;
                    }

                    public String getVoice_c_url() {
                        return voice_c_url;
                    }

                    public void setVoice_c_url(String voice_c_url) {
                        this.voice_c_url = voice_c_url;
                    }

                    public String getVoice_d_url() {
                        return voice_d_url;
                    }

                    public void setVoice_d_url(String voice_d_url) {
                        this.voice_d_url = voice_d_url;
                    }

                    public String getVoice_e_url() {
                        return voice_e_url;
                    }

                    public void setVoice_e_url(String voice_e_url) {
                        this.voice_e_url = voice_e_url;
                    }

                    public String getVoice_f_url() {
                        return voice_f_url;
                    }

                    public void setVoice_f_url(String voice_f_url) {
                        this.voice_f_url = voice_f_url;
                    }
                }
            }
        }

        /**
         * Static nested record for one material entry; a DataEntity holds zero or more of these in
         * its materials list.
         */
        public static class MaterialsEntity {

            private int assignment_id;
            private int id;
            /**
             * start and stop are separate ints defaulting to 0; no code here checks that start is
             * at most stop, so any pair may be stored.
             */
            private int start;
            private String score_display_mode;
            /**
             * Int index stored as given, with no bounds check against any list in this class.
             */
            private int tuning_method_index;
            private int stop;
            private int user_id;
            private String cover_url;
            private String name;
            private String url;
            private String type;
            private int created_at;
            private String created_at_;
            /**
             * Defaults to false; it is read through isIs_official.
             */
            private boolean is_official;
            private String updated_at_;
            private int updated_at;
            private Object deleted_at;
            /**
             * tuning_to and tuning_fret are independent ints defaulting to 0; neither setter
             * checks them.
             */
            private int tuning_to;
            private int tuning_fret;
            private String instrument_type;
            /**
             * Boxed Integer list, so elements may be null, and unboxing a null element into an int
             * throws NullPointerException.
             */
            private List<Integer> chord_ids;
            /**
             * Kept separately from chord_ids; nothing aligns the two lists by position or id, so
             * their lengths and ids may differ.
             */
            private List<ChordsEntity> chords;
            /**
             * A list of String lists; the code fixes neither the number of outer entries nor the
             * length of each inner list.
             */
            private List<List<String>> videos;

            public String getInstrument_type() {
                return instrument_type;

            }

            public void setInstrument_type(String instrument_type) {
                this.instrument_type = instrument_type;
            }

            public String getUpdated_at_() {
                return updated_at_;
            }

            public void setUpdated_at_(String updated_at_) {
                this.updated_at_ = updated_at_;
            }

            public int getUpdated_at() {
                return updated_at;
            }

            public void setUpdated_at(int updated_at) {
                this.updated_at = updated_at;
            }

            public boolean isIs_official() {
                return is_official;
            }

            public void setIs_official(boolean is_official) {
                this.is_official = is_official;
            }

            public Object getDeleted_at() {
                return deleted_at;
            }

            public void setDeleted_at(Object deleted_at) {
                this.deleted_at = deleted_at;
            }

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getStart() {
                return start;
            }

            public void setStart(int start) {
                this.start = start;
            }

            public String getScore_display_mode() {
                return score_display_mode;
            }

            public void setScore_display_mode(String score_display_mode) {
                this.score_display_mode = score_display_mode;
            }

            public int getTuning_method_index() {
                return tuning_method_index;
            }

            public void setTuning_method_index(int tuning_method_index) {
                this.tuning_method_index = tuning_method_index;
            }

            public int getStop() {
                return stop;
            }

            public void setStop(int stop) {
                this.stop = stop;
            }

            public String getCover_url() {
                return cover_url;
            }

            public void setCover_url(String cover_url) {
                this.cover_url = cover_url;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getCreated_at() {
                return created_at;
            }

            public void setCreated_at(int created_at) {
                this.created_at = created_at;
            }

            public int getAssignment_id() {
                return assignment_id;
            }

            public void setAssignment_id(int assignment_id) {
                this.assignment_id = assignment_id;
            }

            public String getCreated_at_() {
                return created_at_;
            }

            public void setCreated_at_(String created_at_) {
                this.created_at_ = created_at_;
            }

            public int getTuning_to() {
                return tuning_to;
            }

            public void setTuning_to(int tuning_to) {
                this.tuning_to = tuning_to;
            }

            public int getTuning_fret() {
                return tuning_fret;
            }

            public void setTuning_fret(int tuning_fret) {
                this.tuning_fret = tuning_fret;
            }

            /**
             * Returns the live nested lists without copying, so changes to the inner lists also
             * alter this material.
             */
            public List<List<String>> getVideos() {
                return videos;
            }

            public void setVideos(List<List<String>> videos) {
                this.videos = videos;
            }

            /**
             * Returns the list itself, which may be null, and may hold null Integer elements.
             */
            public List<Integer> getChord_ids() {
                return chord_ids;
            }

            public void setChord_ids(List<Integer> chord_ids) {
                this.chord_ids = chord_ids;
            }

            public List<ChordsEntity> getChords() {
                return chords;
            }

            /**
             * Stores the caller's list reference, so later additions to it also appear in this
             * material.
             */
            public void setChords(List<ChordsEntity> chords) {
                this.chords = chords;
            }

            /**
             * Static nested chord record kept inside a MaterialsEntity's chords list.
             */
            public static class ChordsEntity {

                private int user_id;
                private String name;
                /**
                 * Int defaulting to 0; it is stored apart from the frets list and not applied to
                 * it here.
                 */
                private int base_fret;
                private int id;
                /**
                 * frets and fingers are separate boxed lists; no check ties their lengths
                 * together, so frets.get(i) may have no matching fingers.get(i).
                 */
                private List<Integer> frets;
                private List<Integer> fingers;

                public int getUser_id() {
                    return user_id;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getBase_fret() {
                    return base_fret;
                }

                public void setBase_fret(int base_fret) {
                    this.base_fret = base_fret;
                }

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                /**
                 * Returns the stored list reference, which may be null; it is not copied.
                 */
                public List<Integer> getFrets() {
                    return frets;
                }

                public void setFrets(List<Integer> frets) {
                    this.frets = frets;
                }

                /**
                 * Like getFrets, returns the live list, or null if none was set.
                 */
                public List<Integer> getFingers() {
                    return fingers;
                }

                public void setFingers(List<Integer> fingers) {
                    this.fingers = fingers;
                }
            }
        }
    }



}
