package similar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * Average hash of a picture: the picture is shrunk to 8x8 grey cells and each of the 64 bits tells
 * whether its cell is at least as bright as the mean. Near-identical pictures get hashes a few bits
 * apart; different pictures differ in about half the bits.
 */
public class ImageHasher {

    /**
     * Gives the hash of the picture at path, or 0 when it cannot be decoded. A decodable picture
     * never hashes to 0, since its brightest cell always sets a bit.
     */
    public static long computeHash(String path) {
        Bitmap sample = decodeSample(path, 32);
        if (sample == null) {
            return 0;
        }
        int width = sample.getWidth();
        int height = sample.getHeight();
        int[] pixels = new int[width * height];
        sample.getPixels(pixels, 0, width, 0, 0, width, height);
        sample.recycle();

        // Box average of the grey level over each of the 8x8 cells.
        long[] grey = new long[64];
        long total = 0;
        for (int cell = 0; cell < 64; cell++) {
            int x0 = (cell % 8) * width / 8, x1 = Math.max((cell % 8 + 1) * width / 8, x0 + 1);
            int y0 = (cell / 8) * height / 8, y1 = Math.max((cell / 8 + 1) * height / 8, y0 + 1);
            long sum = 0;
            for (int y = y0; y < y1; y++) {
                for (int x = x0; x < x1; x++) {
                    int c = pixels[y * width + x];
                    sum += Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114;
                }
            }
            grey[cell] = sum / ((x1 - x0) * (y1 - y0));
            total += grey[cell];
        }
        long hash = 0;
        for (int cell = 0; cell < 64; cell++) {
            if (grey[cell] * 64 >= total) {
                hash |= 1L << cell;
            }
        }
        return hash;
    }

    /**
     * Decodes the picture shrunk by the largest power of two that keeps both sides at least
     * minSide pixels (or the whole picture when it is smaller); null when it cannot be decoded.
     */
    public static Bitmap decodeSample(String path, int minSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= minSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
