/*
 * Fills a chart marker popup with the value of the highlighted point and places it centred above
 * that point. The constructor looks up three text views in the given layout. refreshContent writes
 * into those views each time the chart highlights an entry, then lets the base class re-measure
 * the popup. getOffset moves the popup so that its bottom centre sits on the point.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo;

import android.content.Context;
import android.widget.TextView;

import com.zenmerex.shane.drugs_new.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public class ChartMarkerView extends MarkerView {

    private TextView contentText;
    private TextView dateText;
    private TextView timeText;
    private XAxisRenderer xAxisRenderer;

    public ChartMarkerView(Context context, int layoutResource, XAxisRenderer xAxisRenderer) {
        super(context, layoutResource);
        contentText = findViewById(R.id.tvContent);
        dateText = findViewById(R.id.dateContent);
        timeText = findViewById(R.id.timeContent);
        this.xAxisRenderer = xAxisRenderer;
    }

    // shows the selected entry's value, and for plain entries also its date and time
    @Override
    public void refreshContent(Entry entry, Highlight highlight) {

        // Candle entries show only their high value. Other entries show their y value, plus the
        // x-axis formatter's label for this x, split on spaces: the first part goes to the date
        // view and the second to the time view. Values are formatted with no decimal digits.
        if (entry instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) entry;

            contentText.setText(String.format("%s",
                    Utils.formatNumber(ce.getHigh(), 0, true)));
        } else {
            contentText.setText(Utils.formatNumber(entry.getY(), 0, true));

            String[] dateTime = getChartView().getXAxis().getValueFormatter()
                    .getFormattedValue(entry.getX(), getChartView().getXAxis()).split(" ");
            dateText.setText(dateTime[0]);
            timeText.setText(dateTime[1]);
        }

        // The base MarkerView measures and lays out the view here, so it runs after the texts
        // change and the popup sizes to the new content.
        super.refreshContent(entry, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // The offset is minus half the width and minus the full height. For example, a 200×80
        // popup is drawn 100 px to the left of the point and 80 px above it.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
