package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvorio.enwepoker.utils.CalendarHelper;

import java.util.Calendar;

/**
 * Month grid for CalendarActivity's 7-column GridView: 42 cells (6 weeks from Sunday); cells
 * before the 1st and after the last day belong to the previous and next month and are not
 * selectable. The month shown is today's month moved by monthOffset.
 */
public class CalendarAdapter extends BaseAdapter {
	private static final int CELLS = 42;
	private static final int TODAY_COLOR = 0x33d5d092;
	private static final int SELECTED_COLOR = 0x88d4cf92;

	/** Tag of every cell. */
	public static class ChatMessageTag {
		public boolean selectable;
	}

	/** One cell's day of month. */
	public static class DayItem {
		private int day;

		DayItem(int day) {
			this.day = day;
		}

		public int getDay() {
			return day;
		}
	}

	private Context context;
	private int year;
	private int month;
	private int firstIndex;
	private int lastIndex;
	private int todayIndex = -1;
	private DayItem[] days = new DayItem[CELLS];
	private View todayView;
	private View selectedView;

	public CalendarAdapter(Context context, Activity activity, Resources resources, int monthOffset, int dayOffset,
			int todayYear, int todayMonth, int todayDay) {
		this.context = context;
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(todayYear, todayMonth - 1, 1);
		calendar.add(Calendar.MONTH, monthOffset);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		firstIndex = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		CalendarHelper helper = new CalendarHelper();
		int daysInMonth = helper.getDaysInMonth(year, month);
		lastIndex = firstIndex + daysInMonth - 1;
		calendar.add(Calendar.MONTH, -1);
		int daysBefore = helper.getDaysInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
		for (int i = 0; i < CELLS; i++) {
			if (i < firstIndex) {
				days[i] = new DayItem(daysBefore - firstIndex + i + 1);
			} else if (i <= lastIndex) {
				days[i] = new DayItem(i - firstIndex + 1);
			} else {
				days[i] = new DayItem(i - lastIndex);
			}
		}
		if (year == todayYear && month == todayMonth) {
			todayIndex = firstIndex + todayDay - 1;
		}
	}

	@Override
	public int getCount() {
		return CELLS;
	}

	@Override
	public Object getItem(int position) {
		return days[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 16, 0, 16);
		cell.setText(String.valueOf(days[position].getDay()));
		ChatMessageTag tag = new ChatMessageTag();
		tag.selectable = position >= firstIndex && position <= lastIndex;
		cell.setTag(tag);
		cell.setTextColor(tag.selectable ? Color.WHITE : Color.GRAY);
		if (position == todayIndex) {
			todayView = cell;
			cell.setBackgroundColor(TODAY_COLOR);
		} else {
			cell.setBackgroundColor(Color.TRANSPARENT);
		}
		return cell;
	}

	/**
	 * CalendarActivity compares position + 7 with this and position with getLastOffset() - 7, so
	 * both count one week row more than the grid index of the first and last day.
	 */
	public int getFirstOffset() {
		return firstIndex + 7;
	}

	public int getLastOffset() {
		return lastIndex + 7;
	}

	public DayItem getDateItem(int position) {
		return days[position];
	}

	public DayItem getDayItem(int position) {
		return getDateItem(position);
	}

	public int getYear() {
		return year;
	}

	/** 1 to 12. */
	public int getMonth() {
		return month;
	}

	public void markSelected(View view, String state) {
		setViewState(view, state);
	}

	/** Marks the tapped cell as the selection. */
	public void setViewState(View view, String state) {
		view.setBackgroundColor(SELECTED_COLOR);
		selectedView = view;
	}

	public void resetSelection() {
		if (selectedView != null) {
			selectedView.setBackgroundColor(selectedView == todayView ? TODAY_COLOR : Color.TRANSPARENT);
			selectedView = null;
		}
	}

	public void resetHighlight() {
		if (todayView != null && todayView != selectedView) {
			todayView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/** Puts a previously selected cell back; state[0] is its position. */
	public void restoreViewState(View view, int[] state) {
		view.setBackgroundColor(state[0] == todayIndex ? TODAY_COLOR : Color.TRANSPARENT);
	}
}
