/*
 * Shows order statistics for one time range as either a chart fragment or a list fragment, and the
 * left header button switches between them. initView builds both fragments from the TYPE_ORDER,
 * start_time and end_time extras of the launching intent, but adds only the current one. The other
 * fragment is added on its first switch. The right header button either opens OrderQueryActivity
 * for a result or shows a month picker. Both paths end in setRequestTime, which retitles the
 * screen and writes the new range into both fragments' arguments. Touch events reach the listeners
 * registered here before normal dispatch.
 */
package com.torritro.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torritro.shop.R;
import com.torritro.shop.base.BaseActivity;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.callback.MenuResultListener;
import com.torritro.shop.fragment.StatisticsChartFragment;
import com.torritro.shop.fragment.StatisticsListFragment;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.DateUtil;
import com.torritro.shop.view.widget.CalendarDialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows a chart fragment and a list fragment over one time range. The title string is kept as
 * this activity's own title, which the fragments copy into tx_title when their data arrives.
 */
public class OrderHistoryActivity extends BaseActivity implements View.OnClickListener {

    public static final int DATA_TYPE_ORDER_COUNT_SEVEN_DAY = 2100;
    public static final int DATA_TYPE_ORDER_COUNT_THIRTY_DAY = 2200;
    public static final int DATA_TYPE_ORDER_COUNT_YEAR = 2300;

    /**
     * The value equals the extra key that initView reads and copies into the fragments' arguments,
     * so a caller can put the data type under this constant.
     */
    public static final String INTENT_KEY_DATA_TYPE_ORDER = "TYPE_ORDER";
    public static final int DATA_TYPE_ORDER_MONEY_SEVEN_DAY = 1100;
    public static final int DATA_TYPE_ORDER_MONEY_THIRTY_DAY = 1200;
    public static final int DATA_TYPE_ORDER_MONEY_YEAR = 1300;

    /**
     * Tags the OrderQueryActivity launch from the right button; onActivityResult acts only on
     * results with this code and RESULT_OK.
     */
    static final int REQUEST_CODE_ORDER_QUERY = 1541;

    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderDataType {
    }

    TextView tv_title;
    /**
     * Index 0 holds the chart fragment and index 1 the list fragment. currentIndex picks the
     * visible one and starts at 0, so the chart is shown first.
     */
    private BaseFragment[] fragments;
    private int currentIndex;

    Context context;

    /**
     * An empty or null topTitle builds the title from the two formatted dates joined by "~";
     * otherwise topTitle is used as it is. Only the visible fragment is refreshed now. The hidden
     * fragment only gets the new start_time and end_time in its arguments, and switchFragment
     * refreshes it when it is shown again if it was already added.
     */
    private void setRequestTime(long startTime, long endTime, String topTitle) {
        // 更新统计标题，并把起止时间写入两个fragment的参数
        if (TextUtils.isEmpty(topTitle)) {
            String first = DateUtil.formatAsDate(new Date(startTime));
            String second = DateUtil.formatAsDate(new Date(endTime));
            setTitle(first + "~" + second + "统计");
        } else {
            setTitle(topTitle);
        }

        Bundle arguments = fragments[currentIndex].getArguments();
        arguments.putLong("start_time", startTime);
        arguments.putLong("end_time", endTime);
        fragments[currentIndex].refresh();

        int anotherFragmentIndex = currentIndex == 0 ? 1 : 0;
        Bundle otherArguments = fragments[anotherFragmentIndex].getArguments();
        otherArguments.putLong("start_time", startTime);
        otherArguments.putLong("end_time", endTime);

    }

    /**
     * 切换到布局
     *
     * @param index
     */
    private void switchFragment(int index) {
        // Does nothing when index is already current. Otherwise one transaction hides the current
        // fragment and shows the target. An added target is refreshed so it reflects any range
        // stored while it was hidden, and a new target is added into R.id.fragment. currentIndex
        // changes only after commit, so the hide uses the old index.
        if (currentIndex != index) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragments[currentIndex]);
            if (fragments[index].isAdded()) {
                transaction.show(fragments[index]);
                fragments[index].refresh();
            } else {
                transaction.add(R.id.fragment, fragments[index]).show(fragments[index]);
            }
            transaction.commit();
            currentIndex = index;
        }

    }


    /**
     * The left button starts with the list icon to match the chart that is shown first. A week or
     * month statistics title, or the come_from_sta flag, turns the right button into a search
     * button with tag true. Any other non-empty title makes it a calendar button with tag false
     * and adds "统计". A null or empty top_title leaves the right button and the title untouched.
     */
    private void topViewControl(TextView tx, TextView left, TextView right) {
        String topTitle = getIntent().getStringExtra("top_title");
        Resources res = getResources();
        left.setBackgroundResource(R.drawable.order_list_selector);
        if (topTitle != null && !"".equals(topTitle)) {
            if (topTitle.equals(res.getString(R.string.week_statistics)) || topTitle.equals(res.getString(R.string.month_statistics)) || getIntent().getBooleanExtra("come_from_sta",false)) {

                right.setBackgroundResource(R.drawable.search_order_selector);
                tx.setText(topTitle);
                right.setTag(true);
                setTitle(topTitle);
            } else {
                right.setBackgroundResource(R.drawable.calendar_icon_selector);
                right.setTag(false);

                tx.setText(topTitle + "统计");
                setTitle(topTitle + "统计");
            }
        }

    }


    /**
     * Listeners see each event in registration order. The first one that returns true consumes the
     * event, so neither later listeners nor the views receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (OnActivityTouchListener listener : touchListenerList) {
            if (listener.onTouchEvent(ev)) {
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called from onCreate after setContentView, because it looks up the header views in that
     * layout.
     */
    @Override
    protected void initView() {
        super.initView();
        //1.返回按钮
        TextView bt_back = (TextView) findViewById(R.id.bt_back);
        //3.标题
        tv_title = (TextView) findViewById(R.id.tx_title);
        tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        //4.左 右 按钮
        TextView left = (TextView) findViewById(R.id.function_left);
        left.setVisibility(View.VISIBLE);

        TextView right = (TextView) findViewById(R.id.function_right);
        right.setVisibility(View.VISIBLE);

        bt_back.setVisibility(View.VISIBLE);
        //5.绑定监听
        bt_back.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);

        topViewControl(tv_title, left, right);

        //初始化fragment
        Bundle arguments = new Bundle();
        arguments.putInt("TYPE_ORDER", getIntent().getIntExtra("TYPE_ORDER", 0));
        arguments.putLong("start_time", getIntent().getLongExtra("start_time", 0));
        arguments.putLong("end_time", getIntent().getLongExtra("end_time", 0));
        //Chart
        StatisticsChartFragment chart = new StatisticsChartFragment();
        chart.setArguments(arguments);
        //List
        StatisticsListFragment statistics = new StatisticsListFragment();
        // Both fragments get the same Bundle. Only fragments[currentIndex], the chart, is added
        // below; switchFragment adds the list fragment on first use.
        statistics.setArguments(arguments);
        //放入数组
        fragments = new BaseFragment[]{chart, statistics};
        //添加并显示当前fragment
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragments[currentIndex]).show(fragments[currentIndex]).commit();


    }

    /**
     * Each timestamp from OrderQueryActivity is formatted to its day and parsed back with a fixed
     * time, so start becomes 00:00 of its day and end becomes 23:59 of its day. A null top_title
     * in the result makes setRequestTime build a date-range title.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //通过intent传值，传递获取的开始时间和结束时间，和title
        if (requestCode == REQUEST_CODE_ORDER_QUERY && resultCode == RESULT_OK) {

            long startTime = data.getLongExtra("start_time", 0);
            long endTime = data.getLongExtra("end_time", 0);

            String startString = CommonUtils.formatTimestamp(startTime, "yyyy-MM-dd") + " " + "00:00";
            String endString = CommonUtils.formatTimestamp(endTime, "yyyy-MM-dd") + " " + "23:59";

            long startTimeLong = CommonUtils.parseTime(startString, "yyyy-MM-dd HH:mm");
            long endTimeLong = CommonUtils.parseTime(endString, "yyyy-MM-dd HH:mm");

            setRequestTime(startTimeLong, endTimeLong, data.getStringExtra("top_title"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_back:
                finish();
                break;

            case R.id.function_left:
                // The icon shows the view the next tap switches to: the chart icon while the list
                // is visible, and the list icon while the chart is.
                if (currentIndex == 0) {
                    switchFragment(1);
                    v.setBackgroundResource(R.drawable.order_chart_seletor);
                } else {
                    switchFragment(0);
                    v.setBackgroundResource(R.drawable.order_list_selector);
                }
                break;

            case R.id.function_right:
                // The tag is set by topViewControl: true opens OrderQueryActivity for a result,
                // and false opens the month picker.
                boolean isQuery = (boolean) v.getTag();
                if (isQuery) {
                    Intent mIntent = new Intent(this, OrderQueryActivity.class);
                    startActivityForResult(mIntent, REQUEST_CODE_ORDER_QUERY);
                } else {

                    CalendarDialog.show(context, 2, new MenuResultListener() {
                        @Override
                        public void onMenuResult(int position, Object result) {
                            // The result is handled as a "yyyy-MM" string and split on "-" into
                            // year and month. A month whose first day lies after now gets a toast
                            // and leaves the range unchanged.
                            String monthDate = (String) result;
                            //约定的标识符是“-”
                            String[] dateStrings = monthDate.split("-");

                            //时间如果大于当前时间，将给出提示
                            if (CommonUtils.parseTime(monthDate + "-01", "yyyy-MM-dd") > System.currentTimeMillis()) {
                                toast("所选年月大于当前日期");
                            } else {

                                long startTime;
                                long endTime;
                                // For the current month the range runs from its first day to now.
                                // For an earlier month it ends on the month's last day, formatted
                                // and parsed back with the day pattern.
                                if (CommonUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM").equals(monthDate)) {
                                    String monthStartDate = CommonUtils.getMonthStartDate(Integer.parseInt(dateStrings[0]), Integer.parseInt(dateStrings[1]));
                                    startTime = CommonUtils.parseTime(monthStartDate, "yyyy-MM-dd");
                                    endTime = System.currentTimeMillis();
                                } else {
                                    String monthStartDate = CommonUtils.getMonthStartDate(Integer.parseInt(dateStrings[0]), Integer.parseInt(dateStrings[1]));
                                    startTime = CommonUtils.parseTime(monthStartDate, "yyyy-MM-dd");

                                    int year = Integer.parseInt(dateStrings[0]);
                                    int month = Integer.parseInt(dateStrings[1]);

                                    // The day is set to the 1st before YEAR and MONTH, so today's
                                    // 29th-31st cannot roll a shorter month into the next one, and
                                    // the maximum day is the selected month's length. Calendar months
                                    // are zero-based, so month 2 is set as 1 and gives 28 or 29.
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, month - 1);
                                    calendar.set(Calendar.DAY_OF_MONTH,
                                            calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                                    // For a picked month 4, Calendar gets 3, the maximum day is
                                    // 30, and monthEndDate holds that date followed by a space.
                                    String monthEndDate = new SimpleDateFormat("yyyy-MM-dd ").format(calendar.getTime());
                                    endTime = CommonUtils.parseTime(monthEndDate, "yyyy-MM-dd");
                                }

                                // The title passed is the picked month plus "统计", so
                                // setRequestTime uses it rather than building a date range.
                                setRequestTime(startTime, endTime, monthDate + "统计");
                            }
                        }
                    });
                }
                break;
            default:
        }
    }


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

    /**
     * Consulted by dispatchTouchEvent. The same listener can be added twice, and each
     * unRegisterTouchListener call removes one occurrence.
     */
    private ArrayList<OnActivityTouchListener> touchListenerList = new ArrayList<OnActivityTouchListener>();

    public void registerTouchListener(OnActivityTouchListener listener) {
        touchListenerList.add(listener);
    }

    public void unRegisterTouchListener(OnActivityTouchListener listener) {
        touchListenerList.remove(listener);
    }

    public interface OnActivityTouchListener {
        public boolean onTouchEvent(MotionEvent ev);
    }
}
