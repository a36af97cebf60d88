/*
 * Inflates one fragment_po_item row and keeps references to its text views and undo button, so
 * PoListAdapter can set their text and visibility on each bind without looking them up again.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.records.po.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmerex.shane.drugs_new.R;

public class PoViewHolder extends RecyclerView.ViewHolder {
    public TextView spo2Value;
    public TextView pulseValue;
    public TextView spo2Unit;
    public TextView pulseUnit;
    public TextView spo2Title;
    public TextView pulseTitle;
    public TextView timeText;
    public Button undoButton;

    public PoViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the row gets the right layout params.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_po_item, parent, false));


        spo2Value = itemView.findViewById(R.id.po_item_spo2);
        pulseValue = itemView.findViewById(R.id.po_item_pul);
        spo2Unit = itemView.findViewById(R.id.po_spo2_unit);
        pulseUnit = itemView.findViewById(R.id.po_pul_unit);
        spo2Title = itemView.findViewById(R.id.po_spo2_title);
        pulseTitle = itemView.findViewById(R.id.po_pul_title);
        timeText = itemView.findViewById(R.id.po_item_time);
        undoButton = itemView.findViewById(R.id.undo_button);
    }
}
