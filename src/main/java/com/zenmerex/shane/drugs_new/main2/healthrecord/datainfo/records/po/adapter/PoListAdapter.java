/*
 * Binds pulse-oximetry readings to PoViewHolder rows, which show either the reading's time, SpO2
 * and pulse, or a red row with only an undo button. The choice depends on whether the reading is
 * in the inherited pendingRemoval list. The undo button cancels the reading's runnable from the
 * inherited pendingRunnables map and handler, then rebinds the row. onItemRemoved passes the
 * reading's time to the fragment's listener.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.records.po.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.oxygen.OxygenReading;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.records.DelayedRemovalAdapter;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.po.PoListFragment;

import java.util.ArrayList;
import java.util.List;

public class PoListAdapter extends DelayedRemovalAdapter<OxygenReading> {
    private PoListFragment.OnPoListFragmentListener listener;

    /**
     * items ends up as the caller's list itself, so changes made by the owner of that list are
     * seen here; pendingRemoval starts empty.
     */
    public PoListAdapter(Context context, PoListFragment.OnPoListFragmentListener listener, List<OxygenReading> readings) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
        this.pendingRemoval = new ArrayList<>();
        this.items = readings;
    }

    /**
     * Only the reading's time string is passed on, so the listener must identify the stored record
     * from that value.
     */
    @Override
    public void onItemRemoved(OxygenReading reading) {
        listener.onPoDeleteRequested(reading.getTime());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PoViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only creates PoViewHolder.
        PoViewHolder poHolder = (PoViewHolder) holder;


        final OxygenReading reading = items.get(position);
        // Both branches set the visibility of every view, because holders are reused; a holder
        // last bound in undo mode would otherwise keep its fields hidden.
        if (pendingRemoval.contains(reading)) {
            //显示正在被移除的项
            poHolder.itemView.setBackgroundColor(Color.RED);
            poHolder.timeText.setVisibility(View.GONE);
            poHolder.spo2Value.setVisibility(View.GONE);
            poHolder.pulseValue.setVisibility(View.GONE);
            poHolder.spo2Title.setVisibility(View.GONE);
            poHolder.pulseTitle.setVisibility(View.GONE);
            poHolder.spo2Unit.setVisibility(View.GONE);
            poHolder.pulseUnit.setVisibility(View.GONE);
            //显示撤销按钮，点击后取消移除
            poHolder.undoButton.setVisibility(View.VISIBLE);
            // The runnable is removed from the map and the handler before the reading leaves
            // pendingRemoval, so the delayed removal no longer fires; notifyItemChanged then
            // rebinds the row into the normal branch at its current index.
            poHolder.undoButton.setOnClickListener(v -> {
                Runnable pendingRemovalRunnable = pendingRunnables.get(reading);
                pendingRunnables.remove(reading);
                if (pendingRemovalRunnable != null) handler.removeCallbacks(pendingRemovalRunnable);
                pendingRemoval.remove(reading);
                int index = items.indexOf(reading);
                notifyItemChanged(index);
            });
        } else {
            //正常显示该项
            poHolder.itemView.setBackgroundColor(Color.WHITE);
            poHolder.timeText.setVisibility(View.VISIBLE);
            poHolder.spo2Value.setVisibility(View.VISIBLE);
            poHolder.pulseValue.setVisibility(View.VISIBLE);
            poHolder.spo2Title.setVisibility(View.VISIBLE);
            poHolder.pulseTitle.setVisibility(View.VISIBLE);
            poHolder.spo2Unit.setVisibility(View.VISIBLE);
            poHolder.pulseUnit.setVisibility(View.VISIBLE);
            poHolder.timeText.setText(reading.getTime());
            // Both numbers are formatted with the same R.string.stringf format string.
            poHolder.spo2Value.setText(String.format(context.getString(R.string.stringf),reading.getSpo2()));
            poHolder.pulseValue.setText(String.format(context.getString(R.string.stringf),reading.getPul()));
            poHolder.undoButton.setVisibility(View.GONE);
            // Clears the listener so a reused holder keeps no undo action for an earlier reading.
            poHolder.undoButton.setOnClickListener(null);

        }

    }

}
