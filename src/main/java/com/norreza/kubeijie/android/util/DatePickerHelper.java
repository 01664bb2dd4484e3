/*
 * Shows a date picker dialog preset to today as soon as it is constructed. The chosen date goes to
 * the callback as zero-padded year, month and day strings.
 */
package com.norreza.kubeijie.android.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerHelper {
	
	private DateSetCallback callback;
	
	private Calendar calendar;
	
	private String year;
	private String month;
	private String day;
	
	public DatePickerHelper(Context ctx, DateSetCallback callback) {
		// Used only to read today's year, month and day for the dialog's starting value.
		this.calendar = Calendar.getInstance(Locale.CHINA);
		this.callback = callback;
		new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener(){

			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// With no callback the selection is ignored and the fields stay null.
				if (DatePickerHelper.this.callback != null) {
					DatePickerHelper.this.year = String.valueOf(year);
					// DatePicker months are zero-based, so 1 is added before padding. March 5
					// arrives as month 2, day 5 and is delivered as "03" and "05".
					if (monthOfYear + 1 < 10) {
						DatePickerHelper.this.month = "0" + (monthOfYear + 1);
					} else {
						DatePickerHelper.this.month = String.valueOf(monthOfYear + 1);
					}
					if (dayOfMonth < 10) {
						DatePickerHelper.this.day = "0" + dayOfMonth;
					} else {
						DatePickerHelper.this.day = String.valueOf(dayOfMonth);
					}
					DatePickerHelper.this.callback.onDateSelected(DatePickerHelper.this.year, month, day);
				}
			}}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
			calendar.get(Calendar.DATE)).show();
	}
	
	public interface DateSetCallback {
		public void onDateSelected(String year, String month, String day);
	}
}
