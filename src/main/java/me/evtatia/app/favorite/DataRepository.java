/*
 * Keeps two in-memory lists, scores and albums, in one instance created on the first getInstance
 * call. reset empties both lists and drops the instance, so the next getInstance builds fresh ones
 * while holders of the old lists see them empty.
 */
package me.evtatia.app.favorite;

import me.evtatia.app.model.Album;
import me.evtatia.app.model.ScoreListItem;

public class DataRepository {

    private ItemList<ScoreListItem> scores;
    private ItemList<Album> albums;

    private DataRepository() {
        scores = create(ScoreListItem.class);
        albums = create(Album.class);
    }

    public ItemList<ScoreListItem> getScores() {
        return scores;
    }

    public ItemList<Album> getAlbums() {
        return albums;
    }

    private static DataRepository instance;

    public static DataRepository getInstance() {
        if (instance == null) {
            synchronized (DataRepository.class) {
                if (instance == null) {
                    instance = new DataRepository();
                }
            }
        }

        return instance;
    }

    /**
     * The Class argument only fixes T and is not read; each call returns a new empty list.
     */
    public static <T> ItemList<T> create(Class<T> type) {
        return new ItemList<>();
    }

    public static void reset() {
        if (instance != null) {
            instance.scores.clear();
            instance.albums.clear();
        }
        instance = null;
    }
}
