/*
 * Callback contract through which a calendar view reports the current week, a two-week span, date
 * changes and displayed-month changes.
 */
package com.galvevio.mobile.calendView;

import java.util.ArrayList;

public interface onMFCalendarViewListener {

	public void onCurrentWeek(String currentWeek);

	public void onTwoWeek(ArrayList<String> twoWeek);

	public void onDateChanged(String date);

	public void onDisplayedMonthChanged(int changedYear, int changedMonth,
			String dateString);

}
