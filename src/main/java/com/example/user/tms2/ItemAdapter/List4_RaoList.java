/*
 * Same VIN list as List_RaoList, but the highlighted row follows the static
 * TransitCarBadActivity.selectPosition, which is read again on each getView.
 */
package com.example.user.tms2.ItemAdapter;

import android.content.Context;

import com.example.user.tms2.UI.TransitCarBadActivity;

import java.util.ArrayList;

/**
 * 中转问题车：后六位查到的候选车架号列表，选中项为 TransitCarBadActivity.selectPosition
 */
public class List4_RaoList extends List_RaoList {

    public List4_RaoList(Context context, ArrayList listData) {
        super(context, listData);
    }

    @Override
    protected int selectPosition() {
        return TransitCarBadActivity.selectPosition;
    }
}
