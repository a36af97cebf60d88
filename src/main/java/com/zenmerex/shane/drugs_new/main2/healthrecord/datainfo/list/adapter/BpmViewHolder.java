/*
 * Looks up every text view and the undo button of one blood-pressure row once, so the adapter can
 * set text and visibility without searching the layout on each bind.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.list.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmerex.shane.drugs_new.R;

public class BpmViewHolder extends RecyclerView.ViewHolder {
    public TextView sysTitleView;
    public TextView sysView;
    public TextView sysUnitView;
    public TextView diaTitleView;
    public TextView diaView;
    public TextView diaUnitView;
    public TextView pulTitleView;
    public TextView pulView;
    public TextView pulUnitView;
    public TextView timeView;
    public Button undoButton;

    public BpmViewHolder(ViewGroup parent) {
        // Inflates against parent without attaching it; RecyclerView adds the row view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_bpm_item, parent, false));
        sysTitleView = itemView.findViewById(R.id.bpm_item_sys_title);
        sysView = itemView.findViewById(R.id.bpm_item_sys);
        sysUnitView = itemView.findViewById(R.id.bpm_item_systolic_unit);
        diaTitleView = itemView.findViewById(R.id.bpm_item_dia_title);
        diaView = itemView.findViewById(R.id.bpm_item_dia);
        diaUnitView = itemView.findViewById(R.id.bpm_item_diastolic_unit);
        pulTitleView = itemView.findViewById(R.id.bpm_item_pul_title);
        pulView = itemView.findViewById(R.id.bpm_item_pul);
        pulUnitView = itemView.findViewById(R.id.bpm_item_pul_unit);
        timeView = itemView.findViewById(R.id.bpm_item_time);
        undoButton = itemView.findViewById(R.id.undo_button);
    }
}
