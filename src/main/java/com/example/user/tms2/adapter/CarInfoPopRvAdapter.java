/*
 * Backs a RecyclerView that offers a list of VIN strings to pick from: each row shows one VIN and
 * a tap hands that VIN to the ClickCallBack given at construction. Rows are inflated against the
 * parent without being attached, and every bind replaces the row's click listener.
 */
package com.example.user.tms2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.user.tms2.R;
import com.example.user.tms2.inter.ClickCallBack;

import java.util.List;

public class CarInfoPopRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<String> vinList;
    private ClickCallBack<String> clickCallBack;

    public CarInfoPopRvAdapter(Context context, List<String> vinList, ClickCallBack<String> clickCallBack) {
        this.context = context;
        this.vinList = vinList;
        this.clickCallBack = clickCallBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params while leaving
        // attachment to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_pop_select, parent,false);
        return new PopItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PopItemHolder itemHolder = (PopItemHolder) holder;
        itemHolder.vinTv.setText(vinList.get(position));
        // The listener reads vinList at click time, using the position captured during this bind.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null callback, taps do nothing.
                if(clickCallBack != null){
                    clickCallBack.onClick(vinList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return vinList.size();
    }

    class PopItemHolder extends RecyclerView.ViewHolder{
        TextView vinTv;
        public PopItemHolder(View view) {
            super(view);
            vinTv = view.findViewById(R.id.item_tv);
        }
    }
}
