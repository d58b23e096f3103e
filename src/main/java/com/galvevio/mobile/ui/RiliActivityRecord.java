/*
 * Calendar screen for records: each date the user taps is saved under the preference key
 * "hisDate", and when the view reports a range through onTwoWeek, its first and last dates become
 * the application's startDate and endDate before the activity closes. Every reported date is kept,
 * future ones included, with no comparison against today. An empty range falls back to the seven
 * days ending today, built by getSpecifiedDayBefore, which adds to the static date7 and moves the
 * static dateTemp back one day on each call.
 */
package com.galvevio.mobile.ui;

import android.app.Activity;
import android.os.Bundle;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.calendView.MFCalendarView_record;
import com.galvevio.mobile.calendView.onMFCalendarViewListener;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.PreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 记录日历选择界面
 */
public class RiliActivityRecord extends Activity {
	
    private long currentDate;
    private static String dateTemp;
    private MFCalendarView_record mf;
    private AnyCheckApplication appContext;
    private static ArrayList<String> date15;
    private static ArrayList<String> date7;
    private String record;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendarview_main_record);
		appContext = AnyCheckApplication.getInstance();
		record = getIntent().getStringExtra("record");
		date15=new ArrayList<String>();
		date7=new ArrayList<String>();
		mf = (MFCalendarView_record) findViewById(R.id.mFCalendarView);
		mf.setOnCalendarViewListener(new onMFCalendarViewListener() {

			@Override
			public void onDisplayedMonthChanged(int month, int year,
					String monthStr) {
				
			}

			@Override
			public void onDateChanged(String date) {
				// Each tap overwrites the single "hisDate" preference, so only the latest chosen
				// date stays stored.
				PreferenceUtil perutil= PreferenceUtil.getInstance(RiliActivityRecord.this);
				perutil.setPreference("hisDate", date);
				
			}

			@Override
			public void onCurrentWeek(String date) {
				
			}

			@Override
			public void onTwoWeek(ArrayList<String> date) {
				currentDate = Long.parseLong(DateFormatUtil.getNowDate().replace("-", ""));
				date15.clear();				
				date7.clear();
				// The whole reported range is copied in its given order, so startDate and endDate
				// are simply its first and last entries.
				for (int i = 0; i < date.size(); i++) {
            			date15.add(date.get(i));
				}
            	
            	
              // The fallback runs only when the view reported no dates, and then gives today plus
              // the six days before it.
              if (date15.size()==0) {
            		dateTemp = DateFormatUtil.getNowDate();
            		date7.add(dateTemp);
            		for (int i = 0; i < 6; i++) {
						getSpecifiedDayBefore(dateTemp);
					}
                	// Reading date7 in reverse puts the oldest of the seven days first, matching
                	// the order used for startDate and endDate.
                	for (int i = date7.size()-1; i >=0; i--) {
                		date15.add(date7.get(i));
					}   		
                }
              
              	// date15 cannot be empty here, because the fallback above always adds seven dates,
              	// so both get calls have an element to read.
              	appContext.startDate = date15.get(0);
               	appContext.endDate = date15.get(date15.size()-1);
               	for (int i = 0; i < date15.size(); i++) {
					System.out.println(date15.get(i)+"-------cv");
				}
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
        	  // The "yy" pattern keeps a four-digit year as written, so the yyyy-MM-dd strings
        	  // produced by the calls before it read back correctly.
        	  date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);
          } catch (ParseException e) {
        	  e.printStackTrace();
          }
          } catch (org.apache.http.ParseException e) {
        	  e.printStackTrace();
          }  
          c.setTime(date);
          int day=c.get(Calendar.DATE);  
          // Day minus one relies on the lenient Calendar to cross month and year boundaries, for
          // example moving from the first of a month to the last day of the month before.
          c.set(Calendar.DATE,day-1);
          String dayBefore=new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
          // The new date is kept in dateTemp and also appended to date7, which is how repeated
          // calls build the fallback week.
          dateTemp=dayBefore;
          date7.add(dayBefore);
          return dayBefore;  
        }
}
