/*
 * Forwards its stored arguments and the clicked view to ShowInfoActivity.showStartDateTimePicker;
 * it differs from EndTimeClickListener only in the method it calls.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.home;

import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Opens the start date and time pickers of the date-search dialog for the given field, starting
 * from the values read when the dialog was built.
 */
class StartTimeClickListener implements View.OnClickListener {
    final ShowInfoActivity activity;
    final Calendar calendar;
    final EditText field;
    /**
     * These are fixed at construction, so each click reopens the pickers from the same values even
     * after the field has changed.
     */
    final int hour, minute, year, month, day;

    StartTimeClickListener(ShowInfoActivity activity, Calendar calendar, EditText field, int hour, int minute, int year, int month, int day) {
        this.activity = activity;
        this.calendar = calendar;
        this.field = field;
        this.hour = hour;
        this.minute = minute;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onClick(View view) {
        activity.showStartDateTimePicker(calendar, field, hour, minute, year, month, day, view);
    }
}
