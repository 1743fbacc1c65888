/*
 * Shows a list of strings in a ListView, one R.layout.item row per string with the text in
 * item_name. The adapter keeps a reference to the caller's list, so changes to that list show on
 * the next redraw. Each row's id is its position.
 */
package com.example.user.tms2.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.user.tms2.R;

import java.util.ArrayList;
import java.util.List;

class ListItemAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;
    public ListItemAdapter(ArrayList<String> ids, Context context){
        this.list = ids;
        this.context = context;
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
    /**
     * Caches the row's TextView in the view's tag, so a recycled row skips findViewById.
     */
    static class ViewHolder{
        TextView name;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item, null);
            holder.name = (TextView)view.findViewById(R.id.item_name);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(list.get(position));
        return view;
    }
}
