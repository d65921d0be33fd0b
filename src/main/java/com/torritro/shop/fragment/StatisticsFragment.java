/*
 * Shows a shop's sales statistics as a panel of today, week, month and all-time sums and order
 * counts, plus a line chart of per-day values from dayCount days back up to now. Two requests feed
 * it, and both replies arrive in onSuccess. The one with request code TODAY_WEEK_MONTH_STATISTICAL
 * fills the panel. The one whose id is the hash code of its endpoint string becomes ItemSummary
 * items that are bound to the chart. Both reload on refresh and when a local broadcast reports a
 * new or changed order, while chartValueType and dayCount, changed by the menu and the week/month
 * buttons, decide what the chart shows.
 */
package com.torritro.shop.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.robinhood.ticker.TickerView;
import com.torritro.shop.R;
import com.torritro.shop.activity.MainActivity;
import com.torritro.shop.activity.OrderHistoryActivity;
import com.torritro.shop.activity.OrderListByDayActivity;
import com.torritro.shop.activity.OrderQueryActivity;
import com.torritro.shop.activity.OrderYearStatisticActivity;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.ItemSummary;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.DateUtil;
import com.torritro.shop.util.PriceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener, chart-selection listener and request callback, so every view
 * click, chart tap and network reply for this screen lands in the methods below.
 */
public class StatisticsFragment extends BaseFragment implements View.OnClickListener, OnChartValueSelectedListener,RequestCallback {
	private TickerView tv_today_sale, tv_today_order;
	private TextView tv_week_sale, tv_week_order, tv_month_sale, tv_month_order, tv_total_sale, tv_total_order;

	private LineChart mChart;

	/**
	 * Days back from now where the chart's range starts; the buttons set only 6 or 29, the same
	 * spans forwardOrderHistory uses for week and month.
	 */
	int dayCount = 6;
	/**
	 * Becomes true only when a slide-in animation ends, but false as soon as a slide-out starts,
	 * so the touch listener stops intercepting at that moment.
	 */
	boolean isChartMenuSlideIn = false;

	private TextView chart_menu;
	private RelativeLayout layoutChartMenuItem;

	/**
	 * Request code for the panel request; onSuccess tells it apart from the per-day request, whose
	 * id is an endpoint hash.
	 */
	private static final int TODAY_WEEK_MONTH_STATISTICAL = 0;

	TextView tvChartValueHint, tvChartValue_value, tvChartValue_date;
	/**
	 * 1120 selects the "sum" field, converted by fenToYuan, and 1110 selects the "num" field; the
	 * value is read when a per-day reply is parsed and is copied into every item.
	 */
	private int chartValueType = 1120;// 金额，销量

	private BroadcastReceiver mBroadcastReceiver;
	private MainActivity.OnActivityTouchListener touchListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_statistics, container, false);
		// On KitKat and later a placeholder view is shown and given the status bar's height above
		// the content.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			View vStatusBarHolder = findViewById(R.id.vStatusBarHolder);
			vStatusBarHolder.setVisibility(View.VISIBLE);
			vStatusBarHolder.getLayoutParams().height = getStatusBarHeight();
		}
		// initView must run first, because initLineChart uses mChart and chartMenuSlideOut uses
		// layoutChartMenuItem.
		initView();
		initLineChart();
		// This runs before layout, while the menu's height is still 0, so the slide-out falls back
		// to its fixed dip height.
		chartMenuSlideOut();
		initBroadcastReceiver();
		initTodayWeekMonthData(true);
		requestStatisticsByDay(true);
		// Casts the host to MainActivity, so the fragment works only inside that activity;
		// onDestroyView removes the listener again.
		initTouchListener();
		return view;
	}

	@Override
	public boolean isInitialize() {
		return false;
	}

	@Override
	public void initView() {
		super.initView();
		tv_today_sale = (TickerView) findViewById(R.id.tx_today_sale_num);
		tv_today_order = (TickerView) findViewById(R.id.tx_today_order_num);
		// The order ticker scrolls only through digits, with the empty char 0 placed ahead of
		// them.
		tv_today_order.setCharacterList(new char[] { 0, '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' });
		tv_today_order.setAnimationDuration(1500);

		// Filled in passes: slots 0–14 get chars 33–47, slot 15 gets char 0, then '/' and '.'
		// overwrite slots 13 and 14, and slots 16–223 get chars 48–255. This puts '0' at slot 16,
		// right after the empty char.
		char[] array = new char[224]; // 字符表：33-255，'/'排在'.'前，空字符排在数字前
		char t;
		for (t = 33; t < 48; t++) {
			array[t - 33] = t;
		}
		array[48 - 33] = 0;
		array[46 - 33] = '/';
		array[47 - 33] = '.';
		// Each slot here holds the char one below its temp_index, because slot 15 is taken by the
		// empty char; for example, temp_index 49 writes char 48 into slot 16, and 256 writes char
		// 255 into the last slot, 223.
		for (int temp_index = 49; temp_index < 257; temp_index++) {
			array[temp_index - 33] = (char) (temp_index - 1);
		}
		tv_today_sale.setCharacterList(array);
		tv_today_sale.setAnimationDuration(1500);
		tv_week_sale = (TextView) findViewById(R.id.tx_week_sale_num);
		tv_week_order = (TextView) findViewById(R.id.tx_week_order_num);
		tv_month_sale = (TextView) findViewById(R.id.tx_month_sale_num);
		tv_month_order = (TextView) findViewById(R.id.tx_month_order_num);
		tv_total_sale = (TextView) findViewById(R.id.tx_total_sale_num);
		tv_total_order = (TextView) findViewById(R.id.tx_total_order_num);

		findViewById(R.id.lin_today_sale_msg).setOnClickListener(this);
		findViewById(R.id.lin_today_order_msg).setOnClickListener(this);
		findViewById(R.id.lin_week_sale_msg).setOnClickListener(this);
		findViewById(R.id.lin_week_order_msg).setOnClickListener(this);
		findViewById(R.id.lin_month_sale_msg).setOnClickListener(this);
		findViewById(R.id.lin_month_order_msg).setOnClickListener(this);
		findViewById(R.id.lin_total_sale_msg).setOnClickListener(this);
		findViewById(R.id.lin_total_order_msg).setOnClickListener(this);
		findViewById(R.id.lin_total_order_msg).setOnClickListener(this);
		mChart = (LineChart) findViewById(R.id.chart_line);

		chart_menu = (TextView) findViewById(R.id.chart_menu);
		chart_menu.setOnClickListener(this);
		layoutChartMenuItem = (RelativeLayout) findViewById(R.id.layoutChartMenuItem);
		findViewById(R.id.menu_sales).setOnClickListener(this);
		findViewById(R.id.menu_orders).setOnClickListener(this);

		findViewById(R.id.rbWeek).setOnClickListener(this);
		findViewById(R.id.rbMonth).setOnClickListener(this);
		findViewById(R.id.nv_rightTextView).setOnClickListener(this);

		tvChartValueHint = (TextView) findViewById(R.id.tvChartValueHint);
		tvChartValue_value = (TextView) findViewById(R.id.tvChartValue_value);
		tvChartValue_date = (TextView) findViewById(R.id.tvChartValue_date);
	}


	/**
	 * Returns true only when the menu is shown and the touch falls outside it, and in that case it
	 * closes the menu.
	 */
	void initTouchListener() {
		touchListener = new MainActivity.OnActivityTouchListener() {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				if (isChartMenuSlideIn && !pointOnMenu(x, y)) {
					chartMenuSlideOut();
					return true;
				}
				return false;
			}
		};
		((MainActivity) getActivity()).registerTouchListener(touchListener);
	}

	/**
	 * Inclusive bounds test against the menu's current rectangle, which moves with the slide
	 * animations.
	 */
	boolean pointOnMenu(float x, float y) {
		// The touch comes in window coordinates, so the menu's edges are taken in the window too.
		int[] location = new int[2];
		layoutChartMenuItem.getLocationInWindow(location);
		float leftX = location[0];
		float rightX = leftX + layoutChartMenuItem.getWidth();
		float topY = location[1];
		float bottomY = topY + layoutChartMenuItem.getHeight();
		return x >= leftX && x <= rightX && y >= topY && y <= bottomY;
	}

	@Override
	public void refresh() {
		super.refresh();
		initTodayWeekMonthData(false);
		requestStatisticsByDay(false);
	}

	/**
	 * The range runs from dayCount days before now up to now, sent as Unix-second strings. The
	 * endpoint string's hashCode is the request id that onSuccess matches to pass the reply on to
	 * onResponseStatisticsByDay.
	 */
	private void requestStatisticsByDay(boolean showWaitDialog) {
		Date date = DateUtil.getNow();
		String toTime = DateUtil.toUnixSeconds(date);
		String fromTime = DateUtil.toUnixSeconds(DateUtil.addDays(date, -dayCount));
		ShopApi.getInstance().getOrderStatistics(context, "1", fromTime,
				toTime, "http://api.shop.example/v1/order/staff-order-statistics-for-days".hashCode(), showWaitDialog,this);
	}

	/**
	 * Each element of the data array becomes one item in array order, with its index stored in
	 * type. chartValueType is read when the reply arrives, so items follow the chart type that is
	 * current at that moment. A money "sum" goes through fenToYuan and then parseFloat, and any
	 * other type value sets no weight here.
	 */
	private void onResponseStatisticsByDay(JSONObject responseObject) {
		List<ItemSummary> items = new ArrayList<>();
		JSONArray respData = responseObject.getJSONArray("data");

		for (int i = 0; i < respData.size(); i++) {
			JSONObject dayObject = respData.getJSONObject(i);
			ItemSummary item = new ItemSummary();
			item.type = i;
			item.label = dayObject.getString("date");
			item.count = this.chartValueType; // 此值的含义与chartValueType意义相同，选中数据点时用来区分数据类型
			if (this.chartValueType == 1120) {
				item.weight = Float.parseFloat(PriceUtil.fenToYuan(dayObject.getString("sum"))); // fenToYuan返回类型是String
			} else if (this.chartValueType == 1110) {
				item.weight = dayObject.getIntValue("num");
			}
			items.add(item);
		}

		bindData(items);
	}

	/**
	 * Both actions lead to the same silent reload of panel and chart; the receiver is registered
	 * with LocalBroadcastManager, so only broadcasts sent through it inside the app arrive.
	 */
	private void initBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.torritro.shop.new_order_receive");
		intentFilter.addAction("com.torritro.shop.order_control_receive"); // 订单状态改变
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				if ("com.torritro.shop.new_order_receive".equals(action) || "com.torritro.shop.order_control_receive".equals(action)) {
					initTodayWeekMonthData(false);
					requestStatisticsByDay(false);
				}
			}
		};
		LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * Sends a GET with the access token appended to the URL; the reply reaches onSuccess with
	 * TODAY_WEEK_MONTH_STATISTICAL as its id.
	 */
	private void initTodayWeekMonthData(boolean showWaitDialog) {
		String url = "https://api.shop.example/v1/order/order-statistics-detailed";
		RequestConfig config = new RequestConfig();
		config.url = ShopApi.appendAccessToken(url);
		config.callback = this;
		config.method = "GET";
		config.requestCode = TODAY_WEEK_MONTH_STATISTICAL;
		ShopApi.getInstance().sendRequest(context, config, showWaitDialog, context.getResources().getString(R.string.please_wai));
	}

	// 跳转到订单页面
	void forwardOrderHistory(String title, String viewType, int typeOrder) {
		Intent orderActivityIntent = new Intent(context, OrderHistoryActivity.class);
		orderActivityIntent.putExtra("top_title", title);
		orderActivityIntent.putExtra("view_type", viewType); // 日销售额,日订单,周...月..年..
		orderActivityIntent.putExtra("TYPE_ORDER", typeOrder);
		// The span is chosen by comparing the title with the week and month strings. start_time
		// comes from the date 6 or 29 days back in yyyy-MM-dd form, and any other title sends only
		// end_time.
		if (getString(R.string.week_statistics).equals(title)) {
			orderActivityIntent.putExtra("start_time", CommonUtils.parseTime(CommonUtils.getDateAfterDays(-6, "yyyy-MM-dd"), "yyyy-MM-dd"));
		} else if (getString(R.string.month_statistics).equals(title)) {
			orderActivityIntent.putExtra("start_time", CommonUtils.parseTime(CommonUtils.getDateAfterDays(-29, "yyyy-MM-dd"), "yyyy-MM-dd"));
		}
		orderActivityIntent.putExtra("end_time", System.currentTimeMillis());
		startActivity(orderActivityIntent);
	}

	// 跳转到按月份订单页面
	void forwardOrderYear(String title, String viewType) {
		Intent orderActivityIntent = new Intent(context, OrderYearStatisticActivity.class);
		orderActivityIntent.putExtra("top_title", title);
		orderActivityIntent.putExtra("view_type", viewType); // 日销售额,日订单,周...月..年..
		startActivity(orderActivityIntent);
	}


	/**
	 * Today's two values go to TickerViews, which animate to the new text; the rest are plain
	 * TextViews.
	 */
	private void refreshViewData(String todaySales, String todayOrders, String weekSales, String weekOrders,
			String monthSales, String monthOrders, String totalSales, String totalOrders) {
		tv_today_sale.setText(todaySales);
		tv_today_order.setText(todayOrders);

		tv_week_sale.setText(weekSales);
		tv_week_order.setText(weekOrders);
		tv_month_sale.setText(monthSales);
		tv_month_order.setText(monthOrders);
		tv_total_sale.setText(totalSales);
		tv_total_order.setText(totalOrders);
	}

	/**
	 * The legend and both y axes are hidden, so only the line and the x labels are drawn. The left
	 * axis minimum of 0 still sets the base the line is scaled from.
	 */
	private void initLineChart() {
		mChart.setDrawGridBackground(false);
		mChart.setDescription(null);
		mChart.setNoDataText(null);
		mChart.setNoDataTextDescription("暂无数据");

		mChart.setTouchEnabled(true);

		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(false);

		// if disabled, scaling can be done on x- and y-axis separately
		mChart.setPinchZoom(true);

		XAxis xAxis = mChart.getXAxis(); // x轴
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAxisLineColor(Color.WHITE);
		// getResources needs the fragment to be attached, hence the white fallback.
		if (isAdded()) {
			xAxis.setTextColor(getResources().getColor(R.color.c_fd857a));
		} else {
			xAxis.setTextColor(Color.WHITE);
		}
		xAxis.setGridColor(Color.WHITE);
		xAxis.setDrawGridLines(false); // x轴网格线
		xAxis.setDrawAxisLine(false); // 隐藏x轴直线
		xAxis.setAvoidFirstLastClipping(true);

		// Granularity 1 keeps labels at whole x values, which are item indexes, so each label maps
		// to one day.
		xAxis.setGranularity(1f); // only intervals of 1 day

		Legend legend = mChart.getLegend(); // 折线名字描述
		legend.setEnabled(false);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setEnabled(false);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);

		leftAxis.setAxisMinValue(0f);

		mChart.setExtraBottomOffset(9f);

		mChart.setOnChartValueSelectedListener(this);
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		tvChartValueHint.setVisibility(View.GONE);
		tvChartValue_value.setVisibility(View.VISIBLE);
		tvChartValue_date.setVisibility(View.VISIBLE);
		ItemSummary data = (ItemSummary) e.getData();
		tvChartValue_date.setText(String.valueOf(data.label));
		String value = "0";
		if (data.count == 1120) {
			if (data.weight < 10000) {
				value = context.getString(R.string.line_chart_value_money, PriceUtil.formatPrice(data.weight) + "元");
			} else {
				value = context.getString(R.string.line_chart_value_money, PriceUtil.formatPrice((data.weight / 10000)) + "万");
			}
		} else if (data.count == 1110) {
			value = context.getString(R.string.line_chart_value_order, (int) data.weight);
		}
		tvChartValue_value.setText(value);
	}

	@Override
	public void onNothingSelected() {
		tvChartValueHint.setVisibility(View.VISIBLE);
		tvChartValue_value.setVisibility(View.GONE);
		tvChartValue_date.setVisibility(View.GONE);
	}

	@Override
	public void onSuccess(int requestId, String result) {
		// Replies with a nonzero errcode change nothing. The panel reply must carry today, week,
		// month and all objects, each with sum and num.
		JSONObject response = JSON.parseObject(result);
		int errcode = response.getIntValue("errcode");
		if (errcode == 0) {
			// 更新对应请求类型UI或处理对应业务
			JSONObject info;
			if (requestId == TODAY_WEEK_MONTH_STATISTICAL) {
				info = response.getJSONObject("data");
				if (info != null) {
					JSONObject todayObject = info.getJSONObject("today");
					JSONObject weekObject = info.getJSONObject("week");
					JSONObject monthObject = info.getJSONObject("month");
					JSONObject yearObject = info.getJSONObject("all");
					String todaySumValue, weekSumValue, monthSumValue, yearSumValue;
					int todaySum = todayObject.getIntValue("sum");
					int weekSum = weekObject.getIntValue("sum");
					int monthSum = monthObject.getIntValue("sum");
					int yearSum = yearObject.getIntValue("sum");
					// A sum of 1,000,000 or more is cut by integer division by 10000 before
					// fenToYuan, and its wan label is shown; 12,345,678 becomes 1234, losing its
					// last four digits. Smaller sums are passed whole and the label is hidden. The
					// week, month and all sums below follow the same rule.
					if (todaySum >= 1000000) {
						todaySumValue = PriceUtil.fenToYuan(String.valueOf(todaySum / 10000));
						findViewById(R.id.tx_today_wan).setVisibility(View.VISIBLE);
					} else {
						todaySumValue = PriceUtil.fenToYuan(String.valueOf(todaySum));
						findViewById(R.id.tx_today_wan).setVisibility(View.GONE);
					}
					if (weekSum >= 1000000) {
						weekSumValue = PriceUtil.fenToYuan(String.valueOf(weekSum / 10000));
						findViewById(R.id.tx_week_wan).setVisibility(View.VISIBLE);
					} else {
						weekSumValue = PriceUtil.fenToYuan(String.valueOf(weekSum));
						findViewById(R.id.tx_week_wan).setVisibility(View.GONE);
					}
					if (monthSum >= 1000000) {
						monthSumValue = PriceUtil.fenToYuan(String.valueOf(monthSum / 10000));
						findViewById(R.id.tx_month_wan).setVisibility(View.VISIBLE);
					} else {
						monthSumValue = PriceUtil.fenToYuan(String.valueOf(monthSum));
						findViewById(R.id.tx_month_wan).setVisibility(View.GONE);
					}
					if (yearSum >= 1000000) {
						yearSumValue = PriceUtil.fenToYuan(String.valueOf(yearSum / 10000));
						findViewById(R.id.tx_total_wan).setVisibility(View.VISIBLE);
					} else {
						yearSumValue = PriceUtil.fenToYuan(String.valueOf(yearSum));
						findViewById(R.id.tx_total_wan).setVisibility(View.GONE);
					}
					refreshViewData(todaySumValue, todayObject.getString("num"), weekSumValue, weekObject.getString("num"), monthSumValue,
							monthObject.getString("num"), yearSumValue, yearObject.getString("num"));
				}
			} else if ("http://api.shop.example/v1/order/staff-order-statistics-for-days".hashCode() == requestId) {
				onResponseStatisticsByDay(response);
			}
		}
	}
	@Override
	public void onFailure(int requestId, int statusCode, String content) {

	}
	/**
	 * Each item becomes an entry at x = its index and y = its weight, carrying the item so
	 * onValueSelected can read it back. The x-axis formatter is replaced on every bind and closes
	 * over this list, so labels come from the latest data.
	 */
	private void bindData(final List<ItemSummary> chartList) {
		try {
			ArrayList<Entry> entries = new ArrayList<>();
			int size = chartList.size();
			for (int i = 0; i < size; i++) {
				ItemSummary item = chartList.get(i);
				entries.add(new Entry(i, item.weight, item));
			}

			LineDataSet dataSet = new LineDataSet(entries, "");
			if (isAdded()) {
				dataSet.setColor(getResources().getColor(R.color.white));
				dataSet.setHighLightColor(getResources().getColor(R.color.c_fd857a));
			} else {
				dataSet.setHighLightColor(Color.WHITE);
			}
			dataSet.setLineWidth(2f);

			dataSet.setDrawCircles(false);
			dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

			// 隐藏数值
			dataSet.setDrawValues(false);
			dataSet.setDrawFilled(false);

			// draw selection line as dashed
			dataSet.setDrawHighlightIndicators(true);
			dataSet.enableDashedHighlightLine(20f, 8f, 0f);
			XAxis xAxis = mChart.getXAxis();
			xAxis.setValueFormatter(new AxisValueFormatter() {

				@Override
				public int getDecimalDigits() {
					return 0;
				}

				@Override
				public String getFormattedValue(float value, AxisBase axis) {
					int index = (int) value;
					if (index >= 0 && index < chartList.size()) {
						// Labels must be in yyyy-MM-dd form and are shown as MM-dd; an index
						// outside the list yields the empty field instead.
						return DateUtil.convertDateFormat(chartList.get(index).label, DateUtil.DatePattern.YYYY_MM_DD, DateUtil.DatePattern.MM_DD);
					} else {
						return empty;
					}
				}
			});

			ArrayList<ILineDataSet> dataSets = new ArrayList<>();
			dataSets.add(dataSet);

			// create a data object with the datasets
			LineData data = new LineData(dataSets);
			mChart.setData(data);

			// The line draws in from left to right over 1300 ms.
			mChart.animateX(1300);

			// New data leaves no point selected, so the value views are reset to the hint.
			onNothingSelected();
		} catch (Exception e) {
		}
	}

	/**
	 * Returned by the axis formatter for x values outside the item list.
	 */
	String empty = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both are registered again by onCreateView.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
		((MainActivity) getActivity()).unRegisterTouchListener(touchListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_sales:
			onChartMenuItemSalesClick();
			break;
		case R.id.menu_orders:
			onChartMenuItemOrderClick();
			break;
		// The two today tiles open OrderListByDayActivity, differing only in the "sales" or
		// "order" view type.
		case R.id.lin_today_sale_msg:
			Intent orderActivityIntent = new Intent(context, OrderListByDayActivity.class);
			orderActivityIntent.putExtra("top_title", getString(R.string.today_statistics));
			orderActivityIntent.putExtra("view_type", "sales");
			context.startActivity(orderActivityIntent);
			break;
		case R.id.lin_today_order_msg:
			orderActivityIntent = new Intent(context, OrderListByDayActivity.class);
			orderActivityIntent.putExtra("top_title", getString(R.string.today_statistics));
			orderActivityIntent.putExtra("view_type", "order");
			context.startActivity(orderActivityIntent);
			break;
		case R.id.lin_week_sale_msg:
			// Week and month tiles pass a type constant that matches their span and value kind;
			// the two total tiles open the year screen.
			forwardOrderHistory(getString(R.string.week_statistics), "sales", OrderHistoryActivity.DATA_TYPE_ORDER_MONEY_SEVEN_DAY);
			break;
		case R.id.lin_week_order_msg:
			forwardOrderHistory(getString(R.string.week_statistics), "order", OrderHistoryActivity.DATA_TYPE_ORDER_COUNT_SEVEN_DAY);
			break;
		case R.id.lin_month_sale_msg:
			forwardOrderHistory(getString(R.string.month_statistics), "sales", OrderHistoryActivity.DATA_TYPE_ORDER_MONEY_THIRTY_DAY);
			break;
		case R.id.lin_month_order_msg:
			forwardOrderHistory(getString(R.string.month_statistics), "order", OrderHistoryActivity.DATA_TYPE_ORDER_COUNT_THIRTY_DAY);
			break;
		case R.id.lin_total_sale_msg:
			forwardOrderYear(getString(R.string.year_statistics), "sales");
			break;
		case R.id.lin_total_order_msg:
			forwardOrderYear(getString(R.string.year_statistics), "order");
			break;
		case R.id.chart_menu:
			onChartMenuClick();
			break;
		case R.id.rbWeek:
			onWeekClick();
			break;
		case R.id.rbMonth:
			onMonthClick();
			break;
		// Opens the order query screen with a flag telling it it was started from here.
		case R.id.nv_rightTextView: {
			Intent intent = new Intent(context, OrderQueryActivity.class);
			intent.putExtra("come_from_sta",true);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Toggles on the flag, so a tap during slide-in, before the flag is set, starts another
	 * slide-in.
	 */
	private void onChartMenuClick() {
		if (isChartMenuSlideIn) {
			chartMenuSlideOut();
		} else {
			chartMenuSlideIn();
		}
	}

	private void chartMenuSlideIn() {
		// Animates the absolute y property to 0 over 500 ms; the view becomes visible when the
		// animation starts, and the flag is set only when it ends.
		ObjectAnimator translationY = ObjectAnimator.ofFloat(layoutChartMenuItem, "y", 0f);
		translationY.setDuration(500);
		translationY.addListener(new Animator.AnimatorListener() {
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
		translationY.start();
	}

	private void chartMenuSlideOut() {
		// Before the first layout getHeight returns 0, so a fixed 90 dip is used to move the menu
		// above its parent's top.
		int height = layoutChartMenuItem.getHeight();
		if (height == 0) {
			height = dipToPx(context, 90);// 根据实际布局文件调整
		}
		ObjectAnimator translationY = ObjectAnimator.ofFloat(layoutChartMenuItem, "y", -height);
		translationY.setDuration(500);
		translationY.start();
		// Set at once, without waiting for the animation, so the menu counts as hidden while it is
		// still sliding away.
		isChartMenuSlideIn = false;
	}

	private void onChartMenuItemSalesClick() {
		// Re-requests only when the type actually changes, and the menu closes either way; the
		// reply is parsed with the new type.
		if (chartValueType != 1120) {
			chart_menu.setText(R.string.sale_num);
			chartValueType = 1120;
			requestStatisticsByDay(true);
		}
		chartMenuSlideOut();
	}

	private void onChartMenuItemOrderClick() {
		if (chartValueType != 1110) {
			chart_menu.setText(R.string.order_num);
			chartValueType = 1110;
			requestStatisticsByDay(true);
		}
		chartMenuSlideOut();
	}

	private void onWeekClick() {
		// Week and month re-request only when the span changes, using the wait dialog.
		if (dayCount != 6) {
			dayCount = 6;
			requestStatisticsByDay(true);
		}
	}

	private void onMonthClick() {
		if (dayCount != 29) {
			dayCount = 29;
			requestStatisticsByDay(true);
		}
	}
}
