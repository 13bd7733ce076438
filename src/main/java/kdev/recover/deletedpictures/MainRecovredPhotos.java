/*
 * Activity that lists every file in the restored-photos folder in a grid, each one unselected,
 * with an up button that closes it. The list is read once in onCreate, so files restored later
 * appear only when the screen is created again.
 */
package kdev.recover.deletedpictures;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;

import kdev.restore.deleted.photos.R;

/**
 * Shows the photos restored into Config.NEW_IMAGE_DIRECTORY.
 */
public class MainRecovredPhotos extends AppCompatActivity {
    private ArrayList<GridViewData> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovered);
        Toolbar toolbar = findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.restored));
        }
        // listFiles gives null when the folder is missing or cannot be read, and the grid then
        // stays empty. Subfolders are listed too, as ordinary entries.
        File[] files = new File(Config.NEW_IMAGE_DIRECTORY).listFiles();
        if (files != null) {
            for (File file : files) {
                photos.add(new GridViewData(file.getAbsolutePath(), false));
            }
        }
        GridView gridView = findViewById(R.id.grid_view);
        gridView.setAdapter(new ImageAdapter(this, photos));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
