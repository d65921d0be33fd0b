/*
 * Shows order statistics for a date range as a line chart plus a list of daily summaries, with a
 * total above them. onCreate widens the argument range to whole days. initView wires the views,
 * reads TYPE_ORDER and calls requestDispatcher, which picks the value type and sends the request
 * through ShopApi with this fragment as the callback. onSuccess turns the reply into ItemSummary
 * objects, which fill the list (in reversed order), the chart and the total. The slide-down menu
 * switches between order count and sales and re-requests the last range. A touch listener
 * registered with the hosting activity closes the menu when a touch lands outside it.
 */
package com.torritro.shop.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.github.mikephil.charting.components.YAxis;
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
import com.torritro.shop.activity.OrderListByDayActivity;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.ItemSummary;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.DateUtil;
import com.torritro.shop.util.PriceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatisticsChartFragment extends BaseFragment implements View.OnClickListener, OnChartValueSelectedListener, RequestCallback {
    private StatisticsAdapter lineChartAdapter;
    /**
     * 1110 means order-count mode and 1120 means sales mode; it stays 0 until requestDispatcher or
     * the menu sets it. Response parsing and the total treat any other value like sales.
     */
    private int chartValueType;
    /**
     * Set from the TYPE_ORDER argument in initView, defaulting to 0, which requestDispatcher
     * handles as its own case.
     */
    private int orderDataType;
    private LineChart mChart;
    private TextView chart_menu;
    private RelativeLayout layoutChartMenuItem;
    /**
     * Becomes true only when the slide-in animation ends, but chartMenuSlideOut clears it as soon
     * as it starts.
     */
    boolean isChartMenuSlideIn = false;
    TextView tvCountLabel;
    TextView tvChartValueHint;
    TextView tvChartValue_value;
    TextView tvChartValue_date;
    private long startTime;
    private long endTime;
    /**
     * Arguments kept from initView; requestOrderCountByYear reads the raw start_time and end_time
     * from it.
     */
    Bundle bundle;

    /**
     * Second-precision range strings written by every request, so the no-argument
     * requestOrderCountByDay can repeat the same range after a menu switch.
     */
    String lastStartDayTimeSecond;
    String lastEndDayTimeSecond;
    /**
     * Kept in a field so that onDestroyView unregisters the same instance that initTouchListener
     * registered.
     */
    private OrderHistoryActivity.OnActivityTouchListener onTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_statistics_chart, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // The cast inside requires the hosting activity to be an OrderHistoryActivity.
        initTouchListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists. It widens the argument range to whole days in milliseconds:
        // 00:00 of the start day to 23:59:59 of the end day. The arguments must be present, or
        // getLong fails on a null bundle.
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onViewCreated registers it again.
        ((OrderHistoryActivity) getActivity()).unRegisterTouchListener(onTouchListener);
    }

    @Override
    public void initView() {
        super.initView();
        tvCountLabel = (TextView) findViewById(R.id.tvCountLabel);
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
        // getArguments must not return null here. A missing TYPE_ORDER gives 0, which sends
        // requestDispatcher down its first case.
        orderDataType = bundle.getInt("TYPE_ORDER", 0);

        initLineChart();

        final ListView listView = (ListView) findViewById(R.id.listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from the adapter in reversed order, so position is not the summary's
                // index. The row's own date is what gets passed on.
                ItemSummary itemSummary = (ItemSummary) listView.getItemAtPosition(position);
                Intent intent = new Intent(context, OrderListByDayActivity.class);
                intent.putExtra("top_title", itemSummary.date);
                startActivity(intent);
            }
        });
        // The adapter must exist before requestDispatcher runs, because the response handler
        // clears and refills its items.
        listView.setAdapter(lineChartAdapter = new StatisticsAdapter(context));

        requestDispatcher();
        // Hides the menu at start. At this point the layout is usually not measured yet, so
        // chartMenuSlideOut falls back to its 90 dip height.
        chartMenuSlideOut();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_orders:
                onChartMenuItemOrderClick();
                break;
            case R.id.menu_sales:
                onChartMenuItemSalesClick();
                break;
            case R.id.chart_menu:
                onChartMenuClick();
                break;
            default:
                break;
        }
    }

    private void onChartMenuClick() {
        if (isChartMenuSlideIn) {
            chartMenuSlideOut();
        } else {
            chartMenuSlideIn();
        }
    }

    private void onChartMenuItemOrderClick() {
        // Refetches only when the mode actually changes. The menu closes either way.
        if (chartValueType != 1110) {
            chart_menu.setText(R.string.order_num);

            chartValueType = 1110;
            // Repeats the last requested range, so only the value type changes. The reply is
            // parsed using chartValueType as it is when the reply arrives.
            requestOrderCountByDay();
        }
        chartMenuSlideOut();
    }

    private void onChartMenuItemSalesClick() {
        if (chartValueType != 1120) {
            chart_menu.setText(R.string.sale_num);

            chartValueType = 1120;
            requestOrderCountByDay();
        }
        chartMenuSlideOut();
    }

    private void chartMenuSlideIn() {
        // Moves the menu's top to y = 0 in its parent over 500 ms. Because the flag is set only at
        // the end, a tap on chart_menu during this animation starts another slide-in instead of a
        // slide-out.
        ObjectAnimator mover = ObjectAnimator.ofFloat(layoutChartMenuItem, "y", 0);
        mover.setDuration(500);
        mover.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutChartMenuItem.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isChartMenuSlideIn = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        mover.start();
    }

    private void chartMenuSlideOut() {
        // Height is 0 before the first layout. The 90 dip fallback still pushes the menu above the
        // parent's top; for example, a measured height of 270 px animates y to -270.
        int height = layoutChartMenuItem.getHeight();
        if (height == 0) {
            height = dipToPx(context, 90);
        }
        ObjectAnimator mover = ObjectAnimator.ofFloat(layoutChartMenuItem, "y", -height);
        mover.setDuration(500);
        mover.start();
        // Cleared at the start of the animation, so touches during the slide-out no longer count
        // as the menu being open. Visibility is left as it is; only the position changes.
        isChartMenuSlideIn = false;
    }

    private void getData() {
        // Example: a start_time at any moment of a day is formatted to its date, given " 00:00"
        // and parsed back, which yields that day's midnight. end_time becomes 23:59:59 of its day
        // in the same way.
        Bundle bundle = getArguments();
        startTime = bundle.getLong("start_time");
        endTime = bundle.getLong("end_time");
        String startDate = CommonUtils.formatTimestamp(startTime, "yyyy-MM-dd") + " 00:00";
        String endDate = CommonUtils.formatTimestamp(endTime, "yyyy-MM-dd") + " 23:59:59";
        startTime = CommonUtils.parseTime(startDate, "yyyy-MM-dd HH:mm");
        endTime = CommonUtils.parseTime(endDate, "yyyy-MM-dd HH:mm:ss");
    }

    private void initLineChart() {
        // enable/disable grid background
        mChart.setDrawGridBackground(false);

        // no description text
        mChart.setDescription(null);
        mChart.setNoDataText(null);
        mChart.setNoDataTextDescription("暂无数据");

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setTextColor(getResources().getColor(R.color.c_fd857a));
        xAxis.setGridColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setGranularity(1f);
        Legend legend = mChart.getLegend();
        legend.setEnabled(false);

        //最左侧数值
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(false);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        mChart.getAxisLeft().setAxisMinValue(0);

        mChart.setExtraBottomOffset(9);
        mChart.setOnChartValueSelectedListener(this);
    }

    /**
     * Sets the value type and the menu label from orderDataType before requesting. The year cases
     * use the raw argument range; the other cases use the whole-day range from getData. Unknown
     * types send no request.
     */
    private void requestDispatcher() {
        switch (orderDataType) {
            case 0:
                // no type given (a range from the query screen): keep the current value type and
                // request the argument range widened to whole days, as the list does
                requestOrderCountByDay(0);
                break;
            case OrderHistoryActivity.DATA_TYPE_ORDER_MONEY_SEVEN_DAY:
                //按天
                chartValueType = 1120;
                chart_menu.setText(R.string.sale_num);
                requestOrderCountByDay(6);
                break;
            case OrderHistoryActivity.DATA_TYPE_ORDER_MONEY_THIRTY_DAY:
                //一个月
                chartValueType = 1120;
                chart_menu.setText(R.string.sale_num);
                requestOrderCountByDay(29);
                break;
            case OrderHistoryActivity.DATA_TYPE_ORDER_MONEY_YEAR:
                chartValueType = 1120;
                chart_menu.setText(R.string.sale_num);
                requestOrderCountByYear();
                break;
            case OrderHistoryActivity.DATA_TYPE_ORDER_COUNT_SEVEN_DAY:
                chartValueType = 1110;
                chart_menu.setText(R.string.order_num);
                requestOrderCountByDay(6);
                break;
            case OrderHistoryActivity.DATA_TYPE_ORDER_COUNT_THIRTY_DAY:
                chartValueType = 1110;
                chart_menu.setText(R.string.order_num);
                requestOrderCountByDay(29);
                break;
            case OrderHistoryActivity.DATA_TYPE_ORDER_COUNT_YEAR:
                chartValueType = 1110;
                chart_menu.setText(R.string.order_num);
                requestOrderCountByYear();
                break;
            default:
                break;
        }

    }


    void requestOrderCountByDay() {
        requestOrderCountByDay(lastStartDayTimeSecond, lastEndDayTimeSecond);
    }

    void requestOrderCountByDay(int days) {
        // Converts the whole-day range set in getData from milliseconds to seconds; the result
        // depends only on startTime and endTime. For example, 1700000000000 ms becomes
        // "1700000000".
        long sTime = startTime / 1000L;
        long eTime = endTime / 1000L;
        requestOrderCountByDay(String.valueOf(sTime), String.valueOf(eTime));
    }

    void requestOrderCountByDay(String startDay, String endDay) {
        // Stored before sending so that later menu switches reuse this exact range.
        lastStartDayTimeSecond = startDay;
        lastEndDayTimeSecond = endDay;
        ShopApi.getInstance().getOrderStatistics(context, "1",
                lastStartDayTimeSecond, lastEndDayTimeSecond,
                "http://shop.example/v1/order/staff-order-statistics-for-days".hashCode(), true, this);
    }

    void requestOrderCountByYear() {
        // Uses the argument timestamps as given, without widening to whole days, and divides them
        // by 1000 to get seconds.
        long start = bundle.getLong("start_time");
        long end = bundle.getLong("end_time");

        requestOrderCountByDay(String.valueOf(start / 1000L), String.valueOf(end / 1000L));
    }

    @Override
    public void onSuccess(int requestCode, String resultJson) {
        // Replies with any other request code are ignored.
        if ("http://shop.example/v1/order/staff-order-statistics-for-days".hashCode() == requestCode) {
            JSONObject resultObj = JSON.parseObject(resultJson);
            // fastjson's getIntValue returns 0 for a missing key, so a reply without errcode is
            // handled as a success.
            int err = resultObj.getIntValue("errcode");
            //返回成功
            if (err == 0) {
                // Skipped when the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    TextView tv = (TextView) getActivity().findViewById(R.id.tx_title);
                    tv.setText(getActivity().getTitle());
                }
                onResponseOrderCountByDay(resultObj);
            } else {
                String msg = resultObj.getString("errmsg");
                toast(msg);
            }

        }
    }

    @Override
    public void onFailure(int requestCode, int err, String errMsg) {

    }

    void onResponseOrderCountByDay(JSONObject resultObj) {
        // Running total. In sales mode it adds the raw integer "sum" values before conversion, and
        // bindCountValue converts once at the end. For example, sums 150 and 250 give 400, which
        // is passed to fenToYuan as "400". In count mode it adds num.
        int num = 0;
        List<ItemSummary> summarys = new ArrayList<ItemSummary>();
        JSONArray dataArray = resultObj.getJSONArray("data");
        // An empty data array gives an empty list, an empty chart and a total of 0.
        int size = dataArray.size();
        for (int i = 0; i < size; i++) {
            JSONObject item = dataArray.getJSONObject(i);
            ItemSummary summary = new ItemSummary();
            summary.index = i;
            summary.date = item.getString("date");
            summary.type = chartValueType;
            summary.num = item.getIntValue("num");
            String sumStr = item.getString("sum");
            // value is parsed from this converted string in the sales branches below, so the chart
            // plots the converted amount.
            summary.sum = PriceUtil.fenToYuan(sumStr);
            if (chartValueType == 1120) {
                summary.value = Float.parseFloat(summary.sum);
                num += item.getIntValue("sum");
            } else if (chartValueType == 1110) {
                summary.value = summary.num;
                num += summary.num;
            } else {
                // Reached when chartValueType is neither 1110 nor 1120, such as 0 in the
                // TYPE_ORDER 0 path. The entry is marked as sales so that onValueSelected formats
                // it as money.
                summary.type = 1120;
                summary.value = Float.parseFloat(summary.sum);
                num += item.getIntValue("sum");
            }
            summarys.add(summary);
        }


        bindDataToListView(summarys);
        bindDataToChart(summarys);
        bindCountValue(num);
    }

    void bindCountValue(int num) {
        if (chartValueType == 1120) {
            tvCountLabel.setText("总计: " + PriceUtil.fenToYuan(String.valueOf(num)) + "元");
        } else if (chartValueType == 1110) {
            tvCountLabel.setText("总计: " + num + "单");
        } else {
            tvCountLabel.setText("总计: " + PriceUtil.fenToYuan(String.valueOf(num)) + "元");
        }
    }

    private void bindDataToListView(List<ItemSummary> summarys) {
        // Reverses a copy, so the chart keeps the reply's order and each entry's x still matches
        // summary.index.
        List<ItemSummary> reversed = new ArrayList<ItemSummary>(summarys);
        Collections.reverse(reversed);
        // Clears before adding, so each response replaces the rows instead of appending to them.
        lineChartAdapter.items.clear();
        lineChartAdapter.addItems(reversed);
        lineChartAdapter.notifyDataSetChanged();
    }

    private void bindDataToChart(final List<ItemSummary> summarys) {
        try {
            int size = summarys.size();
            ArrayList<Entry> values = new ArrayList<Entry>();
            for (int i = 0; i < size; i++) {
                ItemSummary summary = summarys.get(i);
                // x is the position in the reply. The summary rides along as the entry's data for
                // onValueSelected to read.
                values.add(new Entry(i, summary.value, summary));
            }

            // create a data set and give it a type
            LineDataSet dataSet = new LineDataSet(values, "");
            dataSet.setColor(getResources().getColor(R.color.white));
            dataSet.setLineWidth(2f);
            dataSet.setDrawCircles(false);

            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            dataSet.setDrawValues(false);
            dataSet.setDrawFilled(false);
            dataSet.setDrawHighlightIndicators(true);

            dataSet.setHighLightColor(getResources().getColor(R.color.c_fd857a));//设置突出 的竖线亮点颜色
            dataSet.enableDashedHighlightLine(20f, 8f, 0f);

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(dataSet); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);

            // set data
            mChart.setData(data);

            mChart.animateX(1300);

            // The formatter captures this response's list, and each load installs a new one.
            // Example: x = 3.0 gives index 3, whose yyyy-MM-dd date is shown in MM-dd form. Values
            // outside the list get the empty label.
            mChart.getXAxis().setValueFormatter(new AxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int index = (int) value;
                    if (index >= 0 && index < summarys.size()) {
                        return DateUtil.convertDateFormat(summarys.get(index).date, DateUtil.DatePattern.YYYY_MM_DD, DateUtil.DatePattern.MM_DD);
                    } else {
                        return empty;
                    }
                }

                @Override
                public int getDecimalDigits() {
                    return 0;
                }
            });
        } catch (Exception e) {

        }

        // Any earlier selection referred to the old data, so the readout returns to its hint.
        onNothingSelected();
    }

    /**
     * Label returned by the axis formatter for positions that have no summary.
     */
    String empty = "";

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        tvChartValueHint.setVisibility(View.GONE);
        tvChartValue_value.setVisibility(View.VISIBLE);
        tvChartValue_date.setVisibility(View.VISIBLE);
        // The ItemSummary attached when the entry was created in bindDataToChart.
        ItemSummary summary = (ItemSummary) e.getData();
        tvChartValue_date.setText(String.valueOf(summary.date));
        // Parsing sets every summary's type to 1110 or 1120, so one of the branches below always
        // replaces this default.
        String valueStr = "0";
        // Uses the summary's own type rather than the current chartValueType, so the format
        // matches the mode the data was fetched in.
        if (summary.type == 1120) {
            // Example: 2500.5 is shown as formatPrice(2500.5) followed by 元. 25000 is divided to
            // 2.5 and shown as formatPrice(2.5) followed by 万.
            if (summary.value < 10000f) {
                valueStr = context.getString(R.string.line_chart_value_money, PriceUtil.formatPrice(summary.value) + "元");
            } else {
                float val = summary.value / 10000f;
                valueStr = context.getString(R.string.line_chart_value_money, PriceUtil.formatPrice(val) + "万");
            }

        } else if (summary.type == 1110) {
            valueStr = context.getString(R.string.line_chart_value_order, (int) summary.value);
        }
        tvChartValue_value.setText(valueStr);
    }

    @Override
    public void onNothingSelected() {
        tvChartValueHint.setVisibility(View.VISIBLE);
        tvChartValue_value.setVisibility(View.GONE);
        tvChartValue_date.setVisibility(View.GONE);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Same whole-day widening as getData, but into locals, so startTime and endTime stay
        // unchanged. The current value type is kept, and the new range becomes the last range.
        Bundle bundle = getArguments();
        long start = bundle.getLong("start_time");
        long end = bundle.getLong("end_time");

        String startDate = CommonUtils.formatTimestamp(start, "yyyy-MM-dd") + " 00:00";
        String endDate = CommonUtils.formatTimestamp(end, "yyyy-MM-dd") + " 23:59:59";
        start = CommonUtils.parseTime(startDate, "yyyy-MM-dd HH:mm");
        end = CommonUtils.parseTime(endDate, "yyyy-MM-dd HH:mm:ss");

        requestOrderCountByDay(String.valueOf(start / 1000L), String.valueOf(end / 1000L));
    }

    void initTouchListener() {
        // Consumes a touch only when the menu is open and the touch lands outside it, closing the
        // menu. Touches on the menu, or while it is closed, pass through so its items still
        // receive clicks.
        onTouchListener = new OrderHistoryActivity.OnActivityTouchListener() {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                float x = ev.getX(), y = ev.getY();
                boolean consumed = true;
                // pointOnMenu is evaluated only while the menu counts as open.
                if (isChartMenuSlideIn && !pointOnMenu(x, y)) {
                    chartMenuSlideOut();
                } else {
                    consumed = false;
                }
                return consumed;
            }
        };
        OrderHistoryActivity activity = (OrderHistoryActivity) getActivity();
        activity.registerTouchListener(onTouchListener);
    }

    boolean pointOnMenu(float pointX, float pointY) {
        boolean onMenu = false;
        // The touch comes in window coordinates, so the menu's edges are taken in the window too.
        int[] location = new int[2];
        layoutChartMenuItem.getLocationInWindow(location);
        float left = location[0];
        float right = left + layoutChartMenuItem.getWidth();
        float top = location[1];
        float bottom = top + layoutChartMenuItem.getHeight();
        // Edges are inclusive. Example: a 300x270 menu at window position (0,200) counts the touch
        // (150,470) on its bottom edge as on the menu.
        if (pointX >= left && pointX <= right && pointY >= top && pointY <= bottom) {
            onMenu = true;
        }
        return onMenu;
    }
}
