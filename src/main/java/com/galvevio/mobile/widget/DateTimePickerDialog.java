package com.galvevio.mobile.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.galvevio.mobile.R;

import java.util.Calendar;

/**
 * A dialog with a date picker and a time picker; confirming hands the chosen moment, in epoch
 * milliseconds, to the listener.
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	private final DatePicker mDatePicker;
	private final TimePicker mTimePicker;
	private OnDateTimeSetListener mListener;

	public DateTimePickerDialog(Context context, long date) {
		super(context);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		mDatePicker = new DatePicker(context);
		mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		mTimePicker = new TimePicker(context);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mDatePicker);
		layout.addView(mTimePicker);
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), this);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mListener != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
					mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
			mListener.OnDateTimeSet(this, calendar.getTimeInMillis());
		}
	}
}
