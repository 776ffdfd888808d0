/*
 * Adapts a list of SmsInfo records for a list widget by reporting the list's size and its entries
 * by position. Each row is the R.layout.fragment view, inflated once and then reused as it is,
 * with no record data bound to it.
 */
package com.example.policesystem.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.policesystem.R;
import com.example.policesystem.model.SmsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 比较通用的BaseAdapter
 */
public class MyBaseAdapter extends BaseAdapter {
    /**
     * Starts as an empty list but is replaced by whatever list the constructor or
     * notifyDataSetChanged(List) receives.
     */
    private List<SmsInfo> SmsInfos = new ArrayList<>();
    private Context context;

    public MyBaseAdapter(Context context, List<SmsInfo> SmsInfos) {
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
        // The row id is the position itself, so ids shift when the list is reordered or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is returned untouched, so the inflate runs only for rows the
            // widget has no spare view for.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment, parent,
                    false);
        }

        return convertView;
    }

    /**
     * Swaps in the new list before notifying observers, so the widget re-reads getCount and
     * getItem from the new data.
     */
    public void notifyDataSetChanged(List<SmsInfo> SmsInfos) {
        this.SmsInfos = SmsInfos;
        super.notifyDataSetChanged();
    }


}
