/*
 * One row of a style list as read from a reply. Its equality and hash follow scoreId, so a set of
 * the user's songs can tell whether a row is already among them.
 */
package me.evtatia.app.model;

/**
 * A song of a style list.
 */
public class SongTyped {

    private String scoreId;
    private String scoreName;
    private String singer;
    private String thumb;
    private long hot;
    private boolean is_favor;

    public String getScoreId() {
        return scoreId;
    }

    public String getScoreName() {
        return scoreName;
    }

    public String getSinger() {
        return singer;
    }

    public String getThumb() {
        return thumb;
    }

    public long getHot() {
        return hot;
    }

    public boolean is_favor() {
        return is_favor;
    }

    /**
     * A row is the same song as a SongUser of my songs with its id (SongUser.set.contains(row)).
     */
    @Override
    public boolean equals(Object o) {
        // Only a SongUser is compared by id, and a null id never matches; any other object,
        // including another SongTyped, falls back to identity.
        if (o instanceof SongUser) return scoreId != null && scoreId.equals(((SongUser) o).getScoreId());
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0.
        return scoreId != null ? scoreId.hashCode() : 0;
    }
}
