/*
 * Feeds a grid with the bitmaps of a MyBitmap list, one square, center-cropped ImageView per item.
 * The list is kept by reference, not copied.
 */
package com.example.user.tms2.CameraMoreImage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.user.tms2.utils.DensityUtils;

import java.util.List;

/**
 * 照片缩略图网格的适配器
 */
public class Myadapter extends BaseAdapter {
    private Context context;
    private List<MyBitmap> list;

    public Myadapter(Context context, List<MyBitmap> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast is sound because every view this adapter creates is an ImageView.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // Converts 100 dp to pixels, for example 300 px at a density of 3. The value is used
            // for both width and height, so every cell is square.
            int size = DensityUtils.dip2px(context, 100);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Set on every call, including for recycled views, so a reused cell never keeps another
        // position's image. A null bm shows nothing.
        imageView.setImageBitmap(list.get(position).bm);
        return imageView;
    }
}
