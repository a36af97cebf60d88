/*
 * Inflates one glucose row without attaching it to the parent, since RecyclerView adds it itself.
 * It caches the row's time, concentration and undo views in public fields for GlsAdapter to fill
 * on each bind.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.gls.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmerex.shane.drugs_new.R;

public class GlsViewHolder extends RecyclerView.ViewHolder {

    public TextView concentrationTitle, concentration, concentrationUnit,
            itemTime;
    public Button undoButton;

    public GlsViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.fragment_gls_item, parent, false));
        concentrationTitle = itemView.findViewById(R.id.gls_concentration_title);
        concentration = itemView.findViewById(R.id.gls_concentration);
        concentrationUnit = itemView.findViewById(R.id.gls_concentration_unit);
        itemTime = itemView.findViewById(R.id.gls_item_time);
        undoButton = itemView.findViewById(R.id.undo_button);
    }
}
