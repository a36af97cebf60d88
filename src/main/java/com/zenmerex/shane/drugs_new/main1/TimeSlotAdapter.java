/*
 * Lists time-slot strings, one text row per string. Rows at positions 0, 4, 8 and 12 are centred
 * and tinted as group headers. Each position's view is inflated once and kept in viewCache.
 */
package com.zenmerex.shane.drugs_new.main1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmerex.shane.drugs_new.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TimeSlotAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<String> items;
    /**
     * Shared field that getView reassigns on each call, so it refers only to the row being bound.
     */
    private AutoTimeHolder holder;
    private final HashMap<Integer, View> viewCache = new HashMap<>();

    public TimeSlotAdapter(Context c, ArrayList<String> i) {
        inflater = LayoutInflater.from(c);
        items = i;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The convertView passed in is ignored; rows are cached by position instead.
        if (viewCache.get(position) == null) {
            convertView = inflater.inflate(R.layout.listview_set_autotime, null);
            holder = new AutoTimeHolder(convertView.findViewById(R.id.autoTimeText));
            viewCache.put(position, convertView);
            convertView.setTag(holder);
        } else {
            convertView = viewCache.get(position);
            holder = (AutoTimeHolder) convertView.getTag();
        }

        // highlight and center the header rows of each group
        if (position == 0 || position == 4 || position == 8 || position == 12) {
            holder.timeText.setBackgroundColor(Color.rgb(255, 218, 185));
            holder.timeText.setGravity(Gravity.CENTER);
        }

        holder.timeText.setText(items.get(position));
        return convertView;
    }

    private class AutoTimeHolder {
        TextView timeText;

        AutoTimeHolder(TextView t) {
            timeText = t;
        }
    }
}
