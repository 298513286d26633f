/*
 * Describes one device folder for the picker: its name, the path of its first picture, how many
 * pictures it holds and whether it is chosen. All four values are set through setters rather than
 * parsed.
 */
package me.evtatia.app.model;

/**
 * A folder of pictures on the device, as the picture picker lists them.
 */
public class ImageGroupInfo {

    private String groupName;
    /**
     * The field and both of its accessors are spelled fristImagePath, so code must use that
     * spelling.
     */
    private String fristImagePath;
    private int count;
    private boolean selected;

    public String getGroupName() {
        return groupName;
    }

    public String getFristImagePath() {
        return fristImagePath;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setFristImagePath(String fristImagePath) {
        this.fristImagePath = fristImagePath;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
