/*
 * Carries one score record as private fields readable only through getters. No method or
 * constructor here assigns them, so they keep their default values unless filled reflectively, for
 * example by Gson writing fields by name.
 */
package me.evtatia.app.model;

public class ScoreEntity {

    private String instrument_type;
    private String accompaniment_url;
    /**
     * updated_at_ and created_at_ are string companions of the int fields updated_at and
     * created_at. The two forms of each value are stored independently, and nothing here keeps
     * them in step.
     */
    private String updated_at_;
    private int updated_at;
    /**
     * deleted_at is typed Object, so callers must check its runtime type before using it.
     */
    private Object deleted_at;
    private String category;
    private int user_id;
    private String original_url;
    private int id;
    private String singer_name;
    private String cover_url;
    private int difficulty;
    private int heat;
    private String name;
    private String url;
    private String type;
    private int created_at;
    private String created_at_;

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

    public String getSinger_name() {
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
