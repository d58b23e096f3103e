/*
 * Shows a month calendar grid with an alternate one-week strip, and reports what the user picks to
 * an onMFCalendarViewListener. init inflates the layout, picks the starting month from a saved
 * "Date" preference or from the initial date, and wires the grid, the previous and next controls
 * and the header arrow. Tapping a grid cell records the date, rebuilds the week strip through
 * getWeek, may step the month, and builds a fifteen-day window around the date through
 * getSpecifiedDayBefore and getSpecifiedDayAfter. Those two helpers chain through the static
 * dateTemp and fill the static date7 and date15 lists, so they must run in the order the click
 * handler uses. setEvents feeds event maps both to the grid adapter and to the strip's markers.
 */
package com.galvevio.mobile.calendView;

import android.annotation.TargetApi;
import android.content.Context;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * The view is its own click listener for the seven week-strip cells; the arrow, the month controls
 * and the grid get their own anonymous listeners in init.
 */
public class MFCalendarView extends LinearLayout implements
        android.view.View.OnClickListener {
    /**
     * Each of the seven cell ids maps to a fixed index in week: cell N reports week.get(N-1) to
     * the listener. It then gives that cell the selected drawable and paints the other six with
     * the shared background colour. While week is still empty, before getWeek has ever run, a
     * click does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Linear_week1 reports the first day of the strip. Every other case has the same shape
            // with its own index.
            case R.id.Linear_week1:
                if (week.size() > 0) {
                    calendarListener.onCurrentWeek(week.get(0));
                    Linear_week1.setBackgroundResource(R.drawable.calendar_cel_selectl);
                    Linear_week7.setBackgroundColor(0xffdbdbde);
                    Linear_week2.setBackgroundColor(0xffdbdbde);
                    Linear_week3.setBackgroundColor(0xffdbdbde);
                    Linear_week4.setBackgroundColor(0xffdbdbde);
                    Linear_week5.setBackgroundColor(0xffdbdbde);
                    Linear_week6.setBackgroundColor(0xffdbdbde);
                }
                break;
            case R.id.Linear_week2:
                if (week.size() > 0) {
                    calendarListener.onCurrentWeek(week.get(1));
                    Linear_week2.setBackgroundResource(R.drawable.calendar_cel_selectl);
                    Linear_week1.setBackgroundColor(0xffdbdbde);
                    Linear_week7.setBackgroundColor(0xffdbdbde);
                    Linear_week3.setBackgroundColor(0xffdbdbde);
                    Linear_week4.setBackgroundColor(0xffdbdbde);
                    Linear_week5.setBackgroundColor(0xffdbdbde);
                    Linear_week6.setBackgroundColor(0xffdbdbde);
                }
                break;
            case R.id.Linear_week3:
                if (week.size() > 0) {
                    calendarListener.onCurrentWeek(week.get(2));
                    Linear_week3.setBackgroundResource(R.drawable.calendar_cel_selectl);
                    Linear_week1.setBackgroundColor(0xffdbdbde);
                    Linear_week7.setBackgroundColor(0xffdbdbde);
                    Linear_week2.setBackgroundColor(0xffdbdbde);
                    Linear_week4.setBackgroundColor(0xffdbdbde);
                    Linear_week5.setBackgroundColor(0xffdbdbde);
                    Linear_week6.setBackgroundColor(0xffdbdbde);
                }
                break;
            case R.id.Linear_week4:
                if (week.size() > 0) {
                    calendarListener.onCurrentWeek(week.get(3));
                    Linear_week4.setBackgroundResource(R.drawable.calendar_cel_selectl);
                    Linear_week1.setBackgroundColor(0xffdbdbde);
                    Linear_week2.setBackgroundColor(0xffdbdbde);
                    Linear_week3.setBackgroundColor(0xffdbdbde);
                    Linear_week7.setBackgroundColor(0xffdbdbde);
                    Linear_week5.setBackgroundColor(0xffdbdbde);
                    Linear_week6.setBackgroundColor(0xffdbdbde);
                }
                break;
            case R.id.Linear_week5:
                if (week.size() > 0) {
                    calendarListener.onCurrentWeek(week.get(4));
                    Linear_week5.setBackgroundResource(R.drawable.calendar_cel_selectl);
                    Linear_week1.setBackgroundColor(0xffdbdbde);
                    Linear_week2.setBackgroundColor(0xffdbdbde);
                    Linear_week3.setBackgroundColor(0xffdbdbde);
                    Linear_week4.setBackgroundColor(0xffdbdbde);
                    Linear_week7.setBackgroundColor(0xffdbdbde);
                    Linear_week6.setBackgroundColor(0xffdbdbde);

                }
                break;
            case R.id.Linear_week6:
                if (week.size() > 0) {
                    calendarListener.onCurrentWeek(week.get(5));
                    Linear_week6.setBackgroundResource(R.drawable.calendar_cel_selectl);
                    Linear_week1.setBackgroundColor(0xffdbdbde);
                    Linear_week7.setBackgroundColor(0xffdbdbde);
                    Linear_week3.setBackgroundColor(0xffdbdbde);
                    Linear_week4.setBackgroundColor(0xffdbdbde);
                    Linear_week5.setBackgroundColor(0xffdbdbde);
                    Linear_week2.setBackgroundColor(0xffdbdbde);
                }
                break;
            // The last cell reports index 6, the seventh day of the strip.
            case R.id.Linear_week7:
                if (week.size() > 0) {
                    calendarListener.onCurrentWeek(week.get(6));
                    Linear_week7.setBackgroundResource(R.drawable.calendar_cel_selectl);
                    Linear_week1.setBackgroundColor(0xffdbdbde);
                    Linear_week2.setBackgroundColor(0xffdbdbde);
                    Linear_week3.setBackgroundColor(0xffdbdbde);
                    Linear_week4.setBackgroundColor(0xffdbdbde);
                    Linear_week5.setBackgroundColor(0xffdbdbde);
                    Linear_week6.setBackgroundColor(0xffdbdbde);

                }
                break;

            default:
                break;
        }
    }

    /**
     * true shows the week strip and removes the month grid from layout with GONE. false does the
     * reverse. Only one of the two is ever visible after a call.
     */
    public void OnVisiable(boolean mode){
        if(mode){
            Linear_week.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.GONE);
        }else{
            Linear_week.setVisibility(View.GONE);
            gridview.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Rebuilds the week strip for the grid row that holds position. It fills week from
     * CalendarAdapter.dayString and gathers the matching event maps into weekdate. It then
     * highlights the cell equal to currentNum and sets each cell's day label and marker icon.
     */
    private void getWeek(int position){
        // The grid has seven columns, so the row number is 1 + position / 7. For example, position
        // 17 gives 1 + 2 = 3, and case 3 reads dayString indices 14 to 20. Only rows 1 to 6 are
        // handled, which covers positions 0 to 41.
        int point = 1 + position / 7;
        week.clear();
        weekdate.clear();

        switch (point){
            case 1:

                for (int i=0;i<7;i++){
                    // currentSelectedDate is reused as the loop variable here. After the loop it
                    // holds the seventh day of the row, not the tapped day.
                    currentSelectedDate = CalendarAdapter.dayString.get(i+1-1);
                    week.add(currentSelectedDate);
                }

                break;
            case 2:
                for (int i=0;i<7;i++){
                    currentSelectedDate = CalendarAdapter.dayString.get(i+8-1);
                    week.add(currentSelectedDate);
                }
                break;
            case 3:
                for (int i=0;i<7;i++){
                    currentSelectedDate = CalendarAdapter.dayString.get(i+15-1);
                    week.add(currentSelectedDate);
                }
                break;
            case 4:
                for (int i=0;i<7;i++){
                    currentSelectedDate = CalendarAdapter.dayString.get(i+22-1);
                    week.add(currentSelectedDate);
                }
                break;
            case 5:
                for (int i=0;i<7;i++){
                    currentSelectedDate = CalendarAdapter.dayString.get(i+29-1);
                    week.add(currentSelectedDate);
                }
                break;
            case 6:
                for (int i=0;i<7;i++){
                    currentSelectedDate = CalendarAdapter.dayString.get(i+36-1);
                    week.add(currentSelectedDate);
                }
                break;
        }
        // Copies every event whose "day" string equals one of the seven week dates, keeping its
        // "bool" flag. If data holds the same day twice, weekdate gets two entries for it.
        for(int j=0;j<data.size();j++){
            String current =  data.get(j).get("day").toString();
            for(int i = 0;i<week.size();i++){
                if(current.equals(week.get(i))){
                    HashMap<String, Object> map=new HashMap();
                    map.put("day",current);
                    map.put("bool",data.get(j).get("bool"));
                    weekdate.add(map);
                }
            }
        }
       // currentNum is the last tapped or initial date. If it is not in this row, none of the
       // seven cell backgrounds is changed.
       if (currentNum.equals(week.get(0))){
           Linear_week1.setBackgroundResource(R.drawable.calendar_cel_selectl);
            Linear_week7.setBackgroundColor(0xffdbdbde);
            Linear_week2.setBackgroundColor(0xffdbdbde);
            Linear_week3.setBackgroundColor(0xffdbdbde);
            Linear_week4.setBackgroundColor(0xffdbdbde);
            Linear_week5.setBackgroundColor(0xffdbdbde);
            Linear_week6.setBackgroundColor(0xffdbdbde);
        }else if (currentNum.equals(week.get(1))) {
                   Linear_week2.setBackgroundResource(R.drawable.calendar_cel_selectl);
               Linear_week1.setBackgroundColor(0xffdbdbde);
               Linear_week7.setBackgroundColor(0xffdbdbde);
               Linear_week3.setBackgroundColor(0xffdbdbde);
               Linear_week4.setBackgroundColor(0xffdbdbde);
               Linear_week5.setBackgroundColor(0xffdbdbde);
               Linear_week6.setBackgroundColor(0xffdbdbde);
           } else if (currentNum.equals(week.get(2))) {
                           Linear_week3.setBackgroundResource(R.drawable.calendar_cel_selectl);
                       Linear_week1.setBackgroundColor(0xffdbdbde);
                       Linear_week2.setBackgroundColor(0xffdbdbde);
                       Linear_week7.setBackgroundColor(0xffdbdbde);
                       Linear_week4.setBackgroundColor(0xffdbdbde);
                       Linear_week5.setBackgroundColor(0xffdbdbde);
                       Linear_week6.setBackgroundColor(0xffdbdbde);
                   }else if (currentNum.equals(week.get(3))) {
                                   Linear_week4.setBackgroundResource(R.drawable.calendar_cel_selectl);
                               Linear_week1.setBackgroundColor(0xffdbdbde);
                               Linear_week2.setBackgroundColor(0xffdbdbde);
                               Linear_week3.setBackgroundColor(0xffdbdbde);
                               Linear_week7.setBackgroundColor(0xffdbdbde);
                               Linear_week5.setBackgroundColor(0xffdbdbde);
                               Linear_week6.setBackgroundColor(0xffdbdbde);
                           } else if (currentNum.equals(week.get(4))) {
                                           Linear_week5.setBackgroundResource(R.drawable.calendar_cel_selectl);
                                       Linear_week1.setBackgroundColor(0xffdbdbde);
                                       Linear_week2.setBackgroundColor(0xffdbdbde);
                                       Linear_week3.setBackgroundColor(0xffdbdbde);
                                       Linear_week4.setBackgroundColor(0xffdbdbde);
                                       Linear_week7.setBackgroundColor(0xffdbdbde);
                                       Linear_week6.setBackgroundColor(0xffdbdbde);
                                   } else if (currentNum.equals(week.get(5))) {
                                                   Linear_week6.setBackgroundResource(R.drawable.calendar_cel_selectl);
                                               Linear_week1.setBackgroundColor(0xffdbdbde);
                                               Linear_week2.setBackgroundColor(0xffdbdbde);
                                               Linear_week3.setBackgroundColor(0xffdbdbde);
                                               Linear_week4.setBackgroundColor(0xffdbdbde);
                                               Linear_week5.setBackgroundColor(0xffdbdbde);
                                               Linear_week7.setBackgroundColor(0xffdbdbde);
                                           } else if (currentNum.equals(week.get(6))) {
                                                           Linear_week7.setBackgroundResource(R.drawable.calendar_cel_selectl);
                                                       Linear_week1.setBackgroundColor(0xffdbdbde);
                                                       Linear_week2.setBackgroundColor(0xffdbdbde);
                                                       Linear_week3.setBackgroundColor(0xffdbdbde);
                                                       Linear_week4.setBackgroundColor(0xffdbdbde);
                                                       Linear_week5.setBackgroundColor(0xffdbdbde);
                                                       Linear_week6.setBackgroundColor(0xffdbdbde);
                                                   }
         // Dates are yyyy-MM-dd, so characters 8 and 9 are the day. When character 8 is "0" only
         // character 9 is shown: a day part of 07 shows as 7, while 17 shows as 17. The scan runs
         // from the end of weekdate. Each non-matching entry sets the tm icon, and the first match
         // found from the end sets dot_do or dot_nodo from its "bool" value and stops. The net
         // result is a dot icon when any entry matches and tm when none does.
         if (week.get(0).subSequence(8,9).equals("0")){
            for (int i=weekdate.size()-1;i>=0;i--) {
                if (weekdate.get(i).get("day").equals(week.get(0))) {
                week1.setText(week.get(0).subSequence(9,10));
                    // The cast and unboxing need "bool" to hold a non-null Boolean in every event
                    // map.
                    boolean ture =  (Boolean) weekdate.get(i).get("bool");
                        if (ture){
                            week_icon1.setImageResource(R.drawable.dot_do);
                        }else{
                            week_icon1.setImageResource(R.drawable.dot_nodo);
                        }
                        break;
                }
                week1.setText(week.get(0).subSequence(9,10));
                week_icon1.setImageResource(R.drawable.tm);
            }
        }else{
            for (int i=weekdate.size()-1;i>=0;i--) {
                if (weekdate.get(i).get("day").equals(week.get(0))) {
                    week1.setText(week.get(0).subSequence(8,10));
                    boolean ture =  (Boolean) weekdate.get(i).get("bool");
                    if (ture){
                        week_icon1.setImageResource(R.drawable.dot_do);
                    }else{
                        week_icon1.setImageResource(R.drawable.dot_nodo);
                    }
                    break;
                }
                week1.setText(week.get(0).subSequence(8,10));
                week_icon1.setImageResource(R.drawable.tm);
            }
        }
        // With an empty weekdate the scan above never runs, so this block is the only place the
        // label and the tm icon get set for the first cell.
        if (weekdate.size() == 0){
            if(week.get(0).subSequence(8,9).equals("0")){
                week1.setText(week.get(0).subSequence(9,10));
            }else{
                week1.setText(week.get(0).subSequence(8,10));
            }
            week_icon1.setImageResource(R.drawable.tm);
        }
        // The second cell repeats the first cell's label and icon logic using week.get(1).
        if (week.get(1).subSequence(8,9).equals("0")){
            for (int i=weekdate.size()-1;i>=0;i--) {
                if (weekdate.get(i).get("day").equals(week.get(1))) {
                    week2.setText(week.get(1).subSequence(9,10));
                    boolean ture =  (Boolean) weekdate.get(i).get("bool");
                    if (ture){
                        week_icon2.setImageResource(R.drawable.dot_do);
                    }else{
                        week_icon2.setImageResource(R.drawable.dot_nodo);
                    }
                    break;
                }
                week2.setText(week.get(1).subSequence(9,10));
                week_icon2.setImageResource(R.drawable.tm);
            }
        }else{
            for (int i=weekdate.size()-1;i>=0;i--) {
                if (weekdate.get(i).get("day").equals(week.get(1))) {
                    week2.setText(week.get(1).subSequence(8,10));
                    boolean ture =  (Boolean) weekdate.get(i).get("bool");
                    if (ture){
                        week_icon2.setImageResource(R.drawable.dot_do);
                    }else{
                        week_icon2.setImageResource(R.drawable.dot_nodo);
                    }
                    break;
                }
                week2.setText(week.get(1).subSequence(8,10));
                week_icon2.setImageResource(R.drawable.tm);
            }
        }
        // Same empty-weekdate fallback for the second cell; each later cell has its own copy of
        // this fallback.
        if (weekdate.size() == 0){
            if(week.get(1).subSequence(8,9).equals("0")){
                week2.setText(week.get(1).subSequence(9,10));
            }else{
                week2.setText(week.get(1).subSequence(8,10));
            }
            week_icon2.setImageResource(R.drawable.tm);
        }
        // Third cell, week.get(2), same rules as the first.
        if (week.get(2).subSequence(8,9).equals("0")){
            for (int i=weekdate.size()-1;i>=0;i--) {
                if (weekdate.get(i).get("day").equals(week.get(2))) {
                    week3.setText(week.get(2).subSequence(9,10));
                    boolean ture =  (Boolean) weekdate.get(i).get("bool");
                    if (ture){
                        week_icon3.setImageResource(R.drawable.dot_do);
                    }else{
                        week_icon3.setImageResource(R.drawable.dot_nodo);
                    }
                    break;
                }
                week3.setText(week.get(2).subSequence(9,10));
                week_icon3.setImageResource(R.drawable.tm);
            }
        }else{
            for (int i=weekdate.size()-1;i>=0;i--) {
                if (weekdate.get(i).get("day").equals(week.get(2))) {
                    week3.setText(week.get(2).subSequence(8,10));
                    boolean ture =  (Boolean) weekdate.get(i).get("bool");
                    if (ture){
                        week_icon3.setImageResource(R.drawable.dot_do);
                    }else{
                        week_icon3.setImageResource(R.drawable.dot_nodo);
                    }
                    break;
                }
                week3.setText(week.get(2).subSequence(8,10));
                week_icon3.setImageResource(R.drawable.tm);
            }
        }
        if (weekdate.size() == 0){
            if(week.get(2).subSequence(8,9).equals("0")){
                week3.setText(week.get(2).subSequence(9,10));
            }else{
                week3.setText(week.get(2).subSequence(8,10));
            }
            week_icon3.setImageResource(R.drawable.tm);
        }
        // Fourth cell, week.get(3), same rules as the first.
        if (week.get(3).subSequence(8,9).equals("0")){
            for (int i=weekdate.size()-1;i>=0;i--) {
                if (weekdate.get(i).get("day").equals(week.get(3))) {
                    week4.setText(week.get(3).subSequence(9,10));
                    boolean ture =  (Boolean) weekdate.get(i).get("bool");
                    if (ture){
                        week_icon4.setImageResource(R.drawable.dot_do);
                    }else{
                        week_icon4.setImageResource(R.drawable.dot_nodo);
                    }
                    break;
                }
                week4.setText(week.get(3).subSequence(9,10));
                week_icon4.setImageResource(R.drawable.tm);
            }
        }else{
            for (int i=weekdate.size()-1;i>=0;i--) {
                if (weekdate.get(i).get("day").equals(week.get(3))) {
                    week4.setText(week.get(3).subSequence(8,10));
                    boolean ture =  (Boolean) weekdate.get(i).get("bool");
                    if (ture){
                        week_icon4.setImageResource(R.drawable.dot_do);
                    }else{
                        week_icon4.setImageResource(R.drawable.dot_nodo);
                    }
                    break;
                }
                week4.setText(week.get(3).subSequence(8,10));
                week_icon4.setImageResource(R.drawable.tm);
            }
        }
        if (weekdate.size() == 0){
            if(week.get(3).subSequence(8,9).equals("0")){
                week4.setText(week.get(3).subSequence(9,10));
            }else{
                week4.setText(week.get(3).subSequence(8,10));
            }
            week_icon4.setImageResource(R.drawable.tm);
        }
        // Fifth cell, week.get(4), same rules as the first.
        if (week.get(4).subSequence(8,9).equals("0")){
            for (int i=weekdate.size()-1;i>=0;i--) {
                if (weekdate.get(i).get("day").equals(week.get(4))) {
                    week5.setText(week.get(4).subSequence(9,10));
                    boolean ture =  (Boolean) weekdate.get(i).get("bool");
                    if (ture){
                        week_icon5.setImageResource(R.drawable.dot_do);
                    }else{
                        week_icon5.setImageResource(R.drawable.dot_nodo);
                    }
                    break;
                }
                week5.setText(week.get(4).subSequence(9,10));
                week_icon5.setImageResource(R.drawable.tm);
            }
        }else{
            for (int i=weekdate.size()-1;i>=0;i--) {
                if (weekdate.get(i).get("day").equals(week.get(4))) {
                    week5.setText(week.get(4).subSequence(8,10));
                    boolean ture =  (Boolean) weekdate.get(i).get("bool");
                    if (ture){
                        week_icon5.setImageResource(R.drawable.dot_do);
                    }else{
                        week_icon5.setImageResource(R.drawable.dot_nodo);
                    }
                    break;
                }
                week5.setText(week.get(4).subSequence(8,10));
                week_icon5.setImageResource(R.drawable.tm);
            }
        }
        if (weekdate.size() == 0){
            if(week.get(4).subSequence(8,9).equals("0")){
                week5.setText(week.get(4).subSequence(9,10));
            }else{
                week5.setText(week.get(4).subSequence(8,10));
            }
            week_icon5.setImageResource(R.drawable.tm);
        }
        // Sixth cell, week.get(5), same rules as the first.
        if (week.get(5).subSequence(8,9).equals("0")){
            for (int i=weekdate.size()-1;i>=0;i--) {
                if (weekdate.get(i).get("day").equals(week.get(5))) {
                    week6.setText(week.get(5).subSequence(9,10));
                    boolean ture =  (Boolean) weekdate.get(i).get("bool");
                    if (ture){
                        week_icon6.setImageResource(R.drawable.dot_do);
                    }else{
                        week_icon6.setImageResource(R.drawable.dot_nodo);
                    }
                    break;
                }
                week6.setText(week.get(5).subSequence(9,10));
                week_icon6.setImageResource(R.drawable.tm);
            }
        }else{
            for (int i=weekdate.size()-1;i>=0;i--) {
                if (weekdate.get(i).get("day").equals(week.get(5))) {
                    week6.setText(week.get(5).subSequence(8,10));
                    boolean ture =  (Boolean) weekdate.get(i).get("bool");
                    if (ture){
                        week_icon6.setImageResource(R.drawable.dot_do);
                    }else{
                        week_icon6.setImageResource(R.drawable.dot_nodo);
                    }
                    break;
                }
                week6.setText(week.get(5).subSequence(8,10));
                week_icon6.setImageResource(R.drawable.tm);
            }
        }
        if (weekdate.size() == 0){
            if(week.get(5).subSequence(8,9).equals("0")){
                week6.setText(week.get(5).subSequence(9,10));
            }else{
                week6.setText(week.get(5).subSequence(8,10));
            }
            week_icon6.setImageResource(R.drawable.tm);
        }
        // Seventh cell, week.get(6), same rules as the first.
        if (week.get(6).subSequence(8,9).equals("0")){
            for (int i=weekdate.size()-1;i>=0;i--) {
                if (weekdate.get(i).get("day").equals(week.get(6))) {
                    week7.setText(week.get(6).subSequence(9,10));
                    boolean ture =  (Boolean) weekdate.get(i).get("bool");
                    if (ture){
                        week_icon7.setImageResource(R.drawable.dot_do);
                    }else{
                        week_icon7.setImageResource(R.drawable.dot_nodo);
                    }
                    break;
                }
                week7.setText(week.get(6).subSequence(9,10));
                week_icon7.setImageResource(R.drawable.tm);
            }
        }else{
            for (int i=weekdate.size()-1;i>=0;i--) {
                if (weekdate.get(i).get("day").equals(week.get(6))) {
                    week7.setText(week.get(6).subSequence(8,10));
                    boolean ture =  (Boolean) weekdate.get(i).get("bool");
                    if (ture){
                        week_icon7.setImageResource(R.drawable.dot_do);
                    }else{
                        week_icon7.setImageResource(R.drawable.dot_nodo);
                    }
                    break;
                }
                week7.setText(week.get(6).subSequence(8,10));
                week_icon7.setImageResource(R.drawable.tm);
            }
        }
        if (weekdate.size() == 0){
            if(week.get(6).subSequence(8,9).equals("0")){
                week7.setText(week.get(6).subSequence(9,10));
            }else{
                week7.setText(week.get(6).subSequence(8,10));
            }
            week_icon7.setImageResource(R.drawable.tm);
        }

    }
    /**
     * Sentinel string for setDate; passing it selects the value of Util.getCurrentDate().
     */
    private static final String TODAY = "today";
    /**
     * Package-visible and null until setOnCalendarViewListener is called. The grid click and
     * refreshCalendar check for null before using it; onClick calls it directly.
     */
    onMFCalendarViewListener    calendarListener;
    /**
     * The month being displayed. The navigation methods change this one object in place, and the
     * title, the adapter and getSelectedMonth/getSelectedYear all read it.
     */
    private GregorianCalendar month;
    private CalendarAdapter calendaradapter;  //得到的是某个月的日期
    /**
     * A yyyy-MM-dd string set by init, setDate, a grid tap and, as a side effect, by getWeek.
     */
    private String              currentSelectedDate;
    private ExpandableHeightGridView             gridview;
    private Handler             handler;    //处理UI
    /**
     * Null until setDate runs; getInitialDate then falls back to the current date.
     */
    private String initialDate;
    private int gridviewSize;
    private View view;
    private Locale locale;
    private ImageView week_icon1;
    private ImageView week_icon2;
    private ImageView week_icon3;
    private ImageView week_icon4;
    private ImageView week_icon5;
    private ImageView week_icon6;
    private ImageView week_icon7;

    private TextView week1;
    private TextView week2;
    private TextView week3;
    private TextView week4;
    private TextView week5;
    private TextView week6;
    private TextView week7;
    private LinearLayout Linear_week1;
    private LinearLayout Linear_week2;
    private LinearLayout Linear_week3;
    private LinearLayout Linear_week4;
    private LinearLayout Linear_week5;
    private LinearLayout Linear_week6;
    private LinearLayout Linear_week7;
    private LinearLayout Linear_week;
    private ImageView header_arrow;
    /**
     * Parity of this counter decides what the header arrow does next. It starts at 1, so the first
     * tap shows the week strip.
     */
    int count = 1;
    /**
     * The date getWeek compares with each strip day to choose the highlighted cell.
     */
    private String currentNum;
    /**
     * False until the first arrow tap that opens the strip has built it with getWeek.
     */
    private boolean TheFrist;
    /**
     * Event maps with a "day" date string and a "bool" Boolean, as read by getWeek. setEvents
     * stores them here with duplicates kept.
     */
    private ArrayList<HashMap<String, Object>> data;
    private Animation rotateAnimation;  //翻转动画


    /**
     * week, date7, date15, dateTemp and weekdate are static, so all instances share them. init
     * replaces the lists, so each new view resets the lists every older view is using.
     */
    private static ArrayList<String> week;
    private static ArrayList<String> date7;
    private static ArrayList<String> date15;

    /**
     * Cursor that the day-stepping helpers both read, through their argument, and overwrite, which
     * lets a loop walk one day per call.
     */
    private static String dateTemp;

    private static ArrayList<HashMap<String, Object>> weekdate;

    @TargetApi(11)
    public MFCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MFCalendarView(Context context) {
        super(context);
        init(context);
    }

    public MFCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    TextView title;

    /**
     * Builds the whole view. It finds every child view before any listener can touch them, chooses
     * the month before creating the adapter that needs it, and creates the shared lists before
     * anything that fills them runs. The inflated layout is added to this LinearLayout only at the
     * end.
     */
    void init(final Context context) {
        view =  ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.mf_calendarview, null, false);
        header_arrow = (ImageView) view.findViewById(R.id.header_arrow);
        week1 = (TextView)view.findViewById(R.id.week1);
        week2 = (TextView)view.findViewById(R.id.week2);
        week3 = (TextView)view.findViewById(R.id.week3);
        week4 = (TextView)view.findViewById(R.id.week4);
        week5 = (TextView)view.findViewById(R.id.week5);
        week6 = (TextView)view.findViewById(R.id.week6);
        week7 = (TextView)view.findViewById(R.id.week7);

        title = (TextView) view.findViewById(R.id.title);
        Linear_week= (LinearLayout)view.findViewById(R.id.Linear_week);
        Linear_week1= (LinearLayout)view.findViewById(R.id.Linear_week1);
        Linear_week2= (LinearLayout)view.findViewById(R.id.Linear_week2);
        Linear_week3= (LinearLayout)view.findViewById(R.id.Linear_week3);
        Linear_week4= (LinearLayout)view.findViewById(R.id.Linear_week4);
        Linear_week5= (LinearLayout)view.findViewById(R.id.Linear_week5);
        Linear_week6= (LinearLayout)view.findViewById(R.id.Linear_week6);
        Linear_week7= (LinearLayout)view.findViewById(R.id.Linear_week7);

        Linear_week1.setOnClickListener(this);
        Linear_week2.setOnClickListener(this);
        Linear_week3.setOnClickListener(this);
        Linear_week4.setOnClickListener(this);
        Linear_week5.setOnClickListener(this);
        Linear_week6.setOnClickListener(this);
        Linear_week7.setOnClickListener(this);
        week_icon1 = (ImageView)view.findViewById(R.id.week_icon1);
        week_icon2 = (ImageView)view.findViewById(R.id.week_icon2);
        week_icon3 = (ImageView)view.findViewById(R.id.week_icon3);
        week_icon4 = (ImageView)view.findViewById(R.id.week_icon4);
        week_icon5 = (ImageView)view.findViewById(R.id.week_icon5);
        week_icon6 = (ImageView)view.findViewById(R.id.week_icon6);
        week_icon7 = (ImageView)view.findViewById(R.id.week_icon7);
        // Odd counts open the week strip with the arrow_rotate animation, and even counts go back
        // to the grid with arrow_rotate_f. setFillAfter keeps the arrow in its final pose after
        // each animation.
        header_arrow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (count%2==0){

                    OnVisiable(false);
                    rotateAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.arrow_rotate_f);
                    rotateAnimation.setFillAfter(true);
                    header_arrow.startAnimation(rotateAnimation);
                }else{
                    OnVisiable(true);
                    rotateAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.arrow_rotate);
                    rotateAnimation.setFillAfter(true);
                    header_arrow.startAnimation(rotateAnimation);
                    // The strip is built here only on its first opening, from the adapter's
                    // getPisition value. After that only grid taps rebuild it.
                    if (TheFrist == false){
                        getWeek(calendaradapter.getPisition());
                        TheFrist = true;
                    }
                }
                count++;
            }
        });

        // A non-empty saved "Date" preference, parsed as yyyy-MM-dd, overrides the initial date
        // for the starting month and selection. The saved string itself becomes
        // currentSelectedDate.
        String lastDate = PreferenceUtil.getInstance(context).getPreference("Date", "");
        if (!lastDate.equals("")){
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = sdf.parse(lastDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            month = (GregorianCalendar) GregorianCalendar.getInstance();
            month.setTime(date);
            currentSelectedDate = lastDate;
        }else {
            month = (GregorianCalendar) GregorianCalendar.getInstance();

            // With no saved date, the month comes from getInitialDate and the selection is that
            // moment formatted back to yyyy-MM-dd.
            month.setTimeInMillis(Util.dateToLong(getInitialDate()));
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Util.getLocale());
            currentSelectedDate = df.format(month.getTime());
        }
        calendaradapter = new CalendarAdapter(context, month);
        // The strip's highlight starts on the starting date.
        currentNum = currentSelectedDate;
        gridview = (ExpandableHeightGridView) view.findViewById(R.id.gridview);
        gridview.setAdapter(calendaradapter);
        gridviewSize = gridview.getCount();

        date7 = new ArrayList<String>();
        date15 = new ArrayList<String>();
        weekdate = new ArrayList<HashMap<String, Object>>();
        week = new ArrayList<String>();
        data = new ArrayList<HashMap<String, Object>>();
        handler = new Handler();
        // Posting defers setExpanded and notifyDataSetChanged until the Handler's thread runs its
        // queue, after init has returned.
        handler.post(calendarUpdater);
        // The title shows the year and the full month name of month; refreshCalendar uses the same
        // pattern.
        title.setText(DateFormat.format("yyyy \u5e74  MMMM",month));
        RelativeLayout previous = (RelativeLayout) view.findViewById(R.id.previous);
        // Each touch event on the control steps month back and redraws. Returning false leaves the
        // event unconsumed.
        previous.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                setPreviousMonth();
                refreshCalendar();
                return false;
            }
        });
        RelativeLayout next = (RelativeLayout) view.findViewById(R.id.next);
        // Same as the previous-month control, stepping month forward.
        next.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                setNextMonth();
                refreshCalendar();
                return false;
            }
        });
        // Handles a tap on a grid cell: it records the date, notifies the listener, rebuilds the
        // strip, may switch month, and finally sends a fifteen-day window to the listener.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((CalendarAdapter) parent.getAdapter()).setSelected(v);
                // dayString holds one yyyy-MM-dd string per grid position, so position indexes it
                // directly.
                currentSelectedDate = CalendarAdapter.dayString.get(position);
                /**
                 * 去前导0
                 */
                String gridvalueString = currentSelectedDate.split("-")[2].replaceFirst("^0*","");
                ((CalendarAdapter) parent.getAdapter()).setSelected(v);
                if ( calendarListener != null ) {
                    calendarListener.onDateChanged(currentSelectedDate);
                }
                currentNum = currentSelectedDate;
                // The strip is rebuilt from the tapped position before any month change below
                // refreshes the adapter.
                getWeek(position);
                int gridvalue = Integer.parseInt(gridvalueString);
                // A large day number near the top of the grid means the cell is a trailing day of
                // the previous month. For example, position 3 showing day 29 moves back a month. A
                // small day number past position 28, such as position 35 showing day 2, is a
                // leading day of the next month and moves forward.
                if ((gridvalue > 10)&&(position < 8)) {
                    setPreviousMonth();
                    refreshCalendar();
                } else if ((gridvalue < 15 )&&(position > 28)) {
                    setNextMonth();
                    refreshCalendar();
                }
                date7.clear();
                date15.clear();
                dateTemp = currentSelectedDate;
                // Each call reads dateTemp as its argument and then moves dateTemp one day
                // earlier, so seven calls put day-1 through day-7 into date7 in that order.
                for (int t=0;t<7;t++){
                    getSpecifiedDayBefore(dateTemp);
                }
                // Reversing date7 into date15 puts the days in ascending order, day-7 first,
                // before the tapped date is appended.
                for(int r=date7.size()-1;r>=0;r--){
                    date15.add(date7.get(r));
                }
                date15.add(currentSelectedDate);
                dateTemp = currentSelectedDate;
                // Restarting from the tapped date, seven calls append day+1 through day+7 straight
                // to date15. The listener therefore gets 15 ascending dates with the tapped date
                // at index 7.
                for (int t=0;t<7;t++){
                    getSpecifiedDayAfter(dateTemp);
                }
               if ( calendarListener != null ) {
                   calendarListener.onTwoWeek(date15);
               }

            }
        });

        this.addView(view);

    }

    /**
     * Changes the shared month in place. Callers follow it with refreshCalendar to redraw the grid
     * and the title.
     */
    protected void setNextMonth() {
        // From the last month, the year advances and the day resets to 1. Otherwise only the month
        // field moves and the day is kept, capped at the new month's last day.
        if (month.get(GregorianCalendar.MONTH) == month
                .getActualMaximum(GregorianCalendar.MONTH)) {
            month.set(month.get(GregorianCalendar.YEAR) + 1,
                    month.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            month.add(GregorianCalendar.MONTH, 1);
        }

    }

    /**
     * The mirror of setNextMonth. From the first month it jumps to the last month of the previous
     * year on day 1. Otherwise Calendar.add keeps the day and caps it at the new month's length,
     * so the 31st of a month before a 30-day month lands on the 30th.
     */
    protected void setPreviousMonth() {
        if (month.get(GregorianCalendar.MONTH) == month
                .getActualMinimum(GregorianCalendar.MONTH)) {
            month.set(month.get(GregorianCalendar.YEAR) - 1,
                    month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            month.add(GregorianCalendar.MONTH, -1);
        }
    }

    protected void showToast(String string) {
        Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
     */
    public int getSelectedMonth() {
        return month.get(GregorianCalendar.MONTH) + 1;
    }

    public int getSelectedYear() {
       return month.get(GregorianCalendar.YEAR);
    }

    /**
     * Rebuilds the adapter's days and queues the grid update, then retitles. The listener gets a
     * 1-based month, the year and the full month name.
     */
    public void refreshCalendar() {
        calendaradapter.refreshDays();
        handler.post(calendarUpdater);
        title.setText(DateFormat.format("yyyy \u5e74  MMMM", month));
        if ( calendarListener != null ) {
            calendarListener.onDisplayedMonthChanged(
                    month.get(GregorianCalendar.MONTH) + 1,
                    month.get(GregorianCalendar.YEAR),
                    (String) android.text.format.DateFormat.format("MMMM", month));
        }
    }
    public void setOnCalendarViewListener(onMFCalendarViewListener listener) {
        this.calendarListener = listener;
    }
    /**
     * Falls back to the current date while setDate has never run.
     */
    public String getInitialDate() {
        return initialDate == null ? Util.getCurrentDate() : initialDate;
    }

    /**
     * Accepts the TODAY sentinel or a date string that Util.dateToLong can read. It moves month to
     * that date and re-initialises the adapter with the current listener. It changes neither the
     * title nor currentNum, and it does not post an update.
     */
    public void setDate(String date) {
        if (date.equals(TODAY)) {
            initialDate = Util.getCurrentDate();
        } else {
            initialDate = date;
        }
        date = initialDate;
        currentSelectedDate = date;
        month.setTimeInMillis(Util.dateToLong(date));
        calendaradapter.initCalendarAdapter(month, calendarListener);
    }
    public String getSelectedDate() {
        return currentSelectedDate;
    }

    /**
     * data keeps the list as given, duplicates included, for getWeek. The adapter gets a copy with
     * duplicate maps removed. HashMap equality compares all keys and values, and the first
     * occurrence keeps its place.
     */
    public void setEvents(ArrayList<HashMap<String, Object>> dates ) {
        data = dates;
        Set set = new HashSet();
        ArrayList<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();
        for (Iterator iter = data.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (set.add(element))
                newList.add((HashMap<String, Object>) element);
        }
        for (int j = 0;j<newList.size();j++){
            // Prints each kept event map to standard output.
            System.out.println(newList.get(j)+"--------aaaaaa");
        }
        calendaradapter.setItems(newList);
        handler.post(calendarUpdater);
    }

    /**
     * Runs on the Handler: it switches the grid's expanded mode on, then tells the adapter its
     * data changed so the grid redraws.
     */
    public Runnable calendarUpdater = new Runnable() {
        @Override
        public void run() {
            gridview.setExpanded(true);
            calendaradapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns the day before specifiedDay as yyyy-MM-dd, sets dateTemp to it and appends it to
     * date7. Because Calendar is lenient, day 1 minus one becomes DATE 0, which rolls back to the
     * last day of the previous month.
     */
    public static String getSpecifiedDayBefore(String specifiedDay) {//参数是指定日期，输出是参数日期减一天
        Calendar c = Calendar.getInstance();
        Date date=null;
        try {
            try {
                // With the yy pattern a four-digit year in the input is read literally, so
                // yyyy-MM-dd strings from this class parse to the right year.
                date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (org.apache.http.ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day - 1);
        String dayBefore = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        dateTemp = dayBefore;
        date7.add(dayBefore);
        return dayBefore;
    }

    /**
     * Returns the day after specifiedDay as yyyy-MM-dd, sets dateTemp to it and appends it to
     * date15, not date7. Setting DATE one past the month's last day rolls over to day 1 of the
     * next month.
     */
    public static String getSpecifiedDayAfter(String specifiedDay) {//参数是指定日期，输出是参数日期加一天
        Calendar c = Calendar.getInstance();
        Date date=null;
        try {
            try {
                date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (org.apache.http.ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        // Lenient Calendar turns an out-of-range DATE into the right date in the next month, and
        // the same happens across a year boundary.
        c.set(Calendar.DATE, day + 1);
        String dayAfter = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        dateTemp = dayAfter;
        date15.add(dayAfter);
        return dayAfter;
    }
}
