/*
 * Same VIN list as List_RaoList, but the highlighted row follows the static
 * CarEntryActivity.selectPosition, which is read again on each getView.
 */
package com.example.user.tms2.ItemAdapter;

import android.content.Context;

import com.example.user.tms2.UI.CarEntryActivity;

import java.util.ArrayList;

/**
 * 车辆入库--短号查询到的vin列表，选中项为 CarEntryActivity.selectPosition
 */
public class List2_RaoList extends List_RaoList {

    public List2_RaoList(Context context, ArrayList listData) {
        super(context, listData);
    }

    @Override
    protected int selectPosition() {
        return CarEntryActivity.selectPosition;
    }
}
