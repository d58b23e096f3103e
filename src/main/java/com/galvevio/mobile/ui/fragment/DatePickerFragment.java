/*
 * A date-picker dialog fragment that writes the chosen date into a TextView as year-month-day with
 * zero-padded parts. setEdit must be called before the dialog is shown: it stores the target view
 * and sets the start date from the given string, or from today when the string is empty. onDateSet
 * compares the pick with the year, month and day from DateFormatUtil. It shows a toast and leaves
 * the field unchanged for a future date.
 */
package com.galvevio.mobile.ui.fragment;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.util.DateFormatUtil;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements OnDateSetListener {
	TextView edit;
	/**
	 * month holds the zero-based value DatePickerDialog expects, while _month holds the one-based,
	 * padded text written out.
	 */
	int _year;
	int month;
	int day;

	String _month;
	String _day;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created by the system (the phone turned), the picker has no field to fill, so it closes.
		if (edit == null) {
			dismiss();
		}
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the date set in setEdit as the default values for the picker
        return new DatePickerDialog(getActivity(), this, _year, month, day);
    }

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		_year = year;
		_month=pad(monthOfYear + 1);
		_day=pad(dayOfMonth);
		// The checks go from year to month to day: a later year is rejected at once, and an equal
		// year falls through to the month and then the day. Any earlier date writes the text.
		if (year > Integer.parseInt(DateFormatUtil.getYear())) {
			Toast.makeText(getActivity(), "不能选择未来日期", Toast.LENGTH_SHORT)
					.show();
		} else if (year == Integer.parseInt(DateFormatUtil.getYear())) {
			if (monthOfYear + 1 > Integer.parseInt(DateFormatUtil.getMonth())) {
				Toast.makeText(getActivity(), "不能选择未来日期",
						Toast.LENGTH_SHORT).show();
			} else if (monthOfYear + 1 == Integer.parseInt(DateFormatUtil
					.getMonth())) {
				if (dayOfMonth > Integer.parseInt(DateFormatUtil.getDay())) {
					Toast.makeText(getActivity(), "不能选择未来日期",
							Toast.LENGTH_SHORT).show();
				} else {
					edit.setText(	_year
							+ "-" + _month + "-"
							+ _day);
				}
			} else {
				edit.setText(_year + "-" + _month
						+ "-" + _day);
			}
		} else {
			edit.setText(_year + "-" + _month + "-"
					+ _day);
		}

	}
    /**
     * A string longer than 11 characters is cut to its first 10, the yyyy-MM-dd part. Its month is
     * stored zero-based, so "-03-" gives 2.
     */
    public void  setEdit(TextView et,String date)
    {
    	this.edit=et;
    	if(date!=null&&!date.equals("")){
    		if(date.length()>11){
    			date=date.substring(0, 10);
    		}
    		String dates[]=date.split("-");
    		_year=Integer.parseInt(dates[0]);
    		month=Integer.parseInt(dates[1])-1;
    		day=Integer.parseInt(dates[2]);
    	}else{
    		Calendar c = Calendar.getInstance();
        	 _year = c.get(Calendar.YEAR);
        	month = c.get(Calendar.MONTH);
        	day = c.get(Calendar.DAY_OF_MONTH);
    	}
    }
    /**
     * Adds a leading zero below 10: 3 becomes "03", 12 stays "12".
     */
    private static String pad(int c) {
		if (c >= 10)
		   return String.valueOf(c);
		else
		   return "0" + String.valueOf(c);
	}
}
