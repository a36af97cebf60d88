/*
 * Date picker dialog that passes its context, date-set listener and starting year, month and day
 * straight to DatePickerDialog, and changes nothing but its stop behaviour.
 */
package com.zenmerex.shane.drugs_new.main1.home;

import android.app.DatePickerDialog;
import android.content.Context;

class StoplessDatePickerDialog extends DatePickerDialog {
    StoplessDatePickerDialog(MainActivity activity, Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    // Skips the superclass onStop
    @Override
    protected void onStop() {

    }
}
