/*
 * Holds one row for GlsRecordAdapter: it inflates activity_feature_gls_item and keeps its time and
 * concentration TextViews.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble.gls;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmerex.shane.drugs_new.R;

public class GlsRecordViewHolder extends RecyclerView.ViewHolder {
    public TextView timeView;
    public TextView concentrationView;

    public GlsRecordViewHolder(ViewGroup v) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so its layout params apply.
        super(LayoutInflater.from(v.getContext()).inflate(R.layout.activity_feature_gls_item, v, false));
        timeView = itemView.findViewById(R.id.gls_time);
        concentrationView = itemView.findViewById(R.id.gls_concentration);
    }
}
