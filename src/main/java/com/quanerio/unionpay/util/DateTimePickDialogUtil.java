package com.quanerio.unionpay.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date dialog that starts at the given yyyy-MM-dd date (today when it is not one) and writes
 * the chosen date, as yyyy-MM-dd, into a TextView.
 */
public class DateTimePickDialogUtil {
	private final Activity activity;
	private final Calendar calendar = Calendar.getInstance();

	public DateTimePickDialogUtil(Activity activity, String initDate) {
		this.activity = activity;
		try {
			if (initDate != null) {
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(initDate));
			}
		} catch (ParseException e) {
			// not a date yet: start at today
		}
	}

	public DatePickerDialog dateTimePickDialog(final TextView target) {
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				target.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
		return dialog;
	}
}
