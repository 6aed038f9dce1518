/*
 * Draws a month calendar as a 7-column, 6-row grid of 42 day cells under a weekday header, and
 * turns taps into either a single date or a start and end range that it reports to
 * OnDateRangeSelectedListener. onDraw calls computeDays to fill dayNumbers and the month boundary
 * indices. drawSelectedRange then paints the highlights, and the day numbers are drawn over them.
 * One Calendar instance is shared and repositioned by the drawing and touch code. Cell sizes and
 * paints come from CalendarStyle.initPaints, which onLayout runs once onMeasure has fixed the view
 * size, and which must have run before the first draw.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.utils.DensityUtils;
import com.zalvorio.enwepoker.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarView extends View implements View.OnTouchListener {
	
	/**
	 * Grid index of today's cell, or -1 when the displayed month is not today's month; it is
	 * recomputed on every draw.
	 */
	int todayIndex;
	/**
	 * Grid index one past the displayed month's last day; cells from here to 41 belong to the next
	 * month.
	 */
	private int lastDayIndex;
	/**
	 * Grid index of day 1 of the displayed month, from 1 to 7, so cell 0 always shows the previous
	 * month.
	 */
	private int firstDayOffset;

	public CalendarStyle style;
	
	private Calendar calendar;

	/**
	 * Any date inside the month being shown; only its year and month pick the grid, but its time
	 * of day is carried into every date built from the grid.
	 */
	private Date displayedMonth;
	private Date today;
	private Date clickedDate;
	
	/**
	 * Dates of the first and last grid cells, which may fall in the adjacent months; they let
	 * range drawing be skipped when the selection lies outside the grid.
	 */
	private Date monthFirstDate;
	private Date monthLastDate;
	
	/**
	 * Day-of-month number shown in each of the 42 cells, row by row from the top left.
	 */
	private int[] dayNumbers = new int[42];
	
	// 为 true 时下一次点击选择开始日期，否则选择截止日期
	private boolean readyForRangeStart = true; 

	// 是否允许选择日期范围
	private boolean selectMore = false; 

	private int clickedIndex;
	
	/**
	 * Set on the first ACTION_UP; until then the start cell of the range is not highlighted.
	 */
	private boolean hasTouched = false;

	private CalendarView.OnDateRangeSelectedListener listener;
	
	private boolean isToday = false;
	/**
	 * Both ends start as today; once onTouch completes a range, start is never after end.
	 */
	public Date selectedEndDate;
	public Date selectedStartDate;

	
	private Context context;
	
	private int screenWidth;
	private int screenHeight;
	

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CalendarView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void init(){
		// Selection and display start from the same Date object, so they share one time of day,
		// which findSelectedIndices relies on when it compares dates exactly.
		Date today = new Date();
		this.today = today;
		this.selectedEndDate = today;
		this.selectedStartDate = today;
		this.displayedMonth = today;
		
		calendar = Calendar.getInstance();
		calendar.setTime(displayedMonth);
		
		style = new CalendarStyle();
		style.density = getResources().getDisplayMetrics().density;
		
		screenWidth = DensityUtils.getScreenWidth(TApplication.appContext);
		screenHeight = DensityUtils.getScreenHeight(TApplication.appContext);
		
		setBackgroundColor(style.backgroundColor);
		setOnTouchListener(this);
	}
	
	
	// 日历样式
	public class CalendarStyle {
		public float density;
		
		public float topOffset;
		public float headerHeight;
		public float cellWidth;
		public float cellHeight;
		
		public int viewWidth;
		public int viewHeight;
		
		public int backgroundColor = Color.parseColor("#383838");
		
		private int dayTextColor = Color.parseColor("#BBBCBC");
		private int gridColor = Color.parseColor("#666666");
		private int otherMonthColor = Color.parseColor("#5C5C5C");
		public int todayTextColor = Color.parseColor("#d5d092");
		public int todayCircleColor = Color.parseColor("#d5d092");
		
		// 选中范围的填充色
		public int rangeFillColor = Color.parseColor("#7f1a1c19");
		public int selectedColor = Color.parseColor("#d4cf92");
		public String[] weekdayNames = new String[]{
			"Sun",
			"Mon",
			"Tues",
			"Wed",
			"Thur",
			"Fri",
			"Sat"
		};
		
		public Paint gridPaint; 
		public Paint textPaint;
		public Paint weekPaint;
		public Paint dayPaint;
		public Paint circlePaint;
		public Paint fillPaint;
		
		public Path gridPath;
		
		public float lineWidth;
		public void initPaints(){
			// One sixth of the view height is the reference. With viewHeight 800 this is 133.3,
			// the header gets 133.3 × 1.3 × 0.7 ≈ 121.3, and each of the six rows gets (800 −
			// 121.3) / 6.5 ≈ 104.4, leaving half a row spare at the bottom.
			float height = viewHeight / 6.0f; 
			
			topOffset = height * 0.0f;
			headerHeight = (float) ((height + height * 0.3f) * 0.7);
			cellHeight = (viewHeight - topOffset - headerHeight ) / 6.5f;
			// Integer division of the width by 9 means the seven columns take 7/9 of the width;
			// for example, 1080 px gives 120 px cells, and the grid ends at 840 px.
			cellWidth = viewWidth/9;
			
			gridPaint = new Paint();
			gridPaint.setColor(otherMonthColor);
			gridPaint.setStyle(Paint.Style.STROKE);
			
			// 初始化分割线宽度
			lineWidth = (float) (0.5 * density);
			// Half a density-independent pixel, but never thinner than 1 px: density 3 gives 1.5,
			// and density 1.5 gives 0.75, which is raised to 1.
			lineWidth = lineWidth < 1.0f ? 1.0f : (lineWidth);
			gridPaint.setStrokeWidth(lineWidth);
			
			textPaint = new Paint();
			textPaint.setColor(dayTextColor);
			textPaint.setAntiAlias(true);
			float textSize = cellHeight * 0.4f;
			Log.d("anCalendar", "text size:"+textSize);
			textPaint.setTextSize(textSize);
			
			
			weekPaint = new Paint();
			weekPaint.setColor(dayTextColor);
			weekPaint.setAntiAlias(true);
			float weekTextSize = headerHeight * 0.4f;
			weekPaint.setTextSize(weekTextSize);
			
			dayPaint = new Paint();
			dayPaint.setColor(dayTextColor);
			dayPaint.setAntiAlias(true);
			float dayTextSize = cellHeight * 0.3f;
			dayPaint.setTextSize(dayTextSize);
			
			gridPath = new Path();
			gridPath.rLineTo(viewWidth, 0);
			
			gridPath.moveTo(0, topOffset+headerHeight);
			gridPath.rLineTo(viewWidth, 0);
			
			for(int i=1; i<6; i++){
				gridPath.moveTo(0, topOffset+headerHeight+i*cellHeight);
				gridPath.rLineTo(viewWidth, 0);
				gridPath.moveTo(i*cellWidth, topOffset);
				gridPath.rLineTo(0, viewHeight-topOffset);
			}
			
			gridPath.moveTo(cellWidth*6, topOffset);
			gridPath.rLineTo(0, viewHeight-topOffset);
			
			circlePaint = new Paint();
			circlePaint.setAntiAlias(true);
			circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			circlePaint.setColor(gridColor);
			
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(selectedColor);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The incoming measure specs are ignored: the view is always full screen width and two
		// fifths of the screen height, so 1080 × 2340 gives 1080 × 936.
		style.viewWidth = getResources().getDisplayMetrics().widthPixels;
		style.viewHeight = getResources().getDisplayMetrics().heightPixels * 2 / 5;
		
		int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(style.viewWidth, MeasureSpec.EXACTLY);
		int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(style.viewHeight, MeasureSpec.EXACTLY);
		setMeasuredDimension(newWidthMeasureSpec, newHeightMeasureSpec);
		// super.onMeasure then stores the exact sizes carried by these EXACTLY specs.
		super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.d("anCalendar", "[onLayout] changed:"+(changed?"new size":"not change")+" left:"+left+" top:"+top+" right:"+right+" bottom:"+bottom);
		// Paints and cell sizes are rebuilt only when the size changed, using the viewWidth and
		// viewHeight that onMeasure just stored.
		if(changed){
			style.initPaints();
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		Log.d("anCalendar", "onDraw");
		//先绘制周日到周六的字体  
		float baseY = style.topOffset + style.headerHeight * 3 / 4; 
		// Each weekday name is centred in its column, with its baseline three quarters of the way
		// down the header.
		for(int i=0; i<style.weekdayNames.length; i++){
			float offsetX = i * style.cellWidth + (style.cellWidth-style.weekPaint.measureText(style.weekdayNames[i]))/2;
			canvas.drawText(style.weekdayNames[i], offsetX, baseY , style.weekPaint);
		}
		
		// Must run before the range and today calculations, which read firstDayOffset,
		// lastDayIndex and dayNumbers.
		computeDays();
		
		// Drawn before the numbers so the highlight rectangles sit underneath the text.
		drawSelectedRange(canvas);
		
		todayIndex = -1;
		calendar.setTime(displayedMonth); 
		// Year and zero-based month are joined into a string, such as "20242" for March 2024, and
		// compared with today's to decide whether today is in this grid.
		String yearAndmonth = ""+calendar.get(Calendar.YEAR)+calendar.get(Calendar.MONTH);
		calendar.setTime(today);
		if(yearAndmonth.equals(""+calendar.get(Calendar.YEAR)+calendar.get(Calendar.MONTH))){
			// Day 15 in a month whose day 1 sits at index 3 lands at index 17.
			todayIndex = calendar.get(Calendar.DAY_OF_MONTH)+firstDayOffset-1;
		}
		
		// 绘制日历内容字体
		for(int i=0; i<42; i++){
			int color = style.dayTextColor;
			
			// Cells outside the displayed month are greyed; only a cell of the displayed month can
			// get the today colour and circle.
			if(isBeforeMonth(i)){
				color = style.otherMonthColor;
			}else if(isAfterMonth(i)){
				color = style.otherMonthColor;
			}else{
				if(todayIndex != -1){
					if(i == todayIndex){
						// drawSelectedRange sets todayTextColor to white whenever the selection
						// overlaps the grid, and nothing sets it back, so from then on today's
						// number is white inside its circle.
						color = style.todayTextColor;
						drawDayCircle(canvas, i, style.todayCircleColor,false);
					}
				}
			}
			
			drawDayText(canvas, i, ""+dayNumbers[i], color);
		}
		
		
		super.onDraw(canvas);
	}
	
	
	// 日历计算方法
	private void computeDays(){
		calendar.setTime(displayedMonth);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Sunday is mapped to 8, so a month
		// starting on Sunday begins at index 7 and leaves a full first row of the previous month;
		// a Wednesday start (4) gives index 3.
		int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
		Log.d("anCalendar", "day in week:"+dayInWeek);
		dayInWeek = dayInWeek == 1 ? 8 : dayInWeek; 
		int dayIndex = dayInWeek - 1;
		firstDayOffset = dayIndex;
		dayNumbers[dayIndex] = 1;
		if(dayIndex > 0){
			
			// Day 0 rolls back to the last day of the previous month, for example 30, which is
			// then written into the leading cells counting down.
			calendar.set(Calendar.DAY_OF_MONTH, 0);
			int lastDay = calendar.get(Calendar.DAY_OF_MONTH);
			
			for(int k = dayIndex-1; k>=0; k--){
				dayNumbers[k] = lastDay;
				lastDay--;
			}
			
			// The calendar is still in the previous month here, so this makes monthFirstDate the
			// date of cell 0.
			calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[0]);
		}
		
		monthFirstDate = calendar.getTime();
		
		calendar.setTime(displayedMonth);
		calendar.add(Calendar.MONTH, 1);
		// Adding a month and then setting day 0 yields the last day of the displayed month, for
		// example 31.
		calendar.set(Calendar.DAY_OF_MONTH, 0);
		int lastDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		
		for(int k=1; k<lastDayOfMonth; k++){
			dayNumbers[dayIndex+k] = k+1;
		}
		
		// With day 1 at index 3 and 31 days, lastDayIndex is 34, and cells 34 to 41 show 1 to 8 of
		// the next month.
		lastDayIndex = dayIndex + lastDayOfMonth;
		
		for(int k=dayIndex+lastDayOfMonth; k<42; k++){
			dayNumbers[k] = k-(dayIndex+lastDayOfMonth)+1;
		}
		
		if(lastDayIndex < 42){
			// Steps from the displayed month's last day into the next month, so setting day
			// dayNumbers[41] gives the date of the last cell.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[41]);
		monthLastDate = calendar.getTime();
	}
	
	// 绘制文字
	private void drawDayText(Canvas canvas, int dayIndex, String text, int color){
		int column = getColumn(dayIndex);
		int row = getRow(dayIndex);
		
		style.dayPaint.setColor(color);
		
		float offsetY = style.topOffset + style.headerHeight;
		
		
		// Row and column are 1-based; the baseline sits three quarters of the way down the cell.
		float baseY = offsetY + (row - 1) * style.cellHeight + style.cellHeight * 3 / 4;
		
		float baseX = (column - 1) * style.cellWidth + (style.cellWidth - style.dayPaint.measureText(text)) / 2;
		
		
		
		canvas.drawText(text, baseX, baseY, style.dayPaint);
		
	}

	private void drawDayHighlight(Canvas canvas, int dayIndex ,int color){
		int column = getColumn(dayIndex);
		int row = getRow(dayIndex);
		
		// The rectangle is inset by the grid line width and shifted down by 3 dp at both top and
		// bottom.
		int intervalWidth = DensityUtils.dp2px(getContext(),3);
		
		style.fillPaint.setColor(color);

		float offsetX = (column - 1) * style.cellWidth;
		float baseX = offsetX + style.lineWidth;
		
		float offsetY = style.topOffset + style.headerHeight + style.lineWidth;
		float baseY = offsetY + (row - 1) * style.cellHeight;
		
		// Moves the shared calendar's day within whatever month it currently holds; the result is
		// only logged.
		calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[dayIndex]);
		String temp = formatDate(calendar.getTime());
		LogUtils.log("Log","temp:" + temp);

		canvas.drawRect(baseX, baseY + intervalWidth, baseX+style.cellWidth-style.lineWidth, baseY+style.cellHeight-style.lineWidth + intervalWidth, style.fillPaint);
	}
	
	/**
	 * Puts the selection and the displayed month back on a fresh today and clears hasTouched.
	 * readyForRangeStart is left as it is, and nothing is invalidated here, so the change appears
	 * on the next draw.
	 */
	public void resetSelection(){
		hasTouched = false;
		Date today = new Date();
		this.today = today;
		this.selectedEndDate = today;
		this.selectedStartDate = today;
		this.displayedMonth = today;
		
	}
	
	private void drawDayCircle(Canvas canvas, int dayIndex ,int color, boolean isFilled){
		int column = getColumn(dayIndex);
		int row = getRow(dayIndex);
		
		// The paint style set here is put back to FILL once the circle is drawn.
		style.dayPaint.setColor(color);
		
		if(isFilled){
			style.dayPaint.setStyle(Paint.Style.FILL);
		}else{
			style.dayPaint.setStyle(Paint.Style.STROKE);
		}
		
		float offsetY = style.topOffset + style.headerHeight;
		// The circle centre sits two thirds of the way down the cell. Its horizontal position
		// comes from the width of "20", so every cell uses the same offset, and the radius is 12
		// dp.
		float baseY = offsetY + (row - 1) * style.cellHeight + style.cellHeight * 3 / 4.5f;
		
		float baseX = (column - 1) * style.cellWidth + (style.cellWidth - style.dayPaint.measureText("20")) / 1.4f;
		
		canvas.drawCircle(baseX, baseY  , DensityUtils.dp2px(getContext(), 12), style.dayPaint);
		style.dayPaint.setStyle(Paint.Style.FILL);
		

	}
	
	
	/**
	 * 当前月份的日期有三种情况
	 *
	 * 1. 在两个月之间，就是开始在上个月, 结束在下个月2. 另外2种都在当前月 3.
	 * 完全在当前月
	 */
	private void drawSelectedRange(Canvas canvas) {
		// Nothing is drawn unless the selection overlaps the 42 displayed dates.
		if (selectedStartDate == null || selectedEndDate == null) {
			return;
		}

		// 如果结束日期在显示的第一天之前
		if (selectedEndDate.before(monthFirstDate)) {
			return;
		}

		// 如果开始日期，在结束月后面 即 选择日期不在已显示的月范围内时
		if (selectedStartDate.after(monthLastDate)) {
			return;
		}

		int[] index = {-1,-1};

		// 先看上一个月中是否包含。
		calendar.setTime(displayedMonth);
		// The three scans cover the leading previous-month cells, the month's own cells and the
		// trailing cells, each with the calendar set to the month those cells belong to. A later
		// scan runs only while the end date is still unfound.
		calendar.add(Calendar.MONTH, -1);

		findSelectedIndices(0, firstDayOffset, calendar, index);

		// 如果开始日期在上月, 判断结束日期是否在本月
		if (index[1] == -1) {
			// 查找本月
			calendar.setTime(displayedMonth);
			findSelectedIndices(firstDayOffset, lastDayIndex, calendar, index);
		}

		// 如果上个月，和这个月都没找到
		if (index[1] == -1) {
			// 查找下个月
			calendar.setTime(displayedMonth);
			calendar.add(Calendar.MONTH, 1);
			findSelectedIndices(lastDayIndex, 42, calendar, index);
		}

		// A start before the grid begins the highlight at cell 0, and an end after the grid ends
		// it at cell 41.
		if (index[0] == -1){
			index[0] = 0;
		}

		if(index[1] == -1){
			index[1] = 41;
		}
		for(int i = index[0]; i <= index[1]; i++){
			// The start cell sets the colours. Before any touch, selectedColor becomes transparent
			// and the start is not drawn, so the end cell, drawn later with selectedColor, is
			// invisible too. After a touch, both ends use the solid colour and the cells between
			// use rangeFillColor.
			if(i == index[0]){
				style.todayTextColor = Color.WHITE;
				if(hasTouched ){
					style.selectedColor = Color.parseColor("#d4cf92");
					drawDayHighlight(canvas, i, style.selectedColor);
				}else{
					style.selectedColor = getResources().getColor(R.color.transparent);
				}
			}else if(i == index[1]){
				drawDayHighlight(canvas, i, style.selectedColor);
			}else{
				drawDayHighlight(canvas, i, style.rangeFillColor);
			}
		}


	}

	/**
	 * 形成选择月的选择索引
	 */
	private void findSelectedIndices(int startIndex, int endIndex, Calendar calendar, int[] index){
		// Dates match only on compareTo == 0, that is, to the millisecond, so a hit needs the
		// selected dates to carry the same time of day as this calendar, which takes it from
		// displayedMonth.
		for(int k = startIndex; k < endIndex; k++){
			calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[k]);
			Date date = calendar.getTime();
			String temp = formatDate(date);

			Log.d("anCalendar", "temp:"+temp);
			isToday = isEqualDate(temp ,getTodayString());
			


			if(date.compareTo(selectedStartDate) == 0){
				
				index[0] = k;
			}
			
			if(date.compareTo(selectedEndDate) == 0 ){
				index[1] = k;
				break;
			}
		}
	}

	public Date getSelectedStartDate() {
		return selectedStartDate;
	}

	public Date getSelectedEndDate() {
		return selectedEndDate;
	}
	
	private boolean isBeforeMonth(int dayIndex){
		if(dayIndex < firstDayOffset){
			return true;
		}
		
		return false;
	}
	
	private boolean isAfterMonth(int dayIndex){
		if(dayIndex >= lastDayIndex){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Both return 1-based positions: index 9 is column 3 in row 2.
	 */
	private int getColumn(int dayIndex){
		return dayIndex%7 + 1;
	}
	
	private int getRow(int dayIndex){
		return (dayIndex / 7) + 1;
	}
	
	public String getYearAndmonth() {
		
		calendar.setTime(displayedMonth);

		// The month is one-based and unpadded, for example "2024-3" for March.
		return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
	}

	/**
	 *移动到前一个月
	 */
	public String previousMonth(){
		calendar.setTime(displayedMonth);
		// Calendar.add clamps the day to the shorter month, so 31 March becomes 29 February in a
		// leap year; only the month matters for the grid.
		calendar.add(Calendar.MONTH, -1);
		displayedMonth = calendar.getTime();
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * 移动到下一个月
	 */
	public String nextMonth(){
		calendar.setTime(displayedMonth);
		calendar.add(Calendar.MONTH, 1);
		displayedMonth = calendar.getTime();
		invalidate();
		return getYearAndmonth();
	}
	
	
	
	public void setCalendarData(Date date) {
		calendar.setTime(date);
		// Only the displayed month changes; the selection is kept.
		displayedMonth = date;
		invalidate(); 
	}

	public void getCalendatData() {
		calendar.getTime();
	}
	

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	private void handleTouchDown(float x, float y){
		if(y > style.topOffset + style.headerHeight){
			// Touches in the header are ignored; x = 250 with 120 px cells gives column 3. Columns
			// 8 and 9, the spare right part of the width, and anything below row 6 are dropped.
			int column = (int) (Math.floor(x / style.cellWidth) + 1);
			int row = (int) (Math.floor((y-style.topOffset - style.headerHeight) / ((float)style.cellHeight)) + 1);
			
			// 只响应 7 列 6 行日期网格内的点击
			if(column <= 7 && row <= 6){
				// Row 2, column 3 gives index 9.
				clickedIndex = ((row - 1) * 7 + column - 1);
				Log.d("anCalendar", "downIndex:"+clickedIndex);
				
				calendar.setTime(displayedMonth);
				// Greyed cells belong to the adjacent month, so the calendar is moved there before
				// the day number is applied.
				if(isBeforeMonth(clickedIndex)){
					calendar.add(Calendar.MONTH, -1);
				}else if(isAfterMonth(clickedIndex)){
					calendar.add(Calendar.MONTH, 1);
				}
				
				calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[clickedIndex]);
				clickedDate = calendar.getTime();
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true below consumes ACTION_DOWN, which is what makes the view receive the
		// matching ACTION_UP.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handleTouchDown(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				hasTouched = true;
				// clickedDate stays as set by the last tap inside the grid, so a tap outside it
				// reuses that date.
				if (clickedDate != null) {
					if (selectMore) {
						// In range mode the first tap sets a one-day range and waits. The second
						// tap completes it in order: a start on the 10th followed by a tap on the
						// 5th gives the 5th to the 10th, and only then is the listener told.
						if (!readyForRangeStart) {

							/*
							 * 如果点击的天数在开始日期之前， 则取点击的天数作为开始日期， 而终止日期则为开始日期; 将readyForRangeStart
							 * 置true 表明可进行新的选择
							 */
							if (clickedDate.before(selectedStartDate)) {
								selectedEndDate = selectedStartDate;
								selectedStartDate = clickedDate;
							}else{
								selectedEndDate = clickedDate;
							}

							readyForRangeStart = true;
							 
							// 回调响应范围时间方法
							listener.onDateRangeSelected(this.selectedStartDate, this.selectedEndDate, clickedDate);
						} else {
							// 记录开始日期，等待选择截止日期
							this.selectedStartDate = clickedDate;
							this.selectedEndDate = clickedDate;
							readyForRangeStart = false;

						}
					} else {
						// 如果不能选择连续的
						this.selectedStartDate = clickedDate;
						this.selectedEndDate = clickedDate;

						// Single mode reports every tap; the listener must be set before the first
						// tap, because it is called without a check.
						listener.onDateRangeSelected(this.selectedStartDate, this.selectedEndDate, clickedDate);
					}
					invalidate();
				}
				break;
			default:
					break;
		}	
			return true;
	}
	
	
	public interface OnDateRangeSelectedListener {
		
		void onDateRangeSelected(Date startDate, Date endDate, Date curDate);
	}

	public void setOnItemClickListener(
			OnDateRangeSelectedListener clickListener) {
		listener = clickListener;
	}

	/**
	 * Formats the current clock time as yyyy-MM-dd, with a new formatter on each call.
	 */
	public String getTodayString(){
		Date currentTime = new Date(System.currentTimeMillis());

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		String temp = formatter.format(currentTime);
		return temp;
	}
	public boolean isEqualDate(String string1 ,String string2){
		if (string1.equals(string2)) {
			return true;
		}
		return false;
	}
	public static String formatDate(Date date) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		return format.format(date);
	}
}
