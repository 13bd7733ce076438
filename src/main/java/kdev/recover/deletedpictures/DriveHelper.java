package kdev.recover.deletedpictures;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Drive calls of the backup screens. The Task methods run their request on a background thread
 * and report on the main thread; uploadFile runs on the caller's (background) thread.
 */
public class DriveHelper {

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Map<String, String> folderIds = new HashMap<>();
    private final Drive drive;

    public DriveHelper(Drive drive) {
        this.drive = drive;
    }

    /**
     * Creates a folder of that name in the user's Drive; the task gives its id.
     */
    public Task<String> createFolder(String name) {
        return Tasks.call(executor, () -> getFolderId(name));
    }

    /**
     * The id of the folder of that name this helper created, creating it on first use, so the
     * screen's createFolder and BackupTask's uploads share one folder. Blocks.
     */
    public synchronized String getFolderId(String name) throws IOException {
        String folderId = folderIds.get(name);
        if (folderId == null) {
            File metadata = new File()
                    .setName(name)
                    .setMimeType("application/vnd.google-apps.folder");
            folderId = drive.files().create(metadata).setFields("id").execute().getId();
            folderIds.put(name, folderId);
        }
        return folderId;
    }

    /**
     * Reads a picked document; the task gives its display name and its text.
     */
    public Task<Pair<String, String>> readFile(ContentResolver contentResolver, Uri uri) {
        return Tasks.call(executor, () -> {
            String name;
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
            try (InputStream in = contentResolver.openInputStream(uri)) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    content.write(buffer, 0, n);
                }
                return Pair.create(name, content.toString("UTF-8"));
            }
        });
    }

    /**
     * Uploads a local file into the Drive folder with that id in one multipart request, and
     * returns the new file's id. Blocks; call it off the main thread.
     */
    public String uploadFile(java.io.File file, String folderId) throws IOException {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        File metadata = new File()
                .setName(file.getName())
                .setParents(Collections.singletonList(folderId));
        Drive.Files.Create create = drive.files().create(metadata,
                new FileContent(mimeType != null ? mimeType : "application/octet-stream", file));
        create.getMediaHttpUploader().setDirectUploadEnabled(true);
        return create.setFields("id").execute().getId();
    }
}
