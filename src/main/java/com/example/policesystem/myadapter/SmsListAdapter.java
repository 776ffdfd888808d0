/*
 * Binds SmsInfo records to read-only rows showing the sender number, the time and the content,
 * using the same R.layout.fragment_smslist layout as the selectable list but without touching its
 * checkbox. The list reference comes from the constructor and can be replaced through
 * notifyDataSetChanged(List), which then redraws the rows.
 */
package com.example.policesystem.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.policesystem.R;
import com.example.policesystem.model.SmsInfo;
import com.example.policesystem.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 比较通用的BaseAdapter
 */
public class SmsListAdapter extends BaseAdapter {
    private List<SmsInfo> SmsInfos = new ArrayList<>();
    private Context context;

    public SmsListAdapter(Context context, List<SmsInfo> SmsInfos) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the first use of a row inflates the layout, and later calls rebind the recycled
        // view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_smslist, parent,
                    false);
        }

        SmsInfo smsInfo = SmsInfos.get(position);
        TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);
        // The number is set directly with no empty check, unlike MySmsListAdapter, so whatever
        // getTel() returns is shown.
        tv_number.setText(smsInfo.getTel());
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        tv_time.setText(smsInfo.getDate());

        TextView tv_sms_content = ViewHolder.get(convertView, R.id.tv_sms_content);
        // Content is shown as the fixed label followed by getLv().
        tv_sms_content.setText("短信内容:" + smsInfo.getLv());

        return convertView;
    }

    /**
     * Swaps the backing list, then asks the widget to rebind from it.
     */
    public void notifyDataSetChanged(List<SmsInfo> SmsInfos) {
        this.SmsInfos = SmsInfos;
        super.notifyDataSetChanged();
    }
    
}
