// Stand-in for the device's media store (a host part, not the app's): MediaStore.Images rows over the image files in external storage.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Registered by the host under the authority "media"; answers Media.EXTERNAL_CONTENT_URI. */
public class MediaProvider extends ContentProvider {

    private static final String[] COLUMNS = {Media._ID, Media.DATA, Media.SIZE, Media.MIME_TYPE, Media.DATE_TAKEN};

    /** Ids by path, kept for the provider's life. */
    private final Map<String, Long> ids = new HashMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A row per image file; selection args, when given, are the mime types to keep. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<File> images = new ArrayList<>();
        findImages(Environment.getExternalStorageDirectory(), images);
        if (Media.DATE_TAKEN.equals(sortOrder)) {
            images.sort(Comparator.comparingLong(File::lastModified));
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (File image : images) {
            String mimeType = mimeType(image.getName());
            if (selectionArgs != null && !Arrays.asList(selectionArgs).contains(mimeType)) {
                continue;
            }
            Long id = ids.get(image.getPath());
            if (id == null) {
                id = ++lastId;
                ids.put(image.getPath(), id);
            }
            cursor.addRow(new Object[]{id, image.getPath(), image.length(), mimeType, image.lastModified()});
        }
        return cursor;
    }

    /** Deletes the row content://media/external/images/media/<id> and its file. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        for (Map.Entry<String, Long> entry : ids.entrySet()) {
            if (entry.getValue() == id) {
                new File(entry.getKey()).delete();
                ids.remove(entry.getKey());
                return 1;
            }
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static void findImages(File directory, List<File> images) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findImages(file, images);
            } else if (mimeType(file.getName()) != null) {
                images.add(file);
            }
        }
    }

    /** The image mime type by the name's extension, or null for other files. */
    private static String mimeType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
            case "bmp":
                return "image/" + extension;
            default:
                return null;
        }
    }
}
