/*
 * Converts between date and time strings, Date values and second counts with SimpleDateFormat,
 * building a new formatter on each call in the device's default locale and time zone. The methods
 * that parse full timestamps expect yyyy-MM-dd HH:mm:ss, and gettime builds on convert2UsDate.
 */
package com.galvevio.mobile.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
    /**
     * Expects a date and a time separated by a space; only the date part is parsed, and the time
     * part is appended unchanged, giving day/MONTH/yy time. Input with no space throws
     * ArrayIndexOutOfBoundsException, and an unparsable date leaves strtodate null.
     */
    public static String getEDate(String indate){
        String edate;
        String[] str=indate.split(" ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ParsePosition pos = new ParsePosition(0);
        Date strtodate = sdf.parse (str[0], pos);
        String[] str1;
        str1=strtodate.toString().split(" ");
        // Date.toString() gives "EEE MMM dd HH:mm:ss zzz yyyy"
        edate =str1[2]+"/"+str1[1].toUpperCase()+"/"+str1[5].substring(2,4)+" "+str[1];
        return edate;
    }
    public static String getTimeCha(String start,String end){
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long between=0;
        try {
            Date begin = dfs.parse(start);
            Date over = dfs.parse(end);
              // Gives whole seconds from start to end, negative if end is earlier, so inputs
              // ninety seconds apart give 90; if either string fails to parse, between stays 0 and
              // the method returns "0".
              between = (over.getTime() - begin.getTime())/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return between+"";
    }
    /**
     * Each of the three getters formats the current moment with one field, so month and day come
     * back zero-padded to two digits.
     */
    public static String getYear(){
        String date = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        Date d = new Date();
        date = simpleDateFormat.format(d);
        return date;
    }
    public static String getMonth(){
        String date = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM");
        Date d = new Date();
        date = simpleDateFormat.format(d);
        return date;
    }
    public static String getDay(){
        String date = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
        Date d = new Date();
        date = simpleDateFormat.format(d);
        return date;
    }
    public static Date convert2UsDate(String captureTimeString) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = format.parse(captureTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The result is null when the text does not parse.
        return date;
    }
    public static String getNowtime(){
        String date="";
        try {
            Date now = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = formatter.format(now);
        }
        catch (Exception e)
        {

        }
        return date;
    }
    public static String geTtime(){
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HH\u65f6mm\u5206ss\u79d2");
        String date = formatter.format(now);
        return date;
    }
    public static String gettime(String now){
        SimpleDateFormat formatter = new SimpleDateFormat("HH\u65f6mm\u5206ss\u79d2");
        // A null from convert2UsDate makes format throw, so now has to match yyyy-MM-dd HH:mm:ss.
        String date = formatter.format(convert2UsDate(now));
        return date;
    }
    public static String getNowDate(){
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String date = formatter.format(now);
        return date;
    }
    /**
     * Reads the hour, minute and second as two digits each at offsets 0, 3 and 6, without checking
     * the separators: 01:02:03 gives 3600+120+3 = "3723". Shorter or non-numeric input throws.
     */
    public static String getsecond(String date){
        String time="";
        long secondhour = Integer.parseInt(date.substring(0,2))*3600;
        long minute = Integer.parseInt(date.substring(3,5))*60;
        long second = Integer.parseInt(date.substring(6,8));
        long times = secondhour +minute +second ;
        time=times+"";
        return time;
    }
    public static String getFormatTime(long time) {
        long second = time / 1000;
        long sec = second % 60;
        long min = second % 3600 / 60;
        long hour = second / 3600;

        // Putting "00" in front and keeping the last two characters pads each field with zeros, so
        // 3723000 ms gives 01:02:03, but 100 hours keeps only "00" for the hour.
        String sec_str = ("00" + sec).substring(("00" + sec).length() - 2);
        String min_str = ("00" + min).substring(("00" + min).length() - 2);
        String hour_str = ("00" + hour).substring(("00" + hour).length() - 2);

        return hour_str + ":" + min_str + ":" + sec_str;
    }
}
