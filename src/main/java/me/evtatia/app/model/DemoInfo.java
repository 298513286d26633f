/*
 * Describes a demo recording attached to a score: its media URL, offset, status and acceptance
 * flag. A nested ScoreEntity carries the score's own metadata and audio URLs. Instances come from
 * Gson parsing a NewBaseListModel of them, with JSON keys mapped to field names. Both classes
 * expose getters only, so their values come from parsing alone.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class DemoInfo {

    private String updated_at_;
    private int updated_at;
    private String created_at_;
    private int created_at;
    /**
     * Typed as Object, so Gson stores whatever JSON shape arrives, and callers must check its type
     * before use.
     */
    private Object deleted_at;
    private int id;

    private int score_id;
    private String type;
    private String name;
    /**
     * Object here, whereas ScoreEntity declares its cover_url as String, so the two are read
     * differently.
     */
    private Object cover_url;
    private String url;
    private int offset_time;
    private int status;
    private boolean accepted;

    /**
     * Null when the response carries no score object.
     */
    private ScoreEntity score;
    private String instrument_type;

    /**
     * Returns null for null or empty input. Otherwise the TypeToken keeps the list element type
     * DemoInfo through erasure, so Gson builds each element, including its nested ScoreEntity.
     */
    public static NewBaseListModel<DemoInfo> parse(String res) {
        if (TextUtils.isEmpty(res)) return null;
        Type type = new TypeToken<NewBaseListModel<DemoInfo>>() {
        }.getType();
        return new Gson().fromJson(res, type);
    }

    public String getInstrument_type() {
        return instrument_type;
    }

    public String getUpdated_at_() {
        return updated_at_;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public Object getDeleted_at() {
        return deleted_at;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getId() {
        return id;
    }

    public ScoreEntity getScore() {
        return score;
    }

    public int getOffset_time() {
        return offset_time;
    }

    public int getStatus() {
        return status;
    }

    public Object getCover_url() {
        return cover_url;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    /**
     * Declared below the methods, but Gson fills it from the user_id key like any other field,
     * because field position in the source does not matter.
     */
    private int user_id;

    public int getCreated_at() {
        return created_at;
    }

    public String getCreated_at_() {
        return created_at_;
    }

    public int getScore_id() {
        return score_id;
    }

    /**
     * Static, so Gson can create it without an enclosing DemoInfo instance.
     */
    public static class ScoreEntity {
        private String updated_at_;
        private int updated_at;
        private String created_at_;
        private int created_at;
        private Object deleted_at;
        private int id;
        private int user_id;
        private String name;
        private String cover_url;
        /**
         * Typed as Object, so a missing, null or non-string singer name all arrive without a parse
         * error.
         */
        private Object singer_name;
        private int difficulty;
        private int heat;
        private String type;
        private String category;
        private String original_url;
        private String url;
        private String instrument_type;
        private String accompaniment_url;

        public String getInstrument_type() {
            return instrument_type;
        }

        public String getAccompaniment_url() {
            return accompaniment_url;
        }

        public String getUpdated_at_() {
            return updated_at_;
        }

        public int getUpdated_at() {
            return updated_at;
        }

        public Object getDeleted_at() {
            return deleted_at;
        }

        public String getCategory() {
            return category;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getOriginal_url() {
            return original_url;
        }

        public int getId() {
            return id;
        }

        public Object getSinger_name() {
            return singer_name;
        }

        public String getCover_url() {
            return cover_url;
        }

        public int getDifficulty() {
            return difficulty;
        }

        public int getHeat() {
            return heat;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public int getCreated_at() {
            return created_at;
        }

        public String getCreated_at_() {
            return created_at_;
        }
    }
}
