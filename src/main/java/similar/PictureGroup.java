package similar;

import java.util.ArrayList;
import java.util.List;

import kdev.recover.deletedpictures.duplicated.BitmapBO;

/**
 * Pictures found alike by SimilarPicManager.
 */
public class PictureGroup {

    private final List<BitmapBO> pictures = new ArrayList<>();

    // The group's pictures; callers add to and remove from this list
    public List<BitmapBO> getPictures() {
        return pictures;
    }

    // Sum of the pictures' sizes, in bytes
    public long getSize() {
        long size = 0;
        for (BitmapBO picture : pictures) {
            size += picture.getSize();
        }
        return size;
    }

    // The first picture, or null once the group is empty
    public BitmapBO getPreview() {
        return pictures.isEmpty() ? null : pictures.get(0);
    }
}
