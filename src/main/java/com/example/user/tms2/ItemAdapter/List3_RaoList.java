/*
 * Same VIN list as List_RaoList, but the highlighted row follows the static
 * CarOutActivity.selectPosition, which is read again on each getView.
 */
package com.example.user.tms2.ItemAdapter;

import android.content.Context;

import com.example.user.tms2.UI.CarOutActivity;

import java.util.ArrayList;

/**
 * 车辆出库--短号查询到的vin列表，选中项为 CarOutActivity.selectPosition
 */
public class List3_RaoList extends List_RaoList {

    public List3_RaoList(Context context, ArrayList listData) {
        super(context, listData);
    }

    @Override
    protected int selectPosition() {
        return CarOutActivity.selectPosition;
    }
}
