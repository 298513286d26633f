/*
 * Holds one course entry: an id, a UI type string, a title, an untyped list of sub items, and an
 * extra flag that starts as true until setExtra changes it.
 */
package me.evtatia.app.model;

import java.util.List;

public class RecordCourseItem {

    private String id;
    private String ui_type;
    private String title;
    private List subItems;
    private boolean isExtra = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubItems(List subItems) {
        this.subItems = subItems;
    }

    public String getUI_type() {
        return ui_type;
    }

    public void setUI_type(String ui_type) {
        this.ui_type = ui_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isExtra() {
        return isExtra;
    }

    public void setExtra(boolean isExtra) {
        this.isExtra = isExtra;
    }

    /**
     * Returns the list given to setSubItems as the same object, unchecked, as List<Object>, so
     * callers see any element type it holds.
     */
    public List<Object> getSubItems() {
        return subItems;
    }


}
