/*
 * Checks ImageHasher.computeHash on pictures drawn by MainSimilarPicTest.picture. A copy at
 * another size and format hashes within the 5-bit distance that SimilarPicManager groups by.
 * Moving the dark block gives a hash farther off. A picture made with no dark area and a path with
 * no file both hash to 0.
 */
package similar;

import static kdev.recover.deletedpictures.duplicated.MainSimilarPicTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageHasherTest {

    private static long hash(String name, int width, int height, Rect dark) throws Exception {
        return ImageHasher.computeHash(picture(name, width, height, dark, 1).getPath());
    }

    @Test
    public void hashTellsResizedCopyFromPictureOfSameDarknessElsewhereAndIsZeroForUnreadable() throws Exception {
        long picture = hash("p.png", 64, 64, new Rect(0, 0, 4, 8));
        long resizedCopy = hash("r.jpg", 200, 120, new Rect(0, 0, 4, 8));
        // The size is the same as the first picture, but the dark block moves from columns 0 to 4
        // over to columns 4 to 8.
        long mirrored = hash("m.png", 64, 64, new Rect(4, 0, 8, 8));
        // SimilarPicManager counts hashes at most 5 bits apart as the same picture
        assertTrue(Long.bitCount(picture ^ resizedCopy) <= 5);
        assertTrue(Long.bitCount(picture ^ mirrored) > 5);
        assertEquals(0, hash("u.jpg", 64, 64, null));
        assertEquals(0, ImageHasher.computeHash("/no/such/picture.jpg"));
    }
}
