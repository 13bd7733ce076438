/*
 * Binds a list of GridViewData to grid cells, each showing a downsampled picture and a check box.
 * Selection lives in the items themselves, so the caller's list and this adapter share it. A tap
 * flips the item, redraws, and tells the listener how many items are now selected, counted afresh
 * by getSelectedItems. selectAll and deselectAll change every item but do not redraw; only
 * deselectAll reports a count.
 */
package kdev.recover.deletedpictures;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import kdev.restore.deleted.photos.R;

/**
 * Grid of the items' pictures. A tap toggles an item's selection and reports the new selected
 * count to the screen.
 */
public class ImageAdapter extends BaseAdapter {

    /** Told the number of selected items after each tap and when the checks are cleared. */
    public interface OnSelectListener {
        void onSelect(int count);
    }

    private Context mContext;
    private List<GridViewData> items;
    private OnSelectListener listener;

    /**
     * The list is kept by reference, not copied, so later changes to the caller's list show after
     * the next redraw.
     */
    public ImageAdapter(Context context, List items) {
        mContext = context;
        this.items = items;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false);
        }
        GridViewData item = items.get(position);
        ((ImageView) view.findViewById(R.id.iv_photo)).setImageBitmap(decodeThumbnail(item.getPath()));
        ((CheckBox) view.findViewById(R.id.cb_select)).setChecked(item.isSelected());
        // The listener is set anew on every bind, so a recycled view toggles the item now at its
        // position and not the one it first showed.
        view.setOnClickListener(v -> {
            item.setSelected(!item.isSelected());
            notifyDataSetChanged();
            if (listener != null) {
                listener.onSelect(getSelectedItems().size());
            }
        });
        return view;
    }

    /**
     * Decodes the picture at about 200 px, or gives null for a file that is no picture.
     */
    private static android.graphics.Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size is the longer side divided by 200, at least 1: a 1000x600 picture gives
        // 1000/200 = 5, while a 150 px picture gives 0, raised to 1 and decoded at full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public void selectAll() {
        for (GridViewData item : items) {
            item.setSelected(true);
        }
    }

    public void deselectAll() {
        for (GridViewData item : items) {
            item.setSelected(false);
        }
        if (listener != null) {
            listener.onSelect(0);
        }
    }

    public ArrayList<GridViewData> getSelectedItems() {
        ArrayList<GridViewData> selected = new ArrayList<>();
        for (GridViewData item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }
}
