/*
 * Handles a tap on a calendar cell. It clears the shared adapter's selection and highlight, marks
 * the tapped view, and restores the previously selected view. It then records the new selection in
 * the static CalendarActivity.selectedDate array and, if the cell's tag is selectable, passes the
 * date to onDateSelected.
 */
package com.zalvorio.enwepoker.customview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zalvorio.enwepoker.activity.CalendarActivity;
import com.zalvorio.enwepoker.adapter.CalendarAdapter;
import com.zalvorio.enwepoker.utils.CalendarHelper;
import com.zalvorio.enwepoker.utils.LogUtils;

public class CalendarItemClickListener implements AdapterView.OnItemClickListener{
	private Context context;
	private Activity activity;
	private static final String TAG = CalendarItemClickListener.class.getCanonicalName();
	public CalendarItemClickListener(Context context,Activity activity){
		this.context = context;
		this.activity = activity;
	}


	@SuppressWarnings("unused") 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		CalendarAdapter.ChatMessageTag tag = (CalendarAdapter.ChatMessageTag)view.getTag();
		CalendarActivity.calendarAdapter.resetSelection();
		CalendarActivity.calendarAdapter.resetHighlight();
		CalendarActivity.calendarAdapter.setViewState(view, "0");
		
		// This runs before selectedView and selectedDate are overwritten below, so the old view is
		// restored with the old date data. Tapping the already selected view again skips the
		// restore.
		if(CalendarActivity.selectedView != null&& CalendarActivity.selectedView != view){
			CalendarActivity.calendarAdapter.restoreViewState(CalendarActivity.selectedView, CalendarActivity.selectedDate);
		}
		CalendarActivity.selectedView = view;
		int daysim = CalendarActivity.calendarAdapter.getDayItem(position).getDay();
		int yearsim = CalendarActivity.calendarAdapter.getYear();
		int monthsim = CalendarActivity.calendarAdapter.getMonth();
		// Slot 0 holds the grid position, slot 1 the day number, and slot 2 the number of days in
		// the adapter's month.
		CalendarActivity.selectedDate[0] = position;
		CalendarActivity.selectedDate[1] = daysim;
		CalendarHelper calendarhelper = new CalendarHelper();
		CalendarActivity.selectedDate[2] = calendarhelper.getDaysInMonth(yearsim, monthsim);
		LogUtils.log("Log", "选择的日期============"+ yearsim + "-" + monthsim + "-" +daysim);
		if(tag.selectable){	
			// The month is passed one lower than the adapter's value, so adapter month 3 arrives
			// here as 2.
			onDateSelected(yearsim,monthsim-1,daysim);
		}
	}




	/**
	 * Does nothing here; a subclass overrides it to receive the chosen date.
	 */
	public void onDateSelected(int year,int month,int day){
		
	}
}
