/*
 * Shows each element's toString as one row and highlights the row whose index equals
 * selectPosition(). Subclasses override only that method, pointing it at another screen's static
 * field.
 */
package com.example.user.tms2.ItemAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.user.tms2.R;
import com.example.user.tms2.UI.LocaleCarBadActivity;

import java.util.ArrayList;

/**
 * 现场问题车--后六位查询到的vin列表，选中项为 LocaleCarBadActivity.selectPosition；
 * 其它页面的同类列表继承它，只换选中项
 */

public class List_RaoList extends BaseAdapter {
    ArrayList listData;
    Context context;

    public List_RaoList(Context context, ArrayList listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, so nothing from an
        // earlier row carries over.
        view = LayoutInflater.from(context).inflate(R.layout.item_same_vin, null);
        TextView vinView = (TextView) view.findViewById(R.id.same_vin);
        vinView.setText(listData.get(position).toString());
        // Light gray marks the selected row and all others are transparent. An index outside the
        // list highlights nothing. The value is read at draw time, so the list only shows a change
        // after it redraws.
        view.setBackgroundColor(position == selectPosition() ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }

    /**
     * Default selection source; each subclass overrides it.
     */
    protected int selectPosition() {
        return LocaleCarBadActivity.selectPosition;
    }
}
