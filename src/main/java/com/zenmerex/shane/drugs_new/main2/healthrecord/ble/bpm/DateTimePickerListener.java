/*
 * Every click passes a fixed set of picker arguments for one time field, plus the clicked view, to
 * BPMActivity.showDateTimePicker, which does all the picker work.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble.bpm;

import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Click listener for the manual entry time field: opens the activity's date and time pickers
 * with the values it was built with.
 */
public class DateTimePickerListener implements View.OnClickListener {
    private final BPMActivity activity;
    private final Calendar calendar;
    private final EditText datetime;
    /**
     * These start values are copied when the listener is built and are final, so every click
     * starts the pickers from the same hour, minute and date.
     */
    private final int hour;
    private final int minute;
    private final int year;
    private final int month;
    private final int day;

    /**
     * The Calendar and EditText are held by reference and handed on unchanged, so the activity
     * works on the caller's own objects.
     */
    public DateTimePickerListener(BPMActivity activity, Calendar calendar, EditText datetime,
                                  int hour, int minute, int year, int month, int day) {
        this.activity = activity;
        this.calendar = calendar;
        this.datetime = datetime;
        this.hour = hour;
        this.minute = minute;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onClick(View v) {
        activity.showDateTimePicker(calendar, datetime, hour, minute, year, month, day, v);
    }
}
