package kdev.recover.deletedpictures.duplicated.simpic;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kdev.recover.deletedpictures.duplicated.BitmapBO;
import similar.PictureGroup;

/**
 * Keeps the groups of similar pictures found by the last scan, shared by the screens of the
 * similar-pictures feature.
 */
public class SimilarPicManager {

    /**
     * Hashes at most this many of their 64 bits apart count as the same picture.
     */
    private static final int MAX_DISTANCE = 5;

    private static SimilarPicManager instance;

    private volatile List<PictureGroup> groups = new ArrayList<>();
    private final List<SimilarPicListener> listeners = new ArrayList<>();
    private volatile boolean loaded;

    public static synchronized SimilarPicManager getInstance(Context context) {
        if (instance == null) {
            instance = new SimilarPicManager();
        }
        return instance;
    }

    /**
     * Groups the pictures (sorted by hash) whose hashes are near the hash of their group's first
     * picture, keeping groups of two or more. In each group the largest picture is marked
     * selected, the one to keep. The groups are built apart and replace the old ones at the end.
     */
    public void findSimilar(List<BitmapBO> pictures) {
        loaded = false;
        List<PictureGroup> found = new ArrayList<>();
        boolean[] grouped = new boolean[pictures.size()];
        for (int i = 0; i < pictures.size(); i++) {
            if (grouped[i]) {
                continue;
            }
            PictureGroup group = new PictureGroup();
            BitmapBO first = pictures.get(i);
            group.getPictures().add(first);
            // Near hashes need not be neighbours in hash order, so every later picture is compared.
            for (int j = i + 1; j < pictures.size(); j++) {
                if (!grouped[j] && Long.bitCount(first.getHash() ^ pictures.get(j).getHash()) <= MAX_DISTANCE) {
                    grouped[j] = true;
                    group.getPictures().add(pictures.get(j));
                }
            }
            if (group.getPictures().size() > 1) {
                BitmapBO keep = first;
                for (BitmapBO picture : group.getPictures()) {
                    if (picture.getSize() > keep.getSize()) {
                        keep = picture;
                    }
                }
                for (BitmapBO picture : group.getPictures()) {
                    picture.setSelected(picture == keep);
                }
                found.add(group);
            }
        }
        groups = found;
        loaded = true;
    }

    public List<PictureGroup> getGroups() {
        return groups;
    }

    // True once findSimilar has finished
    public boolean isLoaded() {
        return loaded;
    }

    // Drops the groups and listeners
    public void release() {
        loaded = false;
        groups = new ArrayList<>();
        listeners.clear();
    }

    public void addListener(SimilarPicListener listener) {
        listeners.add(listener);
    }

    public interface SimilarPicListener {
    }
}
