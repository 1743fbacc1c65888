/*
 * Binds a checklist in a list view. Each row shows a "checkName" label and either a free-text
 * field or a 是/否 radio pair, chosen by the row map's "checkKind". Answers are kept in two public
 * position-keyed maps rather than in the views, so a recycled row can be refilled from them. Each
 * getView reuses cached views through ViewHolder, detaches the previous listeners, restores the
 * saved answer, and only then attaches fresh listeners that write edits back. Callers read
 * state_EditText and state_boolean to collect the answers.
 */
package com.example.user.tms2.ItemAdapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.user.tms2.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车辆装运前检查Adapter
 */

public class CheckItem extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, Object>> listData;
    //将内容存入哈希表
    public HashMap<Integer, String> state_EditText = new HashMap<Integer, String>();
    /**
     * Per-position radio answer: "是", "否", or "" once the group is cleared. A missing key means
     * the row was never answered, and it binds as an unchecked group. The button text watchers
     * below also write into this map.
     */
    public HashMap<Integer, String> state_boolean = new HashMap<Integer, String>();

    /**
     * Keeps the caller's list by reference; getCount reads its size on each call.
     */
    public CheckItem(Context context, ArrayList<HashMap<String, Object>> listData) {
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
        // The row id is just the position, so ids shift when rows are inserted or removed.
        return i;
    }

    /**
     * Holds the cached child views of one row, stored as the row view's tag so recycled rows skip
     * the findViewById lookups.
     */
    public static class ViewHolder {
        TextView loadingCheckShowType;
        EditText et_number;
        RadioButton m_yes;
        RadioButton m_no;
        RadioGroup radioGroup;
        // The watcher added by the last bind, removed before the next bind writes the row's text.
        TextWatcher et_watcher;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_check, null);
            viewHolder = new ViewHolder();
            //获取控件对象
            viewHolder.loadingCheckShowType = (TextView) view.findViewById(R.id.LoadingCheck_show_type);
            viewHolder.et_number = (EditText) view.findViewById(R.id.et_user_input);
            viewHolder.m_yes = (RadioButton) view.findViewById(R.id.btn_YES);
            viewHolder.m_no = (RadioButton) view.findViewById(R.id.btn_NO);
            viewHolder.radioGroup = (RadioGroup) view.findViewById(R.id.radioGroupID);
            //保存控件到 view 中
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        //设置数据
        viewHolder.loadingCheckShowType.setText((String) listData.get(position).get("checkName"));
        //给Edittext设置Tag 值
        viewHolder.et_number.setTag(position);
        viewHolder.et_number.clearFocus();
        // Detaching the previous bind's watcher first keeps the setText below from firing it.
        // Otherwise, restoring a row with no saved text would store "" under this position,
        // because the old watcher reads the tag that was just updated.
        viewHolder.et_number.removeTextChangedListener(viewHolder.et_watcher);
        // A row that was never edited has no entry, and setText(null) shows an empty field.
        viewHolder.et_number.setText(state_EditText.get(position));
        // The tags carry the current position, so each listener reads which row a reused widget
        // now belongs to.
        viewHolder.radioGroup.setTag(position);
        viewHolder.m_yes.setTag(position);
        viewHolder.m_no.setTag(position);
        viewHolder.m_yes.clearFocus();
        viewHolder.m_no.clearFocus();
        //判断是文本框还是单选
        if (listData.get(position).get("checkKind").equals("文本框")) {
            // A "文本框" row hides the radio group and a "单选" row does the reverse. Any other kind
            // keeps the visibility the recycled view last had.
            viewHolder.radioGroup.setVisibility(View.GONE);
            viewHolder.et_number.setVisibility(View.VISIBLE);
        } else if (listData.get(position).get("checkKind").equals("单选")) {
            viewHolder.radioGroup.setVisibility(View.VISIBLE);
            viewHolder.et_number.setVisibility(View.GONE);
        }
        //防止ListView刷新为叠加 ID
        viewHolder.radioGroup.setTag(position);
        //解决 RadioGroup 的刷新叠加问题
        viewHolder.radioGroup.setOnCheckedChangeListener(null);
        //判断哈希表中是否有状态，没有状态就不能勾选，即radioGroup 没选中按钮
        if (state_boolean.get(position) != null) {
            // The change listener was cleared just above, so these check and clearCheck calls
            // restore the saved state without writing back into state_boolean.
            if (state_boolean.get(position).equals("是")) {
                viewHolder.radioGroup.check(R.id.btn_YES);
            } else if (state_boolean.get(position).equals("否")) {
                viewHolder.radioGroup.check(R.id.btn_NO);
            } else {
                // Any other stored value, such as the "" left by a cleared group, shows no choice.
                viewHolder.radioGroup.clearCheck();
            }
        } else {
            viewHolder.radioGroup.clearCheck();
        }
        //RadioGroup 添加 Listener，记录是/否
        viewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The group's tag was set to this bind's position; the comparison stops a write
                // under a position the group no longer shows.
                int favRadioIndex = (Integer) viewHolder.radioGroup.getTag();
                if (position == favRadioIndex) {
                    // The new checked id picks the stored answer. clearCheck reports -1, which
                    // matches neither button, so "" is stored.
                    if (i == viewHolder.m_yes.getId()) {
                        state_boolean.put(position, "是");
                    } else if (i == viewHolder.m_no.getId()) {
                        state_boolean.put(position, "否");
                    } else {
                        state_boolean.put(position, "");
                    }
                }
            }
        });
        //editText添加Listener
        viewHolder.et_number.addTextChangedListener(viewHolder.et_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charInput, int start, int counts, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charInput, int start, int counts, int before) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                //将 EditText 的内容变化记录到哈希表里
                Integer index = (Integer) viewHolder.et_number.getTag();
                // Keyed by the field's current tag, not the captured position, and overwritten
                // with the full text on every change.
                state_EditText.put(index, editable.toString());
            }
        });
        //RadioButton添加Listener
        viewHolder.m_yes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charInput, int start, int counts, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charInput, int start, int counts, int before) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                //将 RadioButton 的文字变化记录到哈希表里
                Integer index = (Integer) viewHolder.m_yes.getTag();
                // Stores the yes button's label text under its tagged position whenever that text
                // changes. On the next bind, only "是" or "否" re-checks a button; any other text
                // clears the group.
                state_boolean.put(index, editable.toString());
            }
        });
        //RadioButton添加Listener
        viewHolder.m_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charInput, int start, int counts, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charInput, int start, int counts, int before) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                //将 RadioButton 的文字变化记录到哈希表里
                Integer index = (Integer) viewHolder.m_no.getTag();
                // Does the same for the no button's label.
                state_boolean.put(index, editable.toString());
            }
        });
        return view;
    }
}
