/*
 * Binds glucose readings to GlsViewHolder rows on top of DelayedRemovalAdapter, using its
 * inherited items, pendingRemoval, pendingRunnables and handler. A row pending removal shows only
 * a red background and an undo button. Pressing undo cancels the queued removal and rebinds the
 * row. When a removal goes through, onItemRemoved passes the reading's time to the listener.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.gls.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.glucose.GlucoseReading;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.records.DelayedRemovalAdapter;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.chart.GlsListFragment;

import java.util.ArrayList;
import java.util.List;

public class GlsAdapter extends DelayedRemovalAdapter<GlucoseReading> {

    private GlsListFragment.GlsListListener listener;

    /**
     * Keeps the caller's items list by reference and starts with no rows pending removal.
     */
    public GlsAdapter(Context context, GlsListFragment.GlsListListener listener,
                      List<GlucoseReading> items) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
        pendingRemoval = new ArrayList<>();
        this.items = items;
    }

    @Override
    public void onItemRemoved(GlucoseReading item) {

        // Identifies the removed reading to the listener by its time string.
        listener.onGlsDeleteRequested(item.getTime());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GlsViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        GlsViewHolder viewHolder = (GlsViewHolder) holder;
        final GlucoseReading item = items.get(position);

        if (pendingRemoval.contains(item)) {
            // show the undo button only
            viewHolder.itemView.setBackgroundColor(Color.RED);
            viewHolder.itemTime.setVisibility(View.GONE);
            viewHolder.concentrationTitle.setVisibility(View.GONE);
            viewHolder.concentration.setVisibility(View.GONE);
            viewHolder.concentrationUnit.setVisibility(View.GONE);
            viewHolder.undoButton.setVisibility(View.VISIBLE);
            // Cancels the posted removal runnable if one is still queued, then clears the pending
            // mark. It rebinds the row at its current index, looked up with indexOf because
            // earlier removals can shift positions.
            viewHolder.undoButton.setOnClickListener(view -> {
                Runnable pendingRemovalRunnable = pendingRunnables.get(item);
                pendingRunnables.remove(item);
                if (pendingRemovalRunnable != null) {
                    handler.removeCallbacks(pendingRemovalRunnable);
                }
                pendingRemoval.remove(item);
                notifyItemChanged(items.indexOf(item)); // restore
            });
        } else {
            // show the normal content
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
            viewHolder.itemTime.setVisibility(View.VISIBLE);
            viewHolder.concentrationTitle.setVisibility(View.VISIBLE);
            viewHolder.concentration.setVisibility(View.VISIBLE);
            viewHolder.concentrationUnit.setVisibility(View.VISIBLE);
            viewHolder.itemTime.setText(item.getTime());
            // Unit 0 scales bg by 100000 and any other unit by 1000 before formatting with
            // gls_value; bg 0.0012 with unit 1 becomes 1.2.
            if (item.getUnit() == 0) {
                viewHolder.concentration.setText(context.getString(R.string.gls_value,
                        item.getBg() * 100000.0f));
            } else {
                viewHolder.concentration.setText(context.getString(R.string.gls_value,
                        item.getBg() * 1000.0f));
            }
            // Rows are recycled, so this branch resets every view's visibility and drops any undo
            // listener left over from a pending binding.
            viewHolder.undoButton.setVisibility(View.GONE);
            viewHolder.undoButton.setOnClickListener(null);
        }
    }

}
