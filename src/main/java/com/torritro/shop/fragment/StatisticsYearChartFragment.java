/*
 * Shows a year's statistics as a line chart and a list, switching between order counts and sales
 * amounts. initView reads the view type from the arguments, sets up the chart and list, and starts
 * the first request. Every request goes through requestOrderCountByYear(String, String), which
 * stores its range so a later menu switch can repeat it. onSuccess parses the reply into
 * ItemSummary rows, which fill the list in reverse order and the chart in their original order. A
 * slide-down menu picks the value type, and a touch listener registered with the hosting activity
 * closes that menu when a touch lands outside it; tapping a list row opens the order history for
 * that row's month.
 */
package com.torritro.shop.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.torritro.shop.R;
import com.torritro.shop.adapter.StatisticsAdapter;
import com.torritro.shop.activity.OrderHistoryActivity;
import com.torritro.shop.activity.OrderYearStatisticActivity;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.ItemSummary;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.DateUtil;
import com.torritro.shop.util.PriceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Years and Months fragment(line chart)
 */

public class StatisticsYearChartFragment extends BaseFragment implements View.OnClickListener, OnChartValueSelectedListener, RequestCallback {

	Bundle bundle;
	/**
	 * Unix-second bounds of the latest request, kept as strings; requestOrderCountByYear() reuses
	 * them only when both are non-empty.
	 */
	String lastStartDayTimeSecond;
	String lastEndDayTimeSecond;
	/**
	 * Given to the hosting activity in initTouchListener and removed again in onDestroyView.
	 */
	private OrderYearStatisticActivity.OnActivityTouchListener eventListener;

	private LineChart mChart;
	private StatisticsAdapter lineChartAdapter;
	private TextView chart_menu;
	private RelativeLayout layoutChartMenuItem;
	/**
	 * Becomes true only when the slide-in animation ends, while chartMenuSlideOut clears it as
	 * soon as its animation starts.
	 */
	boolean isChartMenuSlideIn = false;
	/**
	 * 1110 selects order counts and 1120 sales amounts; it picks which field of each parsed row is
	 * plotted and which history type a list tap opens. It stays 0 until requestDispatcher or a
	 * menu click sets it.
	 */
	private int chartValueType;

	TextView tvChartValueHint;
	TextView tvChartValue_value;
	TextView tvChartValue_date;
	/**
	 * Read from the "view_type" argument; only "order" and "sales" make requestDispatcher send a
	 * request.
	 */
	private String orderDataType;
	String empty = "";

	/**
	 * Each entry's x is the row's position and its data is the row itself, so onValueSelected can
	 * read the date and value type back from a selected entry.
	 */
	private void bindDataToChart(final List<ItemSummary> chartList) {
		ArrayList<Entry> values = new ArrayList<>();
		int size = chartList.size();
		for (int i = 0; i < size; i++) {
			ItemSummary item = chartList.get(i);
			values.add(new Entry(i, item.value, item));
		}

		// The label is empty because initLineChart disables the legend.
		LineDataSet dataSet = new LineDataSet(values, "");
		dataSet.setColor(getResources().getColor(R.color.white));
		dataSet.setLineWidth(2f);
		dataSet.setDrawCircles(false);
		dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
		dataSet.setDrawValues(false);
		dataSet.setDrawFilled(false);
		dataSet.setDrawHighlightIndicators(true);
		dataSet.setHighLightColor(getResources().getColor(R.color.c_fd857a));
		// Highlight line drawn with 20-pixel dashes, 8-pixel gaps and no phase offset.
		dataSet.enableDashedHighlightLine(20, 8, 0f);

		ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
		lineDataSets.add(dataSet);
		LineData lineData = new LineData(lineDataSets);
		mChart.setData(lineData);
		mChart.animateX(1300);

		// A new formatter is set on every bind so it reads the current chartList.
		mChart.getXAxis().setValueFormatter(new AxisValueFormatter() {
			@Override
			public int getDecimalDigits() {
				return 0;
			}

			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// Only even x positions inside the list get a label: with 12 rows, x 0, 2 … 10
				// show their dates, while odd positions and any x of 12 or more show the empty
				// string.
				return (int) value % 2 == 0 && (int) value < chartList.size() ?
						chartList.get((int) value).date : empty;
			}
		});

		// show the hint until a value is selected
		onNothingSelected();
	}

	/**
	 * Reverses a copy so the chart, bound from the same list right after, keeps the original
	 * order; the list shows the last row first.
	 */
	private void bindDataToListView(List<ItemSummary> list) {
		List<ItemSummary> items = new ArrayList<>(list);
		Collections.reverse(items);
		lineChartAdapter.items.clear();
		lineChartAdapter.addItems(items);
		lineChartAdapter.notifyDataSetChanged();
	}

	/**
	 * Moves the menu's top to y 0. The menu becomes visible when the animation starts but only
	 * counts as open when it ends, so a touch during the animation does not close it.
	 */
	private void chartMenuSlideIn() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(layoutChartMenuItem,
				"y", 0);
		animator.setDuration(500);
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				layoutChartMenuItem.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isChartMenuSlideIn = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animator.start();
	}

	/**
	 * Moves the menu up by its own height so it sits just above the top. Before the first layout
	 * the height is 0, so 90 dp is used instead.
	 */
	private void chartMenuSlideOut() {
		int menuHeight = layoutChartMenuItem.getHeight();
		if (menuHeight == 0) {
			menuHeight = dipToPx(context, 90);
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(layoutChartMenuItem,
				"y", -menuHeight);
		animator.setDuration(500);
		animator.start();
		isChartMenuSlideIn = false;
	}

	private void initLineChart() {
		mChart.setDrawGridBackground(false);
		mChart.setDescription(null);
		mChart.setNoDataText(null);
		mChart.setNoDataTextDescription("暂无数据");

		// enable touch gestures
		mChart.setTouchEnabled(true);
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(false);
		mChart.setPinchZoom(true);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAxisLineColor(Color.WHITE);
		xAxis.setTextColor(getResources().getColor(R.color.c_fd857a));
		xAxis.setGridColor(Color.WHITE);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(false);
		xAxis.setAvoidFirstLastClipping(true);
		// A granularity of 1 keeps x labels on whole indices, matching the int casts in the
		// formatter.
		xAxis.setGranularity(1f);

		Legend legend = mChart.getLegend();
		legend.setEnabled(false);

		mChart.getAxisLeft().setEnabled(false);
		mChart.getAxisRight().setEnabled(false);
		// The hidden left axis still sets the value range, so a minimum of 0 keeps the line's
		// baseline at zero.
		mChart.getAxisLeft().setAxisMinValue(0f);

		// Adds 9 dp below the chart for the x labels.
		mChart.setExtraBottomOffset(7 + 2);

		mChart.setOnChartValueSelectedListener(this);
	}

	private void onChartMenuClick() {
		if (isChartMenuSlideIn) {
			chartMenuSlideOut();
		} else {
			chartMenuSlideIn();
		}
	}

	/**
	 * Switches to order counts and repeats the last range; picking the type already shown only
	 * closes the menu.
	 */
	private void onChartMenuItemOrderClick() {
		// click the same,return!
		if (chartValueType == 1110) {
			chartMenuSlideOut();
			return;
		}

		chart_menu.setText(R.string.order_num);
		chartValueType = 1110;
		requestOrderCountByYear();
		chartMenuSlideOut();
	}

	/**
	 * Same as the order item, for sales amounts.
	 */
	private void onChartMenuItemSalesClick() {
		// click the same,return!
		if (chartValueType == 1120) {
			chartMenuSlideOut();
			return;
		}

		chart_menu.setText(R.string.sale_num);
		chartValueType = 1120;
		requestOrderCountByYear();
		chartMenuSlideOut();
	}

	/**
	 * Sets the first value type from the view type; any other view type leaves chartValueType at 0
	 * and sends no request.
	 */
	private void requestDispatcher() {
		if ("order".equals(orderDataType)) {
			chart_menu.setText(R.string.order_num);
			chartValueType = 1110;
			requestOrderCountByYear();
		} else if ("sales".equals(orderDataType)) {
			chart_menu.setText(R.string.sale_num);
			chartValueType = 1120;
			requestOrderCountByYear();
		}

	}

	/**
	 * Must run after initView because the listener reads layoutChartMenuItem; the host is cast to
	 * OrderYearStatisticActivity.
	 */
	void initTouchListener() {
		eventListener = new OrderYearStatisticActivity.OnActivityTouchListener() {

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				boolean menuTrigger = false;
				if (isChartMenuSlideIn && !pointOnMenu(x, y)) {
					chartMenuSlideOut();
					menuTrigger = true;
				}
				// True only when this touch closed the menu. Touches on the menu, or with the menu
				// closed, return false.
				return menuTrigger;
			}
		};
		OrderYearStatisticActivity activity = (OrderYearStatisticActivity) getActivity();
		activity.registerTouchListener(eventListener);
	}

	boolean pointOnMenu(float x, float y) {
		// The touch comes in window coordinates, so the menu's edges are taken in the window too.
		int[] location = new int[2];
		layoutChartMenuItem.getLocationInWindow(location);
		float menuXLeft = location[0];
		float menuXRight = menuXLeft + layoutChartMenuItem.getWidth();

		float menuYTop = location[1];
		float menuYBottom = menuYTop + layoutChartMenuItem.getHeight();

		boolean result = false;

		// All four edges count as inside: a menu at window x 0 and 300 wide still contains x 300.
		if (x >= menuXLeft && x <= menuXRight && y >= menuYTop && y <= menuYBottom) {
			result = true;
		}
		return result;
	}

	/**
	 * Called from onViewCreated. Views are bound and the chart set up before requestDispatcher
	 * runs, because the reply fills both the adapter and the chart.
	 */
	@Override
	public void initView() {
		super.initView();
		mChart = (LineChart) findViewById(R.id.chart_line);
		chart_menu = (TextView) findViewById(R.id.chart_menu);
		chart_menu.setOnClickListener(this);
		layoutChartMenuItem = (RelativeLayout) findViewById(R.id.layoutChartMenuItem);
		findViewById(R.id.menu_sales).setOnClickListener(this);
		findViewById(R.id.menu_orders).setOnClickListener(this);

		tvChartValueHint = (TextView) findViewById(R.id.tvChartValueHint);
		tvChartValue_value = (TextView) findViewById(R.id.tvChartValue_value);
		tvChartValue_date = (TextView) findViewById(R.id.tvChartValue_date);

		bundle = getArguments();
		// getArguments() must be non-null here.
		orderDataType = bundle.getString("view_type");

		initLineChart();

		final ListView listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds the reversed list, so position 0 is the last row of the reply.
				ItemSummary item = (ItemSummary) listView.getItemAtPosition(position);
				Intent intent = new Intent(context, OrderHistoryActivity.class);
				intent.putExtra("top_title", item.date);

				// With a type of 0 no TYPE_ORDER extra is added.
				if (chartValueType == 1120) {
					intent.putExtra("TYPE_ORDER", OrderHistoryActivity.DATA_TYPE_ORDER_MONEY_YEAR);
				} else if (chartValueType == 1110) {
					intent.putExtra("TYPE_ORDER", OrderHistoryActivity.DATA_TYPE_ORDER_COUNT_YEAR);
				}

				// date is formatted as year-month
				String[] split = item.date.split("-");
				// The day is set to 1 before the month changes, so a current day such as the 31st
				// is never paired with a shorter target month.
				Date startTime = DateUtil.getNow();
				startTime = DateUtil.setCalendarField(startTime, Calendar.DATE, 1);
				startTime = DateUtil.setCalendarField(startTime, Calendar.YEAR, Integer.parseInt(split[0]));
				// Calendar months start at 0: a month part of 3 sets MONTH to 2, which is March.
				startTime = DateUtil.setCalendarField(startTime, Calendar.MONTH, Integer.parseInt(split[1]) - 1);
				startTime = DateUtil.setCalendarField(startTime, Calendar.HOUR_OF_DAY, 0);
				startTime = DateUtil.setCalendarField(startTime, Calendar.MINUTE, 0);
				startTime = DateUtil.setCalendarField(startTime, Calendar.SECOND, 0);
				long startTimeLong = startTime.getTime();

				Date endTime;
				Date now = DateUtil.getNow();
				int currentYear = DateUtil.getYear(now);
				int currentMonth = DateUtil.getMonth(now);

				int year = DateUtil.getYear(startTime);
				int month = DateUtil.getMonth(startTime);
				// For the current month the range ends today rather than on the month's last day.
				if (currentYear == year && currentMonth == month) {
					endTime = DateUtil.setCalendarField(startTime, Calendar.DATE, DateUtil.getDayOfMonth(now));
				} else {
					// last day of the month
					endTime = DateUtil.setCalendarField(startTime, Calendar.DATE, DateUtil.getLastDayOfMonth(startTime));
				}

				// The end moves to the last second of its day, so that whole day is included.
				endTime = DateUtil.setCalendarField(endTime, Calendar.HOUR_OF_DAY, 23);
				endTime = DateUtil.setCalendarField(endTime, Calendar.MINUTE, 59);
				endTime = DateUtil.setCalendarField(endTime, Calendar.SECOND, 59);
				long endTimeLong = endTime.getTime();

				// Both bounds are milliseconds since the epoch.
				intent.putExtra("start_time", startTimeLong);
				intent.putExtra("end_time", endTimeLong);
				startActivity(intent);
			}
		});
		listView.setAdapter(lineChartAdapter = new StatisticsAdapter(context));

		requestDispatcher();

		// Starts with the menu hidden; this runs before layout, so the 90 dp fallback applies.
		chartMenuSlideOut();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chart_menu:
				onChartMenuClick();
				break;
			case R.id.menu_orders:
				onChartMenuItemOrderClick();
				break;
			case R.id.menu_sales:
				onChartMenuItemSalesClick();
				break;

			default:
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Stored in the inherited view field.
		view = inflater.inflate(R.layout.fragment_statistics_chart, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onViewCreated registers it again.
		((OrderYearStatisticActivity) getActivity()).unRegisterTouchListener(eventListener);
	}

	@Override
	public void onFailure(int requestCode, int errorNo, String strMsg) {

	}

	@Override
	public void onNothingSelected() {
		tvChartValueHint.setVisibility(View.VISIBLE);
		tvChartValue_value.setVisibility(View.GONE);
		tvChartValue_date.setVisibility(View.GONE);
	}

	/**
	 * Builds one summary per element of "data", each tagged with the current chartValueType so
	 * that onValueSelected formats it by that type.
	 */
	void onResponseOrderCountByDay(JSONObject jsonObject) {
		List<ItemSummary> list = new ArrayList<>();
		JSONArray dataArray = jsonObject.getJSONArray("data");
		int size = dataArray.size();
		for (int i = 0; i < size; i++) {
			JSONObject itemJson = dataArray.getJSONObject(i);
			ItemSummary item = new ItemSummary();
			item.index = i;

			item.date = itemJson.getString("date");
			item.valueType = chartValueType;
			item.num = itemJson.getIntValue("num");
			// sum arrives as a string in fen and is converted to yuan, which is what the sales
			// chart plots.
			item.sum = PriceUtil.fenToYuan(itemJson.getString("sum"));

			// With a type of 0 neither branch runs and value keeps its default.
			if (chartValueType == 1120) {
				item.value = Float.parseFloat(item.sum);
			} else if (chartValueType == 1110) {
				item.value = item.num;
			}

			list.add(item);
		}

		// The list is bound first; it reverses a copy, so the chart still gets the original order.
		bindDataToListView(list);
		bindDataToChart(list);
	}

	@Override
	public void onSuccess(int requestCode, String result) {
		// The request code is the hash of the same endpoint string used in
		// requestOrderCountByYear(String, String), which is how this reply is recognised.
		if (requestCode == "http://api.example/v1/order/staff-order-statistics-for-days".hashCode()) {
			JSONObject jsonObject = JSON.parseObject(result);
			int errcode = jsonObject.getIntValue("errcode");
			// errcode 0 means success; any other value shows the reply's errmsg instead.
			if (errcode == 0) {
				onResponseOrderCountByDay(jsonObject);
				// The title is set only while the fragment is attached, since getActivity() is
				// null otherwise.
				if (getActivity() != null) {
					TextView txt_title = (TextView) getActivity().findViewById(R.id.tx_title);
					txt_title.setText(getActivity().getTitle());
				}
			} else {
				toast(jsonObject.getString("errmsg"));
			}
		}
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		tvChartValueHint.setVisibility(View.GONE);
		tvChartValue_value.setVisibility(View.VISIBLE);
		tvChartValue_date.setVisibility(View.VISIBLE);
		ItemSummary itemSummary = (ItemSummary) e.getData();

		String itemDate = itemSummary.date;
		tvChartValue_date.setText(String.valueOf(itemDate));
		String valueString = "0";
		int itemValueType = itemSummary.valueType;
		if (itemValueType == 1120) {
			// Amounts of 10000 or more are divided by 10000 and shown with the ten-thousand
			// suffix: 25000 becomes 2.5 with that suffix.
			if (itemSummary.value < 10000) {
				valueString = context.getString(R.string.line_chart_value_money, PriceUtil.formatPrice(itemSummary.value) + "元");
			} else {
				float itemValue = itemSummary.value / 10000;
				valueString = context.getString(R.string.line_chart_value_money, PriceUtil.formatPrice(itemValue) + "万");
			}

		} else if (itemValueType == 1110){
			// Order counts are stored as floats and shown as whole numbers.
			valueString = context.getString(R.string.line_chart_value_order, (int) itemSummary.value);
		}
		tvChartValue_value.setText(valueString);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView runs first because the touch listener uses views it binds.
		initView();
		initTouchListener();
	}

	/**
	 * Repeats the stored range when there is one, otherwise asks for this year up to now, so
	 * switching the value type keeps the range.
	 */
	void requestOrderCountByYear() {
		if (!TextUtils.isEmpty(lastStartDayTimeSecond) && !TextUtils.isEmpty(lastEndDayTimeSecond)) {
			requestOrderCountByYear(lastStartDayTimeSecond, lastEndDayTimeSecond);
		} else {
			requestOrderCountByYear(0);
		}

	}

	/**
	 * A year of 0 means the current year.
	 */
	void requestOrderCountByYear(int year) {
		Date date = DateUtil.getNow();
		if (year != 0) {
			date = DateUtil.setCalendarField(date, Calendar.YEAR, year);
		}

		date = DateUtil.setCalendarField(date, Calendar.MONTH, Calendar.JANUARY);
		date = DateUtil.setCalendarField(date, Calendar.DATE, 1);
		date = DateUtil.setCalendarField(date, Calendar.HOUR_OF_DAY, 0);
		date = DateUtil.setCalendarField(date, Calendar.MINUTE, 0);
		date = DateUtil.setCalendarField(date, Calendar.SECOND, 0);
		String start = DateUtil.toUnixSeconds(date);
		String end;
		if (year != 0) {
			// Starts again from now, not from the start date, then sets each field to the year's
			// last second.
			date = DateUtil.setCalendarField(DateUtil.getNow(), Calendar.YEAR, year);
			date = DateUtil.setCalendarField(date, Calendar.MONTH, Calendar.DECEMBER);
			date = DateUtil.setCalendarField(date, Calendar.DATE, 31);
			date = DateUtil.setCalendarField(date, Calendar.HOUR_OF_DAY, 23);
			date = DateUtil.setCalendarField(date, Calendar.MINUTE, 59);
			date = DateUtil.setCalendarField(date, Calendar.SECOND, 59);
			end = DateUtil.toUnixSeconds(date);
		} else {
			// With year 0 the range runs from January 1 of this year, 00:00:00, to the present
			// moment.
			end = DateUtil.toUnixSeconds(DateUtil.getNow());
		}
		requestOrderCountByYear(start, end);
	}

	@Override
	public void refresh() {
		super.refresh();
		Bundle bundle = getArguments();
		long startTime = bundle.getLong("start_time");
		long endTime = bundle.getLong("end_time");
		requestOrderCountByYear(String.valueOf(startTime / 1000), String.valueOf(endTime / 1000));
	}

	/**
	 * Every request goes through here, so the stored range always matches the latest request; this
	 * fragment is the callback, so the reply arrives in onSuccess.
	 */
	void requestOrderCountByYear(String start, String end) {
		lastStartDayTimeSecond = start;
		lastEndDayTimeSecond = end;

		ShopApi.getInstance().getOrderStatistics(context, "2",
				start, end, "http://api.example/v1/order/staff-order-statistics-for-days".hashCode(), true, this);
	}

}
