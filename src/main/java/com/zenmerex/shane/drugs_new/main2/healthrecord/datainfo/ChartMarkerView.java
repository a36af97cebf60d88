package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo;

import android.content.Context;
import android.widget.TextView;

import com.zenmerex.shane.drugs_new.R;

import e.b.a.a.c.h;
import e.b.a.a.d.g_2;
import e.b.a.a.d.j;
import e.b.a.a.f.c_2;
import e.b.a.a.j.k;
import e.b.a.a.k.d_2;

public class ChartMarkerView extends h {

    private TextView contentText;
    private TextView dateText;
    private TextView timeText;
    private k chartHolder;

    public ChartMarkerView(Context context, int layoutResource, k holder) {
        super(context, layoutResource);
        contentText = findViewById(R.id.tvContent);
        dateText = findViewById(R.id.dateContent);
        timeText = findViewById(R.id.timeContent);
        chartHolder = holder;
    }

    // shows the selected entry's value, and for plain entries also its date and time
    @Override
    public void a(j entry, c_2 highlight) {

        if (entry instanceof g_2) {

            g_2 ce = (g_2) entry;

            contentText.setText(String.format("%s",
                    e.b.a.a.k.h.a(ce.i(), 0, true)));
        } else {
            contentText.setText(e.b.a.a.k.h.a(entry.g(), 0, true));

            // The formatted x value must contain at least one space: part 0 goes to the date view
            // and part 1 to the time view.
            String[] dateTime = chartHolder.h_2.q().a(entry.h(), chartHolder.h_2).split(" ");
            dateText.setText(dateTime[0]);
            timeText.setText(dateTime[1]);
        }

        super.a(entry, highlight);
    }

    @Override
    public d_2 getOffset() {
        // Shifts the marker left by half its width (integer division) and up by its full height.
        // For example, a 120×60 marker gets (-60, -60).
        return new d_2(-(getWidth() / 2), -getHeight());
    }
}
