/*
 * Binds SmsInfo records to rows showing the number, the time and the content, each with a checkbox
 * for selecting messages. Selection is not stored in the adapter. It lives in the static map
 * MySmsActivity.mapSms, keyed by list position: getView reads a position's entry to set the
 * checkbox, and a click flips that entry. The map must therefore hold a Boolean for every position
 * the list can show, and it must be rebuilt whenever notifyDataSetChanged(List) changes the list's
 * length or order. Otherwise the keys no longer match the rows.
 */
package com.example.policesystem.myadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.policesystem.MySmsActivity;
import com.example.policesystem.R;
import com.example.policesystem.model.SmsInfo;
import com.example.policesystem.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 比较通用的BaseAdapter
 */
public class MySmsListAdapter extends BaseAdapter {
    private List<SmsInfo> SmsInfos = new ArrayList<>();
    private Context context;

    public MySmsListAdapter(Context context, List<SmsInfo> SmsInfos) {
        this.context = context;
        this.SmsInfos = SmsInfos;
    }

    @Override
    public int getCount() {
        return SmsInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return SmsInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field below is set on each call and none keeps text from an
        // earlier record.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_smslist, parent,
                    false);
        }

        SmsInfo smsInfo = SmsInfos.get(position);
        TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);
        // An empty or null number is written as "" rather than skipped, so a recycled row does not
        // keep the previous message's number.
        if (!TextUtils.isEmpty(smsInfo.getTel())) {
            tv_number.setText(smsInfo.getTel());
        } else {
            tv_number.setText("");
        }
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        tv_time.setText(smsInfo.getDate());

        TextView tv_sms_content = ViewHolder.get(convertView, R.id.tv_sms_content);
        // The content field shows getLv() after the fixed label prefix.
        tv_sms_content.setText("短信内容:" + smsInfo.getLv());

        CheckBox checkbox_my_sms = ViewHolder.get(convertView, R.id.checkbox_my_sms);
        // Visibility is forced on each bind, so the checkbox shows even if the layout hides it by
        // default.
        checkbox_my_sms.setVisibility(View.VISIBLE);
        // The map value is unboxed to boolean, so a position with no entry in mapSms cannot be
        // bound.
        checkbox_my_sms.setChecked(MySmsActivity.mapSms.get(position));
        // A fresh listener is attached on every bind, so a recycled checkbox writes to the
        // position it now shows and not to the one it was first created for.
        checkbox_my_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag. The checkbox toggles its own visual state when clicked,
                // so the map and the box stay in step without a redraw.
                if (MySmsActivity.mapSms.get(position)) {
                    MySmsActivity.mapSms.put(position, false);
                } else {
                    MySmsActivity.mapSms.put(position, true);
                }
            }
        });

        return convertView;
    }

    /**
     * Replaces the backing list and triggers a rebind. mapSms must already have entries for the
     * new positions.
     */
    public void notifyDataSetChanged(List<SmsInfo> SmsInfos) {
        this.SmsInfos = SmsInfos;
        super.notifyDataSetChanged();
    }

    
}
