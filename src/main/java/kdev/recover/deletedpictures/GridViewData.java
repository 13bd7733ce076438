package kdev.recover.deletedpictures;

/**
 * One file shown in a picture grid: its path and whether the user has selected it.
 */
public class GridViewData {
    private String path;
    private boolean selected;

    public GridViewData(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
