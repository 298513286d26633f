/*
 * Gson-filled pair of a section title and its items list, which stays null when the reply has
 * none.
 */
package me.evtatia.app.model;

import java.util.List;

/**
 * A titled section of an album with its items.
 */
public class AlbumData {

    private String title;
    private List<AlbumItem> items;

    public String getTitle() {
        return title;
    }

    public List<AlbumItem> getItems() {
        return items;
    }
}
