/*
 * A date picker dialog that hands its listener and starting date to DatePickerDialog and overrides
 * onStop with an empty body, so the parent's onStop is skipped.
 */
package com.zenmerex.shane.drugs_new.main1.alarm;

import android.app.DatePickerDialog;
import android.content.Context;

class AlarmDatePickerTwo extends DatePickerDialog {
	
	AlarmDatePickerTwo(AlarmActivity ctContext, Context context, OnDateSetListener listener, int year, int month, int date){
		super(context, listener, year, month, date);		
	}
	
	@Override
	protected void onStop() { 
	    //不呼叫 super.onStop()
	} 
}
