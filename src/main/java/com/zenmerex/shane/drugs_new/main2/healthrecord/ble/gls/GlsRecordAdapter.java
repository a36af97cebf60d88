/*
 * Lists GlsRecord entries in a RecyclerView, one row each, showing a scaled concentration and the
 * timestamp. setRecords swaps in an outside array, such as the one from GLSService.getRecords, by
 * reference and redraws every row. addRecord appends with the next index as key. getRecords
 * returns whichever array is current.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble.gls;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmerex.shane.drugs_new.R;

public class GlsRecordAdapter extends RecyclerView.Adapter {
    private Context context;
    private SparseArray<GlsRecord> records = new SparseArray<>();

    public GlsRecordAdapter(Context context) {
        this.context = context;
    }

    private void clearRecords() {
        records.clear();
    }

    /**
     * Keeps the caller's array itself, so later changes made through it show after the next notify
     * call.
     */
    public void setRecords(SparseArray<GlsRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * Appends the record after those already listed. After setRecords, it goes into the caller's
     * array.
     */
    public void addRecord(GlsRecord record) {
        records.put(records.size(), record);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GlsRecordViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recordViewHolder, int i) {
        GlsRecordViewHolder viewHolder = (GlsRecordViewHolder) recordViewHolder;
        // valueAt treats position as an index in key order, not as a key; with keys 0..n-1 the two
        // agree.
        GlsRecord record = records.valueAt(i);
        // Unit type 0 is multiplied by 100000 and type 1 by 1000; e.g. 0.0012 shows as 120 for
        // type 0 and 1.2 for type 1.
        if (record.unitType == 0) {
            float data = record.concentration * 100000;
            viewHolder.concentrationView.setText(context.getString(R.string.gls_value, data));
        } else {
            float data = record.concentration * 1000;
            viewHolder.concentrationView.setText(context.getString(R.string.gls_value, data));
        }
        // The Calendar object itself is passed as the format argument of bpm_timestamp.
        viewHolder.timeView.setText(context.getString(R.string.bpm_timestamp, record.timestamp));
    }
    public SparseArray<GlsRecord> getRecords(){return records;}
}
