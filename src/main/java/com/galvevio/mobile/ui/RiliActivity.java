/*
 * Shows a calendar and, when the view reports a range through onTwoWeek, keeps its dates up to
 * today and stores the first and last in the application's startDate and endDate before closing. A
 * date later than today stops the copy, so the range never runs past the current day. If nothing
 * is kept, the range becomes the last seven days ending today, built backwards by
 * getSpecifiedDayBefore and then reversed. The lists and dateTemp are static and shared with that
 * helper, which adds to date7 each time it runs.
 */
package com.galvevio.mobile.ui;

import android.app.Activity;
import android.os.Bundle;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.calendView.MFCalendarView;
import com.galvevio.mobile.calendView.onMFCalendarViewListener;
import com.galvevio.mobile.util.DateFormatUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 日历选择界面
 */
public class RiliActivity extends Activity {
	
    private long currentDate;
    private static String dateTemp;
    private boolean bool;
    private MFCalendarView mf;
    private AnyCheckApplication appContext;
    /**
     * date15 holds the range handed back; date7 holds the fallback week newest-first, filled by
     * getSpecifiedDayBefore.
     */
    private static ArrayList<String> date15;
    private static ArrayList<String> date7;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendarview_main);
		appContext = AnyCheckApplication.getInstance();
		date15=new ArrayList<String>();
		date7=new ArrayList<String>();
		mf = (MFCalendarView) findViewById(R.id.mFCalendarView);
		mf.setOnCalendarViewListener(new onMFCalendarViewListener() {

			@Override
			public void onDisplayedMonthChanged(int month, int year,
					String monthStr) {
				
			}

			@Override
			public void onDateChanged(String date) {
				
			}

			@Override
			public void onCurrentWeek(String date) {
				
			}

			@Override
			public void onTwoWeek(ArrayList<String> date) {
				// Removing the dashes turns a yyyy-MM-dd string into a yyyyMMdd number, so the
				// subtraction below is negative exactly when the listed date falls after today.
				currentDate = Long.parseLong(DateFormatUtil.getNowDate().replace("-", ""));
				date15.clear();
				date7.clear();
            	for (int i = 0; i < date.size(); i++) {
            		// The loop stops at the first future date, so for a 14-day list whose third
            		// entry is tomorrow, date15 keeps only the first two.
            		if (currentDate-Long.parseLong(date.get(i).replace("-", ""))<0) {
            			bool=false;
            			break;
            		}else {
            			bool=true;
            			date15.add(date.get(i));
					}
				}
            	// The list is empty only when the first reported date is already in the future, or
            	// when the view sent no dates.
            	if (date15.size()==0) {
            		dateTemp = DateFormatUtil.getNowDate();
            		date7.add(dateTemp);
            		// Each call reads the static dateTemp, adds the day before it to date7 and
            		// moves dateTemp back a day, so six calls plus today give seven consecutive
            		// days.
            		for (int i = 0; i < 6; i++) {
						getSpecifiedDayBefore(dateTemp);
					}
                	// date7 runs from today backwards, so reading it in reverse puts the earliest
                	// day first, which is the order startDate and endDate expect.
                	for (int i = date7.size()-1; i >=0; i--) {
                		date15.add(date7.get(i));
					}   		
                }
            	
            	appContext.startDate = date15.get(0);
               	appContext.endDate = date15.get(date15.size()-1);
           		finish();
			}
		});
	}
	/** 
     * 获得指定日期的前一天 
     */  
      public static String getSpecifiedDayBefore(String specifiedDay){  
          Calendar c = Calendar.getInstance();  
          Date date = null;  
          try {  
          try {
        	  // Parsing with "yy" still keeps a four-digit year unchanged, because a year with
        	  // more than two digits is read literally.
        	  date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);
          } catch (ParseException e) {
        	  e.printStackTrace();
          }
          } catch (org.apache.http.ParseException e) {
        	  e.printStackTrace();
          }  
          c.setTime(date);
          int day=c.get(Calendar.DATE);  
          // Calendar is lenient by default, so setting day 0 on the first of a month rolls back to
          // the last day of the month before.
          c.set(Calendar.DATE,day-1);
          String dayBefore=new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
          // Updating the static dateTemp lets the caller's loop step back one more day on each
          // call without passing the new date itself.
          dateTemp=dayBefore;
          date7.add(dayBefore);
          return dayBefore;  
        }
}
