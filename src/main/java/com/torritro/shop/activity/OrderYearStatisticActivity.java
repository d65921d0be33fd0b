/*
 * Hosts a year chart fragment and a list fragment in one container, lets the user switch between
 * them and choose the year they cover. initView sets up the title bar and builds one Bundle
 * holding view_type plus a default range from the start of the current year to now. It gives that
 * Bundle to both fragments and adds only the chart. The left button swaps fragments through
 * switchFragment. The right button opens CalendarDialog, after which reloadData writes the new
 * range into both fragments' arguments and refreshes the visible one. Touch events go to
 * registered OnActivityTouchListener objects before normal dispatch.
 */
package com.torritro.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.torritro.shop.R;
import com.torritro.shop.base.BaseActivity;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.callback.MenuResultListener;
import com.torritro.shop.fragment.StatisticsListFragment;
import com.torritro.shop.fragment.StatisticsYearChartFragment;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.DateUtil;
import com.torritro.shop.view.widget.CalendarDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OrderYearStatisticActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Index into fragments, 0 for the chart and 1 for the list; it starts at 0.
	 */
	private int currentIndex;
	private BaseFragment[] fragments;
	Context context;
	TextView tv_title;
	/**
	 * Year from the calendar dialog; it stays 0 until one is chosen.
	 */
	private int choiceYear;
	/**
	 * Consulted in registration order by dispatchTouchEvent.
	 */
	private ArrayList<OnActivityTouchListener> touchListenerList = new ArrayList<OnActivityTouchListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_history);
		context = this;
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void initView() {
		super.initView();
		TextView bt_back = (TextView) findViewById(R.id.bt_back);
		tv_title = (TextView) findViewById(R.id.tx_title);
		tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		TextView function_left = (TextView) findViewById(R.id.function_left);
		function_left.setVisibility(View.VISIBLE);
		TextView function_right = (TextView) findViewById(R.id.function_right);
		function_right.setVisibility(View.VISIBLE);
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setOnClickListener(this);
		function_left.setOnClickListener(this);
		function_right.setOnClickListener(this);
		topViewControl(tv_title, function_left, function_right);
		Bundle bundle = new Bundle();
		bundle.putString("view_type",
				getIntent().getStringExtra("view_type"));
		initDefaultQueryDate(bundle);
		StatisticsYearChartFragment statisticsYearChartFragment = new StatisticsYearChartFragment();
		statisticsYearChartFragment.setArguments(bundle);
		StatisticsListFragment statisticsListFragment = new StatisticsListFragment();
		// Both fragments get this same Bundle instance as their arguments.
		statisticsListFragment.setArguments(bundle);
		fragments = new BaseFragment[] { statisticsYearChartFragment,
				statisticsListFragment };
		// Only the current fragment is added here; the other one is added the first time
		// switchFragment shows it.
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fragment, fragments[currentIndex])
				.show(fragments[currentIndex])
				.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.function_left:
			// Index 0 switches to the list and index 1 back to the chart, each time swapping the
			// button's background.
			if (currentIndex == 0) {
				switchFragment(1);
				v.setBackgroundResource(R.drawable.order_chart_seletor);
			} else {
				switchFragment(0);
				v.setBackgroundResource(R.drawable.order_list_selector);
			}
			break;
		case R.id.function_right:
			CalendarDialog.show(OrderYearStatisticActivity.this, 1,
					new MenuResultListener() {

						@Override
						public void onMenuResult(int showTypeId, Object value) {
							// The dialog value is parsed as an int; text that is not a number
							// would throw NumberFormatException.
							choiceYear = Integer.parseInt(value.toString());
							// topViewControl sets the same kind of title text as the activity title.
							setTitle(choiceYear + "年统计");
							reloadData();
						}
					});
			break;
		}
	}

	/**
	 * Does nothing when the index is already current. The old fragment is hidden, not removed, so
	 * it keeps its state; a fragment shown again is refreshed, while a first-time add is not.
	 */
	private void switchFragment(int index) {
		if (currentIndex != index) {
			FragmentTransaction beginTransaction = getSupportFragmentManager()
					.beginTransaction();
			beginTransaction.hide(fragments[currentIndex]);
			if (fragments[index].isAdded()) {
				beginTransaction.show(fragments[index]);
				fragments[index].refresh();
			} else {
				beginTransaction.add(R.id.fragment, fragments[index]).show(
						fragments[index]);
			}
			beginTransaction.commit();
			currentIndex = index;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The first listener that returns true consumes the event, and later listeners and normal
		// dispatch are skipped.
		for (OnActivityTouchListener listener : touchListenerList) {
			if (listener.onTouchEvent(ev))
				return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface OnActivityTouchListener {
		public boolean onTouchEvent(MotionEvent ev);
	};

	/**
	 * 顶部视图控制
	 */
	private void topViewControl(TextView tv_title, TextView tv_left,
			TextView tv_right) {
		// A null or empty top_title leaves the title and right-button icon unset. A week or month
		// title is shown as given, with tag true. Any other title is replaced by the current year
		// followed by "年统计", with the calendar icon and tag false.
		Intent intent = getIntent();
		String inTitle = intent.getStringExtra("top_title");
		Resources resources = getResources();
		tv_left.setBackgroundResource(R.drawable.order_list_selector);
		if (inTitle != null && !"".equals(inTitle)) {
			if (inTitle.equals(resources.getString(R.string.week_statistics))
					|| inTitle.equals(resources
							.getString(R.string.month_statistics))) {
				tv_title.setText(inTitle);
				setTitle(inTitle);
				tv_right.setBackgroundResource(R.drawable.search_order_selector);
				tv_right.setTag(true);
			} else {
				String defaultTitle = CommonUtils.formatTimestamp(
						System.currentTimeMillis(), "yyyy") + "年统计";
				tv_title.setText(defaultTitle);
				setTitle(defaultTitle);
				tv_right.setBackgroundResource(R.drawable.calendar_icon_selector);
				tv_right.setTag(false);
			}
		}
	}

	public void registerTouchListener(OnActivityTouchListener listener) {
		touchListenerList.add(listener);
	}

	public void unRegisterTouchListener(OnActivityTouchListener listener) {
		touchListenerList.remove(listener);
	}

	/**
	 * 默认查询时间：当年第一天零点至当前时间
	 */
	void initDefaultQueryDate(Bundle bundle) {
		// 当年第一天
		Date date = DateUtil.getNow();
		// Each setCalendarField result is assigned back to date, moving it step by step to January
		// 1 at 00:00:00 of the current year.
		date = DateUtil.setCalendarField(date, Calendar.MONTH, 0);
		date = DateUtil.setCalendarField(date, Calendar.DATE, 1);
		date = DateUtil.setCalendarField(date, Calendar.HOUR_OF_DAY, 0);
		date = DateUtil.setCalendarField(date, Calendar.MINUTE, 0);
		date = DateUtil.setCalendarField(date, Calendar.SECOND, 0);
		long startTime = date.getTime();
		long endTime = DateUtil.getNow().getTime();
		bundle.putLong("start_time", startTime);
		bundle.putLong("end_time", endTime);
	}

	/**
	 * The current year runs from its start to now; any other year runs from its start to its last
	 * second.
	 */
	void reloadData() {
		long startTime;
		long endTime;

		String dateToday = CommonUtils.formatTimestamp(
				System.currentTimeMillis(), "yyyy-MM-dd");
		String choiceYearText = String.valueOf(choiceYear);
		// The chosen year is compared as text with the year part of today's "yyyy-MM-dd" string.
		String currentYear = dateToday.split("-")[0];
		if (choiceYearText.equals(currentYear)) {
			startTime = CommonUtils.getYearStart(choiceYear).getTime();
			endTime = System.currentTimeMillis();
		} else {
			startTime = CommonUtils.getYearStart(choiceYear).getTime();
			// 返回选择年的最后一天
			Calendar cal = Calendar.getInstance();
			// clear() followed by set(YEAR) gives 1 January 00:00 of the next year; one second
			// less is 31 December 23:59:59, so the chart's December keeps its last day.
			cal.clear();
			// YEAR and SECOND are static Calendar constants, reached here through the instance.
			cal.set(cal.YEAR, choiceYear + 1);
			cal.add(cal.SECOND, -1);
			endTime = cal.getTime().getTime();
		}
		// Only the visible fragment is refreshed at once. The other gets the new range in its
		// arguments and picks it up when switchFragment shows and refreshes it.
		Bundle bundle = fragments[currentIndex].getArguments();
		bundle.putLong("start_time", startTime);
		bundle.putLong("end_time", endTime);
		fragments[currentIndex].refresh();
		int otherIndex = currentIndex == 0 ? 1 : 0;
		bundle = fragments[otherIndex].getArguments();
		bundle.putLong("start_time", startTime);
		bundle.putLong("end_time", endTime);
	}
}
