/*
 * Returns whole hours between two "yyyy-MM-dd HH:mm" times, or from such a time to now, truncated
 * toward zero, and 0 when a string fails to parse.
 */
package com.galvevio.mobile.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeCompare {
	
	private static final int hour =60*60*1000;
	
	public static int compareHourTime(String start,String end){
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 int i = 0;
		 
		 try {   
           Date d1 = df.parse(end);    
           Date d2 = df.parse(start);
          // end minus start, so a start later than end gives a negative count; 90 minutes gives 1.
          long era=d1.getTime()-d2.getTime();
         i = (int)(era/(hour));
   
        } catch (Exception e) {
        }
		return i;
	}
	
	public static int compareHourTime(String start){
		 DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 int i = 0;
		 
		 try {
	 
		 Date d2 = sdf.parse(start); 
 
		  long era=System.currentTimeMillis() - d2.getTime();
		  i = (int)(era/(hour));
       
        } catch (Exception e) {
           } 
		return i;
	}
}
