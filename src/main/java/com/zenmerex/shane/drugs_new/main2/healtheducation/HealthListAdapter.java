/*
 * Turns two parallel string lists into list rows, matched by position: titles gives each row's
 * text and colors gives its text color. getView inflates the row layout only when no recycled view
 * is passed in, then fills its title and number fields. Row 0 is drawn without a number, while
 * every later row is numbered by its position.
 */
package com.zenmerex.shane.drugs_new.main2.healtheducation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmerex.shane.drugs_new.R;

import java.util.ArrayList;

/**
 * 此物件為 自建的健保小常識之客製化(自訂)列表
 */
public class HealthListAdapter extends BaseAdapter {

    private final ArrayList<String> titles, colors;
    private final Context context;

    /**
     * colors must hold at least as many entries as titles, since getView reads both lists at the
     * same position.
     */
    public HealthListAdapter(Context context,ArrayList<String> title,ArrayList<String> color){
        this.context = context;
        this.titles = title;
        this.colors = color;
    }

    //################################################################

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as a Long, not the title string.
        return this.getItemId(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        //布置 listview item layout
        //待重用的View
        if(view == null){
            //虛擬化 listview_health.xml 關聯此view
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // Inflating with a null parent skips the parent's layout parameters; a recycled
                // view skips this step entirely.
                view = inflater.inflate(R.layout.listview_health, null);
            }
        }
        TextView title = (view != null ? view.findViewById(R.id.title) : null),
                number = (view != null ? view.findViewById(R.id.number) : null);

        if(title != null){
            title.setText(this.titles.get(position));
            // Color.parseColor throws IllegalArgumentException for a color string it does not
            // recognise.
            title.setTextColor(Color.parseColor(colors.get(position)));
            // Example: position 3 shows "3." beside its title, while position 0 leaves the number
            // blank, so numbering starts at 1 on the second row.
            if(position > 0) {
                number.setText("" + position + ".");
                title.setTextColor(Color.parseColor(colors.get(position)));
            } else {
                number.setText("");
            }
        }

        return view;
    }
}
