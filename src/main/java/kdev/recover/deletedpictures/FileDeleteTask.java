/*
 * Deletes the given file on a background thread; the task's result is File.delete's outcome, false
 * when nothing was deleted.
 */
package kdev.recover.deletedpictures;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file off the main thread.
 */
public class FileDeleteTask extends AsyncTask<Void, Void, Boolean> {
    private final File file;

    public FileDeleteTask(Context context, File file) {
        this.file = file;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return file.delete();
    }
}
