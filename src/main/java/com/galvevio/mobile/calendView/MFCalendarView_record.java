/*
 * A LinearLayout that inflates a month grid and a seven-cell week strip, keeps the shown month in
 * a GregorianCalendar, and reports taps through an onMFCalendarViewListener. init takes its start
 * date from the "hisDate" preference or, when that is empty, from the initial date. It then wires
 * the month arrows, the grid taps and the week-cell clicks. Tapping a day gathers the 15 days
 * centred on it into static lists and passes them to onTwoWeek. Grid refreshes are posted to a
 * Handler rather than run inline.
 */
package com.galvevio.mobile.calendView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.R;
import com.galvevio.mobile.util.PreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class MFCalendarView_record extends LinearLayout implements View.OnClickListener {

	private ImageView header_arrow, week_icon1, week_icon2, week_icon3, week_icon4, week_icon5, week_icon6, week_icon7;
	private LinearLayout Linear_week, Linear_week1, Linear_week2, Linear_week3, Linear_week4, Linear_week5, Linear_week6, Linear_week7;
	private TextView week1, week2, week3, week4, week5, week6, week7;
	/**
	 * The displayed month. The arrows, edge-cell taps and setDate change this object in place, and
	 * the same object is passed to the adapter when it is built.
	 */
	private GregorianCalendar month;
	private CalendarAdapter calendaradapter;
	private Handler handler;
	private View view;
	private ArrayList<HashMap<String, Object>> data;
	private ExpandableHeightGridView gridview;
	private static final String TODAY = "today";
	private String initialDate, currentNum;
	private String currentSelectedDate;
	private int gridviewSize;
	/**
	 * These are static, so every instance shares them. date7 and date15 are filled by the
	 * day-stepping helpers, and the week-cell clicks read week.
	 */
	private static ArrayList<String> week, date15, date7;
	private static ArrayList<HashMap<String, Object>> weekdate;
	/**
	 * A cursor that each day-stepping call moves one day, so repeated calls walk further from the
	 * starting date.
	 */
	private static String dateTemp;
	/**
	 * Null until setOnCalendarViewListener is called. Grid taps and refreshCalendar skip their
	 * callbacks while it is null.
	 */
	onMFCalendarViewListener calendarListener;
	private Animation rotateAnimation;
	private Locale locale;

	public MFCalendarView_record(Context context) {
		super(context);
		init(context);
	}

	public MFCalendarView_record(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MFCalendarView_record(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	void init(final Context context) {
		// Inflated with a null parent, so the layout joins this view only through the addView at
		// the end of init.
		view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.mf_calendarview, null, false);
		header_arrow = (ImageView) view.findViewById(R.id.header_arrow);
		// The arrow starts hidden, but its toggle listener is still wired below.
		header_arrow.setVisibility(View.GONE);
		week1 = (TextView) view.findViewById(R.id.week1);
		week2 = (TextView) view.findViewById(R.id.week2);
		week3 = (TextView) view.findViewById(R.id.week3);
		week4 = (TextView) view.findViewById(R.id.week4);
		week5 = (TextView) view.findViewById(R.id.week5);
		week6 = (TextView) view.findViewById(R.id.week6);
		week7 = (TextView) view.findViewById(R.id.week7);

		Linear_week = (LinearLayout) view.findViewById(R.id.Linear_week);
		Linear_week1 = (LinearLayout) view.findViewById(R.id.Linear_week1);
		Linear_week2 = (LinearLayout) view.findViewById(R.id.Linear_week2);
		Linear_week3 = (LinearLayout) view.findViewById(R.id.Linear_week3);
		Linear_week4 = (LinearLayout) view.findViewById(R.id.Linear_week4);
		Linear_week5 = (LinearLayout) view.findViewById(R.id.Linear_week5);
		Linear_week6 = (LinearLayout) view.findViewById(R.id.Linear_week6);
		Linear_week7 = (LinearLayout) view.findViewById(R.id.Linear_week7);

		Linear_week1.setOnClickListener(this);
		Linear_week2.setOnClickListener(this);
		Linear_week3.setOnClickListener(this);
		Linear_week4.setOnClickListener(this);
		Linear_week5.setOnClickListener(this);
		Linear_week6.setOnClickListener(this);
		Linear_week7.setOnClickListener(this);

		week_icon1 = (ImageView) view.findViewById(R.id.week_icon1);
		week_icon2 = (ImageView) view.findViewById(R.id.week_icon2);
		week_icon3 = (ImageView) view.findViewById(R.id.week_icon3);
		week_icon4 = (ImageView) view.findViewById(R.id.week_icon4);
		week_icon5 = (ImageView) view.findViewById(R.id.week_icon5);
		week_icon6 = (ImageView) view.findViewById(R.id.week_icon6);
		week_icon7 = (ImageView) view.findViewById(R.id.week_icon7);

		header_arrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// count starts at 1, so the first tap takes the else branch and shows the week
				// strip. Each tap flips the parity.
				if (count % 2 == 0) {
					OnVisiable(false);
					rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.arrow_rotate_f);
					// 放在动画结束时回到起始位置
					rotateAnimation.setFillAfter(true);
					header_arrow.startAnimation(rotateAnimation);
				} else {
					OnVisiable(true);
					rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.arrow_rotate);
					// 放在动画结束时回到起始位置
					rotateAnimation.setFillAfter(true);
					header_arrow.startAnimation(rotateAnimation);
				}

				count++;
			}
		});
		// An empty stored value means there is no saved date. Otherwise the value is parsed as
		// yyyy-MM-dd.
		String lastDate = PreferenceUtil.getInstance(context).getPreference("hisDate", "");

		if (!lastDate.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				date = sdf.parse(lastDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			month = (GregorianCalendar) GregorianCalendar.getInstance();
			month.setTime(date);
			currentSelectedDate = lastDate;
		} else {
			month = (GregorianCalendar) GregorianCalendar.getInstance();
			// initialDate is still null during construction, so getInitialDate returns the current
			// date here.
			month.setTimeInMillis(Util.dateToLong(getInitialDate()));
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Util.getLocale());
			currentSelectedDate = df.format(month.getTime());
		}
		calendaradapter = new CalendarAdapter(context, month);
		gridview = (ExpandableHeightGridView) view.findViewById(R.id.gridview);
		gridview.setAdapter(calendaradapter);
		gridviewSize = gridview.getCount();

		date7 = new ArrayList<String>();
		date15 = new ArrayList<String>();
		weekdate = new ArrayList<HashMap<String, Object>>();
		week = new ArrayList<String>();
		data = new ArrayList<HashMap<String, Object>>();
		handler = new Handler();
		// Defers the expand-and-notify until the Handler's thread handles the queued message.
		handler.post(calendarUpdater);

		TextView title = (TextView) view.findViewById(R.id.title);

		title.setText(DateFormat.format("yyyy 年  MMMM", month));

		RelativeLayout previous = (RelativeLayout) view.findViewById(R.id.previous);

		// The listener runs on touch events, not only on clicks. Returning false leaves each event
		// to the view's own handling.
		previous.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setPreviousMonth();
				refreshCalendar();
				return false;
			}
		});
		RelativeLayout next = (RelativeLayout) view.findViewById(R.id.next);
		next.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setNextMonth();
				refreshCalendar();
				return false;
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				((CalendarAdapter) parent.getAdapter()).setSelected(v);
				// The adapter's dayString list maps a grid position to a date string whose third
				// dash-separated part is the day.
				currentSelectedDate = CalendarAdapter.dayString.get(position);
				String gridvalueString = currentSelectedDate.split("-")[2].replaceFirst("^0*", "");// 取出日期格式值，切割字符串里面的日期，去掉0，包括字符串中全部为0的时候情况

				((CalendarAdapter) parent.getAdapter()).setSelected(v);

				if (calendarListener != null) {

					calendarListener.onDateChanged(currentSelectedDate);

				}
				currentNum = currentSelectedDate;
				// A day above 10 in the first eight cells belongs to the previous month, and a day
				// below 15 past cell 28 belongs to the next one. For example, day 30 at position 2
				// moves back one month.
				int gridvalue = Integer.parseInt(gridvalueString);
				// 当点击最上面的格子时，整个gridview向下翻一页，点击最下面的格子时，整个gridview向上翻一页
				if (gridvalue > 10 && position < 8) {
					setPreviousMonth();
					refreshCalendar();
				} else if (gridvalue < 15 && (position > 28)) {
					setNextMonth();// 下一个月
					refreshCalendar();

				}
				// Both lists are cleared first because the helpers only append to them.
				date7.clear();
				date15.clear();
				String currentStr = currentSelectedDate;
				dateTemp = currentStr;
				// 从当前日期开始，依次向前取7天
				for (int i = 0; i < 7; i++) {
					// Each call reads and advances dateTemp, so seven calls step back seven days.
					// The argument only matters through that shared cursor.
					getSpecifiedDayBefore(dateTemp);
				}

				// date7 is newest-first, so copying it backwards puts date15 in ascending order
				// before the selected day is added. Selecting 2015-03-10 gives 03-03 through
				// 03-09, then 03-10, then 03-11 through 03-17 from the loop below, for 15 entries.
				for (int i = date7.size() - 1; i >= 0; i--) {
					date15.add(date7.get(i));
				}
				date15.add(currentSelectedDate);
				// 依次向后取7天
				dateTemp = currentSelectedDate;

				for (int i = 0; i < 7; i++) {
					getSpecifiedDayAfter(dateTemp);
				}
				if (calendarListener != null) {
					// The listener receives the static date15 list itself, and the next day tap
					// clears and refills that list.
					calendarListener.onTwoWeek(date15);
				}

			}
		});

		addView(view);
	}

	protected void setNextMonth() {
		// From the last month, moves to the first month of the next year on day 1. Otherwise add
		// moves one month and keeps the day where it fits, so Jan 31 becomes the last day of
		// February.
		if (month.get(GregorianCalendar.MONTH) == month.getActualMaximum(GregorianCalendar.MONTH)) {
			month.set(month.get(Calendar.YEAR) + 1, month.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else {
			month.add(GregorianCalendar.MONTH, 1);
		}

	}

	protected void setPreviousMonth() {
		// From the first month, moves to the last month of the previous year on day 1. Otherwise
		// add steps back one month and clamps the day to that month's length.
		if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
			month.set(month.get(Calendar.YEAR) - 1, month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			month.add(GregorianCalendar.MONTH, -1);
		}
	}

	protected void showToast(String string) {
		Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();

	}

	public int getSelectedMonth() {
		// MONTH is zero-based, so adding 1 gives 1 to 12.
		return month.get(GregorianCalendar.MONTH) + 1;
	}

	public int getSelectedYear() {
		return month.get(Calendar.YEAR);
	}

	/**
	 * The header arrow uses the parity of this counter to switch between the week strip and the
	 * month grid.
	 */
	int count = 1;

	/**
	 * Rebuilds the adapter's days from month and queues the grid refresh. It then rewrites the
	 * title and passes the 1-based month, the year and the month name to the listener.
	 */
	public void refreshCalendar() {
		TextView title = (TextView) view.findViewById(R.id.title);

		calendaradapter.refreshDays();
		handler.post(calendarUpdater);

		title.setText(DateFormat.format("yyyy 年  MMMM", month));
		if (calendarListener != null) {
			calendarListener.onDisplayedMonthChanged(month.get(GregorianCalendar.MONTH) + 1, month.get(Calendar.YEAR),
					(String) DateFormat.format("MMMM", month));
		}
	}

	public void setOnCalendarViewListener(onMFCalendarViewListener listener) {
		calendarListener = listener;
	}

	// 默认当前日期
	public String getInitialDate() {
		// initialDate stays null until setDate runs, so until then every call returns the current
		// date.
		return initialDate == null ? Util.getCurrentDate() : initialDate;
	}

	// 自定义日期
	public void setDate(String date) {
		// The "today" keyword becomes the current date, and any other string is stored as given.
		if (date.equals(TODAY)) {
			initialDate = Util.getCurrentDate();
		} else {
			initialDate = date;
		}
		currentSelectedDate = initialDate;
		month.setTimeInMillis(Util.dateToLong(initialDate));
		// The adapter gets whichever listener is set at this moment; a listener set afterwards is
		// not passed to it here.
		calendaradapter.initCalendarAdapter(month, calendarListener);

	}

	public String getSelectedDate() {
		return currentSelectedDate;
	}

	public void setEvents(ArrayList<HashMap<String, Object>> data) {
		// Keeps the caller's list reference, hands it to the adapter, and queues a grid refresh.
		this.data = data;

		calendaradapter.setItems(data);
		handler.post(calendarUpdater);
	}

	/**
	 * Each post queues one expand-and-notify pass on the Handler's thread.
	 */
	public Runnable calendarUpdater = new Runnable() {
		@Override
		public void run() {
			gridview.setExpanded(true);
			calendaradapter.notifyDataSetChanged();
		}
	};

	/**
	 * 得到指定日期的前一天
	 */
	public static String getSpecifiedDayBefore(String specifiedDay) {
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			// Parses with "yy" but formats with "yyyy". SimpleDateFormat reads a year of more than
			// two digits literally, so 2015-03-07 still parses as 2015.
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

			try {
				date = sdf.parse(specifiedDay);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} catch (org.apache.http.ParseException e) {
			e.printStackTrace();
		}
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		// Relies on Calendar leniency: day 1 minus one rolls back into the previous month, so
		// 2015-03-01 gives 2015-02-28.
		c.set(Calendar.DATE, day - 1);

		String dayBefore = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		// Moves the shared cursor and appends to date7 as side effects. init's loop ignores the
		// return value.
		dateTemp = dayBefore;
		date7.add(dayBefore);

		return dayBefore;
	}

	public static String getSpecifiedDayAfter(String specifiedDay) {
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
			try {
				date = sdf.parse(specifiedDay);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (org.apache.http.ParseException e) {
			e.printStackTrace();
		}
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		// Lenient rollover carries past month ends, so 2015-02-28 gives 2015-03-01.
		c.set(Calendar.DATE, day + 1);

		String dayAfter = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		dateTemp = dayAfter;
		// After-days are appended to date15, following the selected day that init added before
		// this loop.
		date15.add(dayAfter);
		return dayAfter;
	}

	@Override
	public void onClick(View v) {
		// Each case reports week entry i-1 for cell i, gives the tapped cell the selected
		// drawable, and resets the other six to grey rgb(219, 219, 222).
		switch (v.getId()) {
		case R.id.Linear_week1:
			calendarListener.onCurrentWeek(week.get(0));
			Linear_week1.setBackgroundResource(R.drawable.calendar_cel_selectl);
			Linear_week7.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week2.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week3.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week4.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week5.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week6.setBackgroundColor(Color.rgb(219, 219, 222));
			break;
		case R.id.Linear_week2:
			calendarListener.onCurrentWeek(week.get(1));
			Linear_week2.setBackgroundResource(R.drawable.calendar_cel_selectl);
			Linear_week1.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week7.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week3.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week4.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week5.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week6.setBackgroundColor(Color.rgb(219, 219, 222));
			break;
		case R.id.Linear_week3:
			calendarListener.onCurrentWeek(week.get(2));
			Linear_week3.setBackgroundResource(R.drawable.calendar_cel_selectl);
			Linear_week1.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week7.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week2.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week4.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week5.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week6.setBackgroundColor(Color.rgb(219, 219, 222));
			break;
		case R.id.Linear_week4:
			calendarListener.onCurrentWeek(week.get(3));
			Linear_week4.setBackgroundResource(R.drawable.calendar_cel_selectl);
			Linear_week1.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week2.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week3.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week7.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week5.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week6.setBackgroundColor(Color.rgb(219, 219, 222));
			break;
		case R.id.Linear_week5:
			calendarListener.onCurrentWeek(week.get(4));
			Linear_week5.setBackgroundResource(R.drawable.calendar_cel_selectl);
			Linear_week1.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week2.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week3.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week4.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week7.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week6.setBackgroundColor(Color.rgb(219, 219, 222));
			break;
		case R.id.Linear_week6:
			calendarListener.onCurrentWeek(week.get(5));
			Linear_week6.setBackgroundResource(R.drawable.calendar_cel_selectl);
			Linear_week1.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week7.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week3.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week4.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week5.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week2.setBackgroundColor(Color.rgb(219, 219, 222));
			break;
		case R.id.Linear_week7:
			calendarListener.onCurrentWeek(week.get(6));
			Linear_week7.setBackgroundResource(R.drawable.calendar_cel_selectl);
			Linear_week1.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week2.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week3.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week4.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week5.setBackgroundColor(Color.rgb(219, 219, 222));
			Linear_week6.setBackgroundColor(Color.rgb(219, 219, 222));
			break;
		}
	}

	public void OnVisiable(boolean b) {
		// true shows the week strip and hides the month grid; false does the reverse.
		if (b) {
			Linear_week.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
		} else {
			Linear_week.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
		}

	}
}
