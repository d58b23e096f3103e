package com.galvevio.mobile.calendView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevio.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * The month grid of the calendar views: six weeks of seven days, Sunday first, holding the days
 * of the shown month with the last days of the month before and the first of the month after.
 * Each cell shows its day, a dot for an event day (done or not) and the selected day's highlight.
 */
public class CalendarAdapter extends BaseAdapter {

	/** One "yyyy-MM-dd" per cell, in grid order. */
	public static List<String> dayString = new ArrayList<String>();

	private final Context mContext;
	private GregorianCalendar month;
	private String selectedDate;
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Util.getLocale());

	/** Keeps month itself: the calendar view moves it and then calls refreshDays. */
	public CalendarAdapter(Context context, GregorianCalendar month) {
		mContext = context;
		initCalendarAdapter(month, null);
	}

	public void initCalendarAdapter(GregorianCalendar month, onMFCalendarViewListener listener) {
		this.month = month;
		selectedDate = format.format(month.getTime());
		refreshDays();
	}

	public void refreshDays() {
		GregorianCalendar day = (GregorianCalendar) month.clone();
		day.set(GregorianCalendar.DAY_OF_MONTH, 1);
		day.add(GregorianCalendar.DAY_OF_MONTH, 1 - day.get(GregorianCalendar.DAY_OF_WEEK));
		dayString = new ArrayList<String>();
		for (int i = 0; i < 42; i++) {
			dayString.add(format.format(day.getTime()));
			day.add(GregorianCalendar.DAY_OF_MONTH, 1);
		}
	}

	/** The grid position of the selected day; 0 when it is not shown. */
	public int getPisition() {
		return Math.max(0, dayString.indexOf(selectedDate));
	}

	public void setSelected(View view) {
		selectedDate = (String) view.getTag();
		notifyDataSetChanged();
	}

	/** Event days: maps of "day" ("yyyy-MM-dd") and "bool" (done). */
	public void setItems(ArrayList<HashMap<String, Object>> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return dayString.size();
	}

	@Override
	public Object getItem(int position) {
		return dayString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.calendar_item, parent, false);
		}
		String date = dayString.get(position);
		convertView.setTag(date);
		TextView dayText = (TextView) convertView.findViewById(R.id.date);
		dayText.setText(String.valueOf(Integer.parseInt(date.substring(8))));
		boolean inMonth = date.startsWith(new SimpleDateFormat("yyyy-MM", Util.getLocale()).format(month.getTime()));
		dayText.setTextColor(mContext.getResources().getColor(
				date.equals(Util.getCurrentDate()) ? R.color.app_blue : inMonth ? R.color.text_dark : R.color.calendar_other));
		convertView.setBackgroundResource(date.equals(selectedDate) ? R.drawable.calendar_cel_selectl : 0);
		int dot = R.drawable.tm;
		for (HashMap<String, Object> item : items) {
			if (date.equals(item.get("day"))) {
				dot = Boolean.TRUE.equals(item.get("bool")) ? R.drawable.dot_do : R.drawable.dot_nodo;
			}
		}
		((ImageView) convertView.findViewById(R.id.date_icon)).setImageResource(dot);
		return convertView;
	}
}
