/*
 * Shows a bottom-anchored picker dialog with up to five wheels (year, month, day, hour, minute)
 * and hands the chosen value, as text, to a MenuResultListener. The static show methods store
 * showType and olderTime in static fields before constructing the dialog, because the
 * constructor's initDialog reads them to pick the visible wheels and starting values. initDialog
 * fills the string lists, seeds the select* fields through initData, and gives each wheel its own
 * adapter. It also registers listeners that copy each wheel's text into the matching select* field
 * and rebuild the day list when the year or month changes. OK formats those fields by showType for
 * the listener, and each button then plays the hide animation and dismisses the dialog after a
 * delay.
 */
package com.torritro.shop.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torritro.shop.R;
import com.torritro.shop.callback.MenuResultListener;
import com.torritro.shop.view.wheel.AbstractWheelTextAdapter;
import com.torritro.shop.view.wheel.OnWheelChangedListener;
import com.torritro.shop.view.wheel.OnWheelScrollListener;
import com.torritro.shop.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 日历控件
 *
 */
public class CalendarDialog extends Dialog implements OnClickListener {
	private View vChangeBirth, vChangeBirthChild;
	private WheelView wvYear, wvMonth, wvDay, wvHour, wvMinute;
	private Handler handler;
	private Animation hideAction, showAction;
	private View content;
	private TextView btnCancel, btnSure;
	private Context context;
	private MenuResultListener listener;
	private CalendarTextAdapter mMonthAdapter;
	private CalendarTextAdapter mYearAdapter;
	private CalendarTextAdapter mDayAdapter;
	private CalendarTextAdapter mHourAdapter, mMinuteAdapter;
	/**
	 * Days in the month last passed to calDays, or today's date when that month is the current
	 * one; setMonth reads it as its loop bound.
	 */
	private int day;
	private ArrayList<String> array_years = new ArrayList<String>();
	private ArrayList<String> array_months = new ArrayList<String>();
	private ArrayList<String> array_days = new ArrayList<String>();
	private ArrayList<String> array_hours = new ArrayList<String>();
	private ArrayList<String> array_minutes = new ArrayList<String>();
	/**
	 * Field initializers run before the constructor body, so these already hold today's year and
	 * 1-based month when initDialog starts.
	 */
	private int currentYear = getYear();
	private int currentMonth = getMonth();
	private int currentDay = 1;
	/**
	 * Text sizes for the selected item and for the other items; setTextViewSize and every adapter
	 * use them.
	 */
	private int maxTextSize = 24;
	private int minTextSize = 14;
	private String selectYear;
	private String selectMonth;
	private String selectDay;
	/**
	 * Still false when initDialog checks it, because only setDate sets it and setDate runs later,
	 * inside initData.
	 */
	private boolean issetdata = false;

	/**
	 * Static, so every dialog shares these values; each show method overwrites both just before
	 * constructing.
	 */
	private static int showType;
	private static String olderTime;
	/**
	 * The "00" defaults match the first entries built by initHours and initMinutes, so indexOf
	 * finds them at index 0.
	 */
	private String selectHour = "00", selectMinute = "00";
	private int month;
	int defaultYear, defaultMonth, defaultDay, totalDay;

	/**
	 * Theme and layout are set first because initDialog looks up its views with findViewById.
	 */
	public CalendarDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.calendar_dialog);
		getWindow().setGravity(Gravity.BOTTOM);// 设置显示在底部
		showAction = AnimationUtils.loadAnimation(context,
				R.anim.calendar_show);
		hideAction = AnimationUtils.loadAnimation(context,
				R.anim.calendar_hide);
		// Runs last because initDialog ends by starting showAction, which must already be loaded.
		initDialog();
	}

	/**
	 * 隐藏dialog
	 */
	private void dismissDialog() {
		// Created lazily on the calling thread, normally the UI thread from onClick, so the posted
		// dismiss runs there too.
		if (null == handler) {
			handler = new Handler();
		}
		content.startAnimation(hideAction);
		// The background thread waits 300 ms so the hide animation can play before dismiss. If the
		// sleep is interrupted, the exception is swallowed and dismiss is never posted.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(300);
					handler.post(new Runnable() {
						@Override
						public void run() {
							CalendarDialog.this.dismiss();
						}
					});
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Takes a 1-based month. For month 4 the calendar is set to May 1 (Calendar months are
	 * 0-based), and stepping back one day gives April 30, so the result is 30. For month 12 the
	 * lenient calendar rolls over to January 1 of the next year, and stepping back gives 31.
	 */
	private int getMaxDays(int year, int month) {

		Calendar cal = Calendar.getInstance();

		// 把分别取出来的 年/月/日 设置到 calendar
		cal.set(year, month, 1);

		// 此方法用于在给定的日历字段添加指定的时间量，这里是减1天(即：上个月的最后一天即月末)
		cal.add(Calendar.DAY_OF_YEAR, -1);
		// 返回月末的日期
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	private void initDialog() {
		content = findViewById(R.id.content);
		findViewById(R.id.cancel_bt).setOnClickListener(this);
		findViewById(R.id.ok_bt).setOnClickListener(this);
		findViewById(R.id.pace).setOnClickListener(this);

		wvYear = (WheelView) findViewById(R.id.year);
		wvMonth = (WheelView) findViewById(R.id.month);
		wvDay = (WheelView) findViewById(R.id.day);
		wvHour = (WheelView) findViewById(R.id.hour);
		wvMinute = (WheelView) findViewById(R.id.minute);

		// The year list must exist before the year adapter below is built.
		initYears();

		switch (showType) {
		case 1:
			wvYear.setVisibility(View.VISIBLE);
			defaultYear = getYear();
			break;
		case 2:
			wvYear.setVisibility(View.VISIBLE);
			wvMonth.setVisibility(View.VISIBLE);
			defaultYear = getYear();
			defaultMonth = getMonth();
			break;
		case 3:
			wvYear.setVisibility(View.VISIBLE);
			wvMonth.setVisibility(View.VISIBLE);
			wvDay.setVisibility(View.VISIBLE);
			// olderTime is expected as year-month-day; for example, "x-05-17" gives defaultMonth 5
			// and defaultDay 17, since Integer.valueOf accepts the leading zero.
			if (!TextUtils.isEmpty(olderTime) && olderTime.contains("-")) {
				String[] time = olderTime.split("\\-");
				defaultYear = Integer.valueOf(time[0]);
				defaultMonth = Integer.valueOf(time[1]);
				// The day list is filled only for types 3 and 4, so in the other types the day
				// wheel's list stays empty.
				totalDay = getMaxDays(defaultYear, defaultMonth);
				initDays(totalDay);
				defaultDay = Integer.valueOf(time[2]);
			} else {
				defaultYear = currentYear;
				defaultMonth = getMonth();
				totalDay = getMaxDays(defaultYear, defaultMonth);
				initDays(totalDay);
				defaultDay = getDay();
			}
			break;
		case 4:
			wvYear.setVisibility(View.VISIBLE);
			wvMonth.setVisibility(View.VISIBLE);
			wvDay.setVisibility(View.VISIBLE);
			wvHour.setVisibility(View.VISIBLE);
			wvMinute.setVisibility(View.VISIBLE);
			// Starts at today, as type 3 does without olderTime.
			defaultYear = currentYear;
			defaultMonth = getMonth();
			totalDay = getMaxDays(defaultYear, defaultMonth);
			initDays(totalDay);
			defaultDay = getDay();
			break;
		case 5:
			wvHour.setVisibility(View.VISIBLE);
			wvMinute.setVisibility(View.VISIBLE);
			// Expects "HH:mm" with two-digit parts, such as "08:30", which gives "08" and "30".
			// The parts must match the padded list entries, or indexOf below won't find them.
			if (!TextUtils.isEmpty(olderTime)) {
				selectHour = olderTime.substring(0, 2);
				selectMinute = olderTime.substring(3);
			}
			break;
		}

		if (!issetdata) {
			// Seeds selectYear, selectMonth and selectDay, so pressing OK without turning any
			// wheel reports the defaults. For types 1 and 2, defaultDay is still 0, so selectDay
			// becomes "00".
			initData(defaultYear, defaultMonth, defaultDay);
		}

		// setYear turns the year into its list index (the current year is index 0) and also
		// updates the month field.
		mYearAdapter = new CalendarTextAdapter(context, array_years,
				setYear(defaultYear), maxTextSize, minTextSize);
		wvYear.setVisibleItems(5);
		wvYear.setViewAdapter(mYearAdapter);
		wvYear.setCurrentItem(setYear(defaultYear));

		// Always builds all twelve months, "01" to "12".
		initMonths(12);
		mMonthAdapter = new CalendarTextAdapter(context, array_months,
				defaultMonth - 1, maxTextSize, minTextSize);
		wvMonth.setVisibleItems(5);
		wvMonth.setViewAdapter(mMonthAdapter);
		wvMonth.setCurrentItem(defaultMonth - 1);

		mDayAdapter = new CalendarTextAdapter(context, array_days,
				defaultDay - 1, maxTextSize, minTextSize);
		wvDay.setVisibleItems(5);
		wvDay.setViewAdapter(mDayAdapter);
		wvDay.setCurrentItem(defaultDay - 1);

		initHours();
		mHourAdapter = new CalendarTextAdapter(context, array_hours,
				array_hours.indexOf(selectHour), maxTextSize, minTextSize);
		wvHour.setVisibleItems(5);
		wvHour.setViewAdapter(mHourAdapter);
		wvHour.setCurrentItem(array_hours.indexOf(selectHour));

		initMinutes();
		mMinuteAdapter = new CalendarTextAdapter(context, array_minutes,
				array_minutes.indexOf(selectMinute), maxTextSize, minTextSize);
		wvMinute.setVisibleItems(5);
		wvMinute.setViewAdapter(mMinuteAdapter);
		wvMinute.setCurrentItem(array_minutes.indexOf(selectMinute));

		// Only February's length depends on the year, so a year change rebuilds the day list only
		// when February is selected.
		wvYear.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mYearAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewSize(currentText, mYearAdapter);
				selectYear = currentText;
				currentYear = Integer.parseInt(currentText);
				setYear(currentYear);

				if (selectMonth != null) {
					if ("02".equals(selectMonth) || "2".equals(selectMonth)) {
						int maxDayCount = getMaxDays(
								Integer.parseInt(selectYear),
								wvMonth.getCurrentItem() + 1);
						initDays(maxDayCount);
						if (selectDay != null) {
							// A selectDay of "00", seeded by setDate with day 0, parses to 0 and
							// moves the wheel to the first day.
							if (Integer.valueOf(selectDay) == 0) {
								mDayAdapter = new CalendarTextAdapter(context,
										array_days, 0, maxTextSize, minTextSize);
								wvDay.setCurrentItem(0);
							} else {
								// Clamps a day that no longer exists; for example, day 29 in a
								// year where February has 28 days selects index 27, the 28th.
								if (maxDayCount < Integer.valueOf(selectDay)) {
									mDayAdapter = new CalendarTextAdapter(
											context, array_days,
											maxDayCount - 1, maxTextSize,
											minTextSize);
									wvDay.setCurrentItem(maxDayCount - 1);
								} else {
									mDayAdapter = new CalendarTextAdapter(
											context, array_days,
											Integer.valueOf(selectDay) - 1,
											maxTextSize, minTextSize);
									wvDay.setCurrentItem(Integer
											.valueOf(selectDay) - 1);
								}
							}
						} else {
							mDayAdapter = new CalendarTextAdapter(context,
									array_days, 0, maxTextSize, minTextSize);
							wvDay.setCurrentItem(0);
						}
						// initDays refills the same list object the old adapter holds, but a new
						// adapter is attached so the starting item matches the clamped day.
						wvDay.setVisibleItems(5);
						wvDay.setViewAdapter(mDayAdapter);
					}
				}
			}
		});

		wvYear.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {

			}

			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) mYearAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewSize(currentText, mYearAdapter);
			}
		});

		wvMonth.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mMonthAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewSize(currentText, mMonthAdapter);
				// Wheel text is the padded form, such as "05", so OK reports two-digit months.
				selectMonth = currentText;
				setMonth(Integer.parseInt(currentText));

				// Unlike the year listener, this recomputes the day count for every month change,
				// then applies the same day clamping.
				int maxDayCount = getMaxDays(Integer.parseInt(selectYear),
						wvMonth.getCurrentItem() + 1);
				initDays(maxDayCount);
				if (selectDay != null) {
					if (Integer.valueOf(selectDay) == 0) {
						mDayAdapter = new CalendarTextAdapter(context,
								array_days, 0, maxTextSize, minTextSize);
						wvDay.setCurrentItem(0);
					} else {
						if (maxDayCount < Integer.valueOf(selectDay)) {
							mDayAdapter = new CalendarTextAdapter(context,
									array_days, maxDayCount - 1, maxTextSize,
									minTextSize);
							wvDay.setCurrentItem(maxDayCount - 1);
						} else {
							mDayAdapter = new CalendarTextAdapter(context,
									array_days,
									Integer.valueOf(selectDay) - 1,
									maxTextSize, minTextSize);
							wvDay.setCurrentItem(Integer.valueOf(selectDay) - 1);
						}
					}
				} else {
					mDayAdapter = new CalendarTextAdapter(context, array_days,
							0, maxTextSize, minTextSize);
					wvDay.setCurrentItem(0);
				}
				wvDay.setVisibleItems(5);
				wvDay.setViewAdapter(mDayAdapter);
			}
		});

		wvMonth.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {

			}

			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) mMonthAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewSize(currentText, mMonthAdapter);
			}
		});

		// The day, hour and minute listeners only record the text; none of them affects another
		// wheel.
		wvDay.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mDayAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewSize(currentText, mDayAdapter);
				selectDay = currentText;
			}
		});

		wvDay.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {

			}

			// Scrolling can end without a change event, so the sizes are applied again here to
			// highlight the item that ended up selected.
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) mDayAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewSize(currentText, mDayAdapter);
			}
		});

		wvHour.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mHourAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewSize(currentText, mHourAdapter);
				selectHour = currentText;
			}
		});

		wvHour.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {

			}

			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) mHourAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewSize(currentText, mHourAdapter);
			}
		});

		wvMinute.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mMinuteAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewSize(currentText, mMinuteAdapter);
				selectMinute = currentText;
			}
		});

		wvMinute.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {

			}

			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) mMinuteAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewSize(currentText, mMinuteAdapter);
			}
		});

		content.startAnimation(showAction);
	}

	/**
	 * 接口方法 获取点击了dialog中的那个按钮
	 * 
	 * @param listener
	 */
	private void setMenuCallback(MenuResultListener listener) {
		// The listener is read only when OK is pressed, so setting it after show is enough.
		this.listener = listener;
	}

	/**
	 * 日历show方法
	 * 
	 * @param context    上下文对象
	 * @param showType    显示类型
	 * @param listener     结果监听
	 */
	public static void show(Context context, int showType,
			MenuResultListener listener) {
		// showType must be assigned before the constructor runs, because the constructor's
		// initDialog reads it to choose the wheels and defaults. No default time is given, so an
		// olderTime left by an earlier four-argument show is dropped.
		CalendarDialog.showType = showType;
		CalendarDialog.olderTime = null;
		CalendarDialog dialog = new CalendarDialog(context, R.style.dialog_style);
		// The cast requires an Activity context. The display size becomes the window size, so the
		// dialog fills the screen while the constructor's gravity keeps its content at the bottom.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		Point pt = new Point();
		display.getSize(pt);
		WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		lp.width = pt.x;
		lp.height=pt.y;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		// A touch outside the content or the back key closes the dialog without calling the
		// listener.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setMenuCallback(listener);
	}

	/**
	 * 日历show方法
	 * 
	 * @param context    上下文对象
	 * @param showType   显示类型
	 * @param olderTime   默认时间
	 * @param listener    结果监听
	 */
	public static void show(Context context, int showType, String olderTime,
			MenuResultListener listener) {
		// Both statics are read inside the constructor, so they must be set first.
		CalendarDialog.showType = showType;
		CalendarDialog.olderTime = olderTime;
		CalendarDialog dialog = new CalendarDialog(context, R.style.dialog_style);
		// Same full-screen sizing as the three-argument show.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		Point pt = new Point();
		display.getSize(pt);
		WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		lp.width = pt.x;
		lp.height=pt.y;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setMenuCallback(listener);
	}

	/**
	 * Stores the result in the day field. Months 1, 3, 5, 7, 8, 10 and 12 give 31, months 4, 6, 9
	 * and 11 give 30, and February gives 29 when the year is divisible by 4 and not by 100,
	 * otherwise 28.
	 */
	public void calDays(int year, int month)// 根据年份和月份计算本月的天数
	{
		boolean leapYear = false;
		if (year % 4 == 0 && year % 100 != 0)
			leapYear = true;
		else
			leapYear = false;
		for (int i = 1; i <= 12; i++) {
			switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				day = 31;
				break;
			case 2:
				if (leapYear)
					day = 29;
				else
					day = 28;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				day = 30;
				break;
			}

		}
		// For the current month, today's date replaces the month length, so day then counts only
		// the days up to today.
		if (year == getYear() && month == getMonth()) {
			day = getDay();
		}
	}

	/**
	 * 获取日份
	 * 
	 * @return int
	 */
	public int getDay() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.DATE);
	}

	/**
	 * 获取月份
	 * 
	 * @return int
	 */
	public int getMonth() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is 0-based, so one is added; January returns 1.
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * 获取年份
	 * 
	 * @return int
	 */
	public int getYear() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR);
	}

	public void initData(int year, int month, int day) {
		setDate(year, month, day);
		// These overwrite the values setDate just stored, leaving both at 1.
		currentDay = 1;
		currentMonth = 1;
	}

	/**
	 * 初始化日
	 * 
	 * @param maxDay
	 */
	public void initDays(int maxDay) {
		// Cleared first because both wheel listeners call this again, and the day adapters read
		// this same list.
		array_days.clear();
		for (int i = 1; i <= maxDay; i++) {
			// The test is true only for i above 9, so 1 to 9 become "01" to "09". This matches
			// setDate's padding, so selectDay text lines up with the list.
			if(i>=9&&i!=9){
				array_days.add(String.valueOf(i));
			}else{
				array_days.add("0"+i);
			}
		}
	}

	public void initHours() {
		// Builds 24 entries, "00" to "23", without clearing the list, so it relies on being called
		// once per dialog.
		for (int i = 0; i <= 23; i++) {
			if(i>=9&&i!=9){
				array_hours.add(String.valueOf(i));
			}else{
				array_hours.add("0"+i);
			}
		}
	}

	public void initMinutes() {
		// Builds 60 entries, "00" to "59", also without clearing.
		for (int i = 0; i <= 59; i++) {
			if(i>=9&&i!=9){
				array_minutes.add(String.valueOf(i));
			}else{
				array_minutes.add("0"+i);
			}
		}
	}

	/**
	 * 初始化月
	 * 
	 * @param max
	 */
	public void initMonths(int max) {
		array_months.clear();
		for (int i = 1; i <= max; i++) {
			if(i>=9&&i!=9){
				array_months.add(String.valueOf(i));
			}else{
				array_months.add("0"+i);
			}
		}
	}

	/**
	 * 初始化年
	 */
	public void initYears() {
		// Newest year first, down to 1949, so index 0 is the current year; setYear walks the same
		// order to find an index.
		for (int i = getYear(); i > 1948; i--) {
			array_years.add(String.valueOf(i));
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel and the outside area (pace) close the dialog without calling the listener.
		switch (v.getId()) {
		case R.id.cancel_bt:
			dismissDialog();
			break;
		case R.id.pace:
			dismissDialog();
			break;
		case R.id.ok_bt:
			// Builds the result from the select* fields, for example "year-05-17 08:30" for type
			// 4. Any other showType calls no listener but still dismisses.
			switch (showType) {
			case 1:
				wvYear.setVisibility(View.VISIBLE);
				listener.onMenuResult(R.id.ok_bt, selectYear);
				break;
			case 2:
				listener.onMenuResult(R.id.ok_bt, selectYear + "-" + selectMonth);
				break;
			case 3:
				listener.onMenuResult(R.id.ok_bt, selectYear + "-"
						+ selectMonth + "-" + selectDay);
				break;
			case 4:
				listener.onMenuResult(R.id.ok_bt, selectYear + "-"
						+ selectMonth + "-" + selectDay + " " + selectHour
						+ ":" + selectMinute);
				break;
			case 5:
				listener.onMenuResult(R.id.ok_bt, selectHour + ":"
						+ selectMinute);
				break;
			}
			dismissDialog();
			break;
		}
	}

	/**
	 * 初始化日期（年，月，日）
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	public void setDate(int year, int month, int day) {
		selectYear = String.valueOf(year);
		// Pads values of 9 and below, 0 included, so month 5 becomes "05" and 0 becomes "00".
		if(month<=9){
			selectMonth = "0"+month;
		}else{
			selectMonth = String.valueOf(month);
		}
		
		if(day<=9){
			selectDay = "0"+day;
		}else{
			selectDay = String.valueOf(day);
		}
		issetdata = true;
		this.currentYear = year;
		this.currentMonth = month;
		this.currentDay = day;
		// The month field is 12 for other years and the current 1-based month for this year.
		if (year == getYear())// 判断当前选择的年份是不是今年，如果是则不显示12月份
			this.month = getMonth();
		else
			// 如果不是当前的年份则显示12个月份
			this.month = 12;

		// 计算日
		calDays(year, month);
	}

	/**
	 * 定位月历位置
	 * 
	 * @param month
	 * @return
	 */
	public int setMonth(int month) {
		// Walks 1 up to day minus 1. The result is month minus 1 when month is below the day
		// field, otherwise day minus 1, and 0 when day is 1 or less. For example, day 30 and month
		// 5 give 4.
		int month_index = 0;
		for (int i = 1; i < day; i++) {
			if (month == i)
				return month_index;
			else
				month_index++;
		}
		return month_index;
	}

	/**
	 * 设置字体大小
	 * 
	 * @param selectedText
	 * @param adapter
	 */
	public void setTextViewSize(String selectedText,
			CalendarTextAdapter adapter) {
		// Compares each view's text with the selected text: a match gets maxTextSize and the rest
		// get minTextSize.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textView = (TextView) arrayList.get(i);
			currentText = textView.getText().toString();
			if (selectedText.equals(currentText)) {
				textView.setTextSize(maxTextSize);
			} else {
				textView.setTextSize(minTextSize);
			}
		}
	}

	/**
	 * 定位年份位置
	 * 
	 * @param year
	 * @return
	 */
	public int setYear(int year) {
		// Also resets the month field to 12, or to the current month when the year is this year.
		if (year != getYear())// 判断当前选择的年份是不是今年，如果不是则显示12个月的月份数
			month = 12;
		else
			// 如果是当前的年份则显示到当前月份
			month = getMonth();
		// Returns the current year minus year for years down to 1949. For a year outside that
		// range, the loop finishes and returns the list length, the current year minus 1948.
		int year_index = 0;
		for (int i = getYear(); i > 1948; i--) {
			if (year == i)
				return year_index;
			else
				year_index++;
		}
		return year_index;
	}

	/**
	 * 日历控件 适配器
	 * 
	 */
	private class CalendarTextAdapter extends AbstractWheelTextAdapter {
		/**
		 * Held by reference, so getItemsCount sees changes that initDays makes to the shared day
		 * list.
		 */
		ArrayList<String> list;

		protected CalendarTextAdapter(Context context, ArrayList<String> list,
				int currentItem, int maxsize, int minsize) {
			super(context, R.layout.item_birth_year, 0, currentItem,
					maxsize, minsize);
			this.list = list;
			// Each item is inflated from item_birth_year, and its tempValue view is the one that
			// shows the text.
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index) + "";
		}
	}
}
