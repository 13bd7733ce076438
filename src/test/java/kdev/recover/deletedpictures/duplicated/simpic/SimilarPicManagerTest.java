/*
 * Checks SimilarPicManager's grouping of six BitmapBO pictures by hash: findSimilar takes the
 * list, and the test then reads getGroups and each picture's isSelected flag. Groups keep the
 * input order, a picture that matches no group is dropped, and only the largest picture in each
 * group ends up selected.
 */
package kdev.recover.deletedpictures.duplicated.simpic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kdev.recover.deletedpictures.duplicated.BitmapBO;
import similar.PictureGroup;

@RunWith(RobolectricTestRunner.class)
public class SimilarPicManagerTest {

    @Test
    public void groupsHashesNearEachGroupsFirstKeepingTheLargestOfEachAndDropsLonePictures() {
        // 0x7E is near 0x7 but not the first of its group, 0x1: it stays alone
        long[] hashes = {0x1, 0xF0F0, 0x3, 0x7E, 0xF0F1, 0x7};
        // Sizes decide which picture is kept. In the group with hashes 0x1, 0x3 and 0x7, the sizes
        // are 10, 30 and 20, so index 2 wins. In the group with 0xF0F0 and 0xF0F1, the sizes are
        // 40 and 20, so index 1 wins.
        long[] sizes = {10, 40, 30, 50, 20, 20};
        List<BitmapBO> pictures = new ArrayList<>();
        for (int i = 0; i < hashes.length; i++) {
            BitmapBO picture = new BitmapBO();
            picture.setHash(hashes[i]);
            picture.setSize(sizes[i]);
            pictures.add(picture);
        }
        SimilarPicManager manager = SimilarPicManager.getInstance(null);
        manager.findSimilar(pictures);
        List<PictureGroup> groups = manager.getGroups();
        // 0x1^0x3 and 0x1^0x7 differ in 1 and 2 bits. 0x7E^0x1 is 0x7F, which is 7 bits, and
        // 0x7E^0xF0F0 is 8 bits, so 0x7E joins neither group.
        assertEquals(2, groups.size());
        assertEquals(Arrays.asList(pictures.get(0), pictures.get(2), pictures.get(5)), groups.get(0).getPictures());
        assertEquals(Arrays.asList(pictures.get(1), pictures.get(4)), groups.get(1).getPictures());
        boolean[] kept = new boolean[hashes.length];
        for (int i = 0; i < hashes.length; i++) {
            kept[i] = pictures.get(i).isSelected();
        }
        assertEquals("[false, true, true, false, false, false]", Arrays.toString(kept));
    }
}
