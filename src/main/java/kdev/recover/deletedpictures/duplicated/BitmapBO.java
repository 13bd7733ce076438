package kdev.recover.deletedpictures.duplicated;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

// Picture information object
public class BitmapBO implements Comparable, Parcelable  {

    private boolean selected;
    private String path;
    /**
     * Stays 0 until setSize is called.
     */
    private long size = 0;
    private boolean scanned;
    /**
     * Stays -1 until a media store id is set.
     */
    private long mediaId = -1;
    private double score;
    private long hash;
    private int[] pixels;
    private Bitmap thumbnail;
    private int index;


    public final void setIndex(int index) {
        this.index = index;
    }

    // Set picture size
    public final void setSize(long size) {
        this.size = size;
    }

    // Set the picture's identifier
    public final void setHash(long hash) {
        this.hash = hash;
    }

    // Get picture score
    public final double getScore() {
        return this.score;
    }

    // Get picture path
    public final String getPath() {
        return this.path;
    }

    // Get the picture pixel
    public final int[] getPixels() {
        return this.pixels;
    }

    // Get the picture media id
    public final long getMediaId() {
        return this.mediaId;
    }

    // Get picture size
    public final long getSize() {
        return size;
    }

    //Get the picture's identifier (HASH)
    public final long getHash() {
        return this.hash;
    }


    public final boolean isSelected() {
        return this.selected;
    }

    public final boolean isScanned() {
        return this.scanned;
    }

    public final void setThumbnail(Bitmap b) {
        this.thumbnail = b;
    }

    // Set the status for whether or not the picture is scanned
    public final void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    // Set the picture score
    public final void setScore(double score) {
        this.score = score;
    }

    // Set picture path
    public final void setPath(String path) {
        this.path = path;
    }

    // Set picture pixel array
    public final void setPixels(int[] pixels) {
        this.pixels = pixels;
    }

    // Set media id
    public final void setMediaId(long id) {
        this.mediaId = id;
    }

    // Set selected status
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public BitmapBO() {
    }

    @Override
    public int compareTo(Object anotherBitmapBO) {

        // Orders by hash, ascending; equal hashes give 0.
        return Long.compare(hash, ((BitmapBO) anotherBitmapBO).hash);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<BitmapBO> CREATOR = new Parcelable.Creator<BitmapBO>() {
        @Override
        public BitmapBO createFromParcel(Parcel in) {
            return null;
        }

        @Override
        public BitmapBO[] newArray(int size) {
            return new BitmapBO[size];
        }
    };
}
