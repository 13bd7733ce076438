/*
 * Backs a list view with one preview picture per similar-picture group. add appends a preview and
 * redraws, and clear empties the list. getView inflates or reuses a row and decodes the preview's
 * file each time a row is drawn, at the largest power-of-two shrink that keeps both sides at least
 * 128 pixels.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import kdev.recover.deletedpictures.duplicated.BitmapBO;
import kdev.restore.deleted.photos.R;
import similar.ImageHasher;

/**
 * Shows the preview picture of each similar-picture group.
 */
public class SimPicAdapter extends BaseAdapter {

    private final Context context;
    private final List<BitmapBO> previews = new ArrayList<>();

    public SimPicAdapter(Context context) {
        this.context = context;
    }

    // Adds a group's preview; an emptied group has none
    public void add(BitmapBO preview) {
        // Null is dropped here so getView never meets a missing entry in the list.
        if (preview != null) {
            previews.add(preview);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        previews.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return previews.size();
    }

    @Override
    public Object getItem(int position) {
        return previews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sim_pic, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.iv_sim_pic);
        imageView.setImageBitmap(ImageHasher.decodeSample(previews.get(position).getPath(), 128));
        return convertView;
    }
}
