/*
 * Binds blood-pressure readings to rows that are shown either normally or, while pending removal,
 * as a red row with only an undo button. It relies on the items, pendingRemoval, pendingRunnables,
 * handler and context fields of DelayedRemovalAdapter. Undo cancels that row's scheduled runnable,
 * takes the row out of pendingRemoval and rebinds it. onItemRemoved forwards the reading's time to
 * the fragment listener.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.list.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.bp.BpReading;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.records.DelayedRemovalAdapter;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.list.BpmListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds BpReading rows; pendingRemoval, pendingRunnables and handler come from
 * DelayedRemovalAdapter.
 */
public class BpmListAdapter
        extends DelayedRemovalAdapter<BpReading>
{
    /**
     * The host that performs the actual deletion, passed in from BpmListFragment.
     */
    private BpmListFragment.OnBpmListFragmentListener listener;

    @Override
    public void onItemRemoved(BpReading record) {
        // The reading's time string identifies the record to delete.
        listener.onBpmDeleteRequested(record.getTime());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder inflates its own row layout.
        return new BpmViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BpmViewHolder bpmVH = (BpmViewHolder) holder;
        final BpReading bpmItem = items.get(position);

        // Pending rows turn red, hide every text view and show only the undo button.
        if (pendingRemoval.contains(bpmItem)) {
            bpmVH.itemView.setBackgroundColor(Color.RED);

            bpmVH.timeView.setVisibility(View.GONE);
            bpmVH.sysView.setVisibility(View.GONE);
            bpmVH.diaView.setVisibility(View.GONE);
            bpmVH.pulView.setVisibility(View.GONE);
            bpmVH.sysUnitView.setVisibility(View.GONE);
            bpmVH.diaUnitView.setVisibility(View.GONE);
            bpmVH.pulUnitView.setVisibility(View.GONE);
            bpmVH.sysTitleView.setVisibility(View.GONE);
            bpmVH.diaTitleView.setVisibility(View.GONE);
            bpmVH.pulTitleView.setVisibility(View.GONE);

            bpmVH.undoButton.setVisibility(View.VISIBLE);
            // Undo cancels the scheduled removal: it takes the runnable out of the map, removes it
            // from the handler if one was found, drops the item from pendingRemoval and then
            // rebinds the row.
            bpmVH.undoButton.setOnClickListener(view -> {
                Runnable pendingRemovalRunnable = pendingRunnables.get(bpmItem);
                pendingRunnables.remove(bpmItem);

                if (pendingRemovalRunnable != null)
                    handler.removeCallbacks(pendingRemovalRunnable);

                pendingRemoval.remove(bpmItem);

                // this will rebind the row in "normal" state
                notifyItemChanged(items.indexOf(bpmItem));
            });

        } else {
            bpmVH.itemView.setBackgroundColor(Color.WHITE);

            bpmVH.timeView.setVisibility(View.VISIBLE);
            bpmVH.sysView.setVisibility(View.VISIBLE);
            bpmVH.diaView.setVisibility(View.VISIBLE);
            bpmVH.pulView.setVisibility(View.VISIBLE);
            bpmVH.sysUnitView.setVisibility(View.VISIBLE);
            bpmVH.diaUnitView.setVisibility(View.VISIBLE);
            bpmVH.pulUnitView.setVisibility(View.VISIBLE);
            bpmVH.sysTitleView.setVisibility(View.VISIBLE);
            bpmVH.diaTitleView.setVisibility(View.VISIBLE);
            bpmVH.pulTitleView.setVisibility(View.VISIBLE);

            bpmVH.timeView.setText(bpmItem.getTime());
            // The three numbers are formatted with the stringf resource pattern.
            bpmVH.sysView.setText(String.format(context.getString(R.string.stringf), bpmItem.getSys()));
            bpmVH.diaView.setText(String.format(context.getString(R.string.stringf), bpmItem.getDia()));
            bpmVH.pulView.setText(String.format(context.getString(R.string.stringf), bpmItem.getBpm()));
            // Unit 0 shows mmHg, any other value shows kPa; the pulse unit text is not set here.
            bpmVH.sysUnitView.setText(bpmItem.getUnit() == 0 ?
                    R.string.bpm_unit_mmhg : R.string.bpm_unit_kpa);
            bpmVH.diaUnitView.setText(bpmItem.getUnit() == 0 ?
                    R.string.bpm_unit_mmhg : R.string.bpm_unit_kpa);
            // The undo button is hidden and its click listener cleared, so a recycled view does
            // not keep a handler for another item.
            bpmVH.undoButton.setVisibility(View.GONE);
            bpmVH.undoButton.setOnClickListener(null);
        }
    }

    public BpmListAdapter(Context context, BpmListFragment.OnBpmListFragmentListener listener, List<BpReading> records) {
        this.context = context;
        this.listener = listener;
        // items ends up as the records list passed in, so the adapter works on the caller's list
        // itself.
        this.items = new ArrayList<>();
        this.pendingRemoval = new ArrayList<>();
        this.items = records;
    }
}
