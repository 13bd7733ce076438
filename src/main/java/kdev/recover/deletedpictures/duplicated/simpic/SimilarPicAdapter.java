/*
 * Feeds a list of similar-picture groups to an outer list, one row per group, and each row holds a
 * grid built by the inner PicturesAdapter. Each picture cell shows a sample decoded to at least
 * 128 px per side. Tapping the picture opens BigPicActivity with its path and size. Its check box
 * flips the picture's isScanned flag and reports the picture to the listener. The groups list is
 * held by reference, so flags set here are seen by whoever owns the groups.
 */
package kdev.recover.deletedpictures.duplicated.simpic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import kdev.recover.deletedpictures.duplicated.BigPicActivity;
import kdev.recover.deletedpictures.duplicated.BitmapBO;
import kdev.recover.deletedpictures.duplicated.MyImageView;
import kdev.restore.deleted.photos.R;
import similar.ImageHasher;
import similar.PictureGroup;

/**
 * One row per group of similar pictures: the group's pictures in a grid, each with a check that
 * marks it (isScanned) for deletion.
 */
public class SimilarPicAdapter extends BaseAdapter {

    private final Context context;
    private List<PictureGroup> groups = new ArrayList<>();
    private OnCheckListener onCheckListener;

    public SimilarPicAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference without copying and redraws every row, which rebuilds each row's
     * inner adapter.
     */
    public void setGroups(List<PictureGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.onCheckListener = listener;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_similar_group, parent, false);
        }
        // A new inner adapter on every call, so notifyDataSetChanged redraws pictures and checks.
        MyGridView gridView = convertView.findViewById(R.id.gv_group_pics);
        gridView.setAdapter(new PicturesAdapter(groups.get(position).getPictures()));
        return convertView;
    }

    /**
     * Told of each picture whose check was flipped.
     */
    public interface OnCheckListener {
        void onCheck(BitmapBO picture);
    }

    /**
     * Non-static so cells can use the outer context and listener. It wraps the group's own picture
     * list, not a copy, so removals from the group show after the next rebind.
     */
    private class PicturesAdapter extends BaseAdapter {

        private final List<BitmapBO> pictures;

        PicturesAdapter(List<BitmapBO> pictures) {
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_similar_pic, parent, false);
            }
            BitmapBO picture = pictures.get(position);
            MyImageView imageView = convertView.findViewById(R.id.iv_pic);
            imageView.setImageBitmap(ImageHasher.decodeSample(picture.getPath(), 128));
            imageView.setOnClickListener(v -> context.startActivity(new Intent(context, BigPicActivity.class)
                    .putExtra("big_pic_path", picture.getPath()).putExtra("big_pic_size", picture.getSize())));
            CheckBox checkBox = convertView.findViewById(R.id.cb_pic);
            // The check is set from the picture on every bind, so a recycled cell drops the state
            // of the picture it showed before.
            checkBox.setChecked(picture.isScanned());
            checkBox.setOnClickListener(v -> {
                // The flag is flipped first and the box is then set from it, so box and flag agree
                // whatever state the click left the box in; the listener sees the new value.
                picture.setScanned(!picture.isScanned());
                checkBox.setChecked(picture.isScanned());
                if (onCheckListener != null) {
                    onCheckListener.onCheck(picture);
                }
            });
            return convertView;
        }
    }
}
