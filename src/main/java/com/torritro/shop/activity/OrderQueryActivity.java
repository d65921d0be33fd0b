/*
 * Lets the user choose a date range for an order query, either with two date buttons that open a
 * calendar dialog or with week and month checkboxes that fill in preset ranges ending today. The
 * button texts hold the chosen dates as "yyyy-MM-dd" strings and are shared by the dialog
 * callback, the checkbox listener and the confirm handler. starTime and endTime hold the same
 * range in milliseconds. On confirm a checked preset wins; otherwise the typed range is validated
 * before forwarding. Forwarding either opens OrderHistoryActivity or returns the range as this
 * activity's result, and then closes this screen.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torritro.shop.R;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.MenuResultListener;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.view.widget.CalendarDialog;

/**
 * 订单查询
 */

public class OrderQueryActivity extends ShopActivity implements View.OnClickListener {
    /**
     * 结束时间按钮
     */
    private Button bt_endTime;
    /**
     * 开始时间按钮
     */
    private Button bt_startTime;
    /**
     * 没有被周或者月选中标记
     */
    private boolean isUserDefinedDay = true;
    /**
     * 开始时间/毫秒
     */
    private long starTime = -1;
    /**
     * 结束时间/毫秒
     */
    private long endTime = -1;
    /**
     * 以周查询
     */
    private CheckBox weekCb;
    /**
     * 以月查询
     */
    private CheckBox monthCb;
    /**
     * 周的开始日期
     */
    private String startWeekDay = CommonUtils.getDateAfterDays(-6, "yyyy-MM-dd");
    /**
     * 月的开始日期
     */
    private String startMonthDay = CommonUtils.getDateAfterDays(-29, "yyyy-MM-dd");
    /**
     * 当前日期
     */
    private String currentTime = CommonUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");



    /**
     * 判断日期越间隔
     *
     * @param startTime ,开始时间
     * @param endTime   ,结束时间
     * @return true:日期不合法    false:日期合法
     */
    private boolean checkOver(long startTime, long endTime) {
        // The result stays true (invalid) unless every check passes, so callers forward only on
        // false.
        boolean flag = true;
        String endDate = CommonUtils.formatTimestamp(endTime, "yyyy-MM-dd");
        // The earliest allowed start comes from the end date and the offset 29, so the range is
        // limited relative to the end date, not to today.
        String monthAgo = CommonUtils.getDateDaysAgo(endDate, 29);
        // The fields are stored before validation because forwardTo reads starTime and endTime,
        // not its arguments.
        this.starTime = startTime;
        this.endTime = endTime;
        long earliestStart = CommonUtils.parseTime(monthAgo, "yyyy-MM-dd");
        // The checks run in order: a reversed range, then equal dates, then a start too far back.
        // Only the first failing case shows a toast.
        if (startTime > endTime) {
            toast(getString(R.string.start_time_over_end_time_text));
        } else if (startTime == endTime) {
            toast(getString(R.string.start_time_and_end_time_same_text));
        } else if (earliestStart > startTime) {
            toast(getString(R.string.start_time_and_end_time_over_thirty_day_text));
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 判断时间是否不早于另一时间
     *
     * @param time1 ,要判断的时间
     * @param time2 ,比较的时间
     * @return flag true:time1 不早于 time2    false:time1 早于 time2
     */

    private boolean checkTime(long time1, long time2) {
        boolean flag = false;
        // Equal times count as "not earlier", so callers reject a date equal to the current
        // instant as well as any later one.
        if (time1 >= time2) {
            flag = true;
        }
        return flag;
    }

    /**
     * 转到订单记录界面
     *
     * @param intent 当前界面的 intent
     */
    private void forwardTo(Intent intent) {
        // The title is built from the fields, e.g. start and end dates joined by "~" plus the
        // statistics string. The fields must already hold the validated range.
        forwardTo(intent, CommonUtils.formatTimestamp(starTime, "yyyy-MM-dd") + "~" + CommonUtils.formatTimestamp(endTime, "yyyy-MM-dd") + getString(R.string.statistics));
    }

    /**
     * 带标题转到订单记录界面
     * @param intent 当前界面的 intent
     * @param title 标题
     */
    private void forwardTo(Intent intent, String title) {
        // The come_from_sta extra chooses the flow. If true, the history screen is started
        // directly. If false, the range goes back to the caller through setResult.
        boolean comeFrom = intent.getBooleanExtra("come_from_sta", false);
        Intent historyIntent = new Intent(this, OrderHistoryActivity.class);
        historyIntent.putExtra("start_time", this.starTime);
        historyIntent.putExtra("end_time", this.endTime);
        // The title is only attached when it is non-empty. The preset branches always pass a
        // title.
        if (!TextUtils.isEmpty(title)) {historyIntent.putExtra("top_title",title);}
        if (comeFrom) {
            historyIntent.putExtra("come_from_sta", comeFrom);
            startActivity(historyIntent);
        } else {
            setResult(RESULT_OK, historyIntent);
        }
        // This screen closes on both paths.
        finish();
    }

    /**
     * 显示日期选择对话框
     *
     * @param view 被点击的时间按钮
     */
    private void showDayChoiceDialog(final View view) {
        // The dialog opens with the clicked button's current text as its initial value.
        CalendarDialog.show(this, 3, ((Button) view).getText().toString(), new MenuResultListener() {
            @Override
            public void onMenuResult(int which, Object result) {
                // The button id decides which field the picked date goes into. A date that is not
                // earlier than now shows a toast, and the button text stays unchanged.
                if (view.getId() == R.id.star_time) {
                    starTime = CommonUtils.parseTime((String) result, "yyyy-MM-dd");
                    if (checkTime(starTime, System.currentTimeMillis())) {
                        toast(getString(R.string.start_time_over_today_text));
                        return;
                    } else {
                        ((Button) view).setText((String) result);
                    }
                } else if (view.getId() == R.id.end_time) {
                    endTime = CommonUtils.parseTime((String) result, "yyyy-MM-dd");
                    if (checkTime(endTime, System.currentTimeMillis())) {
                        toast(getString(R.string.end_time_over_today_text));
                        return;
                    } else {
                        ((Button) view).setText((String) result);
                    }
                }
                // After a manual pick, the preset checkboxes are synced with the two button texts.
                // If the texts match the week range or the month range, that box is checked, and
                // its listener writes the same texts again.
                if (startWeekDay.equals(bt_startTime.getText()) && currentTime.equals(bt_endTime.getText())) {
                    weekCb.setChecked(true);
                    isUserDefinedDay = false;
                } else if (startMonthDay.equals(bt_startTime.getText()) && currentTime.equals(bt_endTime.getText())) {
                    monthCb.setChecked(true);
                    isUserDefinedDay = false;
                } else {
                    // isUserDefinedDay is set before the boxes are unchecked. This stops the
                    // listener's reset branch from replacing the manual dates with placeholders.
                    isUserDefinedDay = true;
                    if (weekCb.isChecked()) {
                        weekCb.setChecked(false);
                    }
                    if (monthCb.isChecked()) {
                        monthCb.setChecked(false);
                    }
                }

            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tx_title)).setText(R.string.sale_query);
        ((TextView) findViewById(R.id.tx_title)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        findView(R.id.bt_back).setVisibility(View.VISIBLE);
        findView(R.id.bt_back).setOnClickListener(this);
        bt_endTime = (Button) findView(R.id.end_time);
        // These two buttons double as state: their texts are re-read when the user confirms.
        bt_startTime = (Button) findView(R.id.star_time);
        bt_endTime.setOnClickListener(this);
        bt_startTime.setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        weekCb = (CheckBox) findView(R.id.week_check);
        monthCb = (CheckBox) findView(R.id.month_check);
        // Each box gets its own listener instance. The instances behave the same and branch on the
        // view id.
        weekCb.setOnCheckedChangeListener(new PresetCheckListener());
        monthCb.setOnCheckedChangeListener(new PresetCheckListener());
    }

    /**
     * 显示周或者月的开始时间和结束时间
     */
    private class PresetCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking one preset unchecks the other. That nested uncheck calls this listener with
            // isChecked false, but it does not reset the texts because the newly checked box is
            // still checked.
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.week_check:
                        bt_startTime.setText(startWeekDay);
                        bt_endTime.setText(currentTime);
                        if (monthCb.isChecked()) {
                            monthCb.setChecked(false);
                        }
                        isUserDefinedDay = false;

                        break;
                    case R.id.month_check:
                        bt_startTime.setText(startMonthDay);
                        bt_endTime.setText(currentTime);
                        if (weekCb.isChecked()) {
                            weekCb.setChecked(false);
                        }
                        isUserDefinedDay = false;

                        break;
                }
            } else {
                // The placeholders come back only when both boxes are off and the dates came from
                // a preset. For example, unchecking the week box after checking it restores the
                // "start time"/"end time" labels, while dates picked manually are kept.
                if (!weekCb.isChecked() && !monthCb.isChecked() && !isUserDefinedDay) {
                    bt_startTime.setText(R.string.start_time);
                    bt_endTime.setText(R.string.end_time);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.star_time:
                showDayChoiceDialog(v);

                break;
            case R.id.end_time:
                showDayChoiceDialog(v);

                break;
            case R.id.btnConfirm:
                String topTitle = "";
                if (weekCb.isChecked()) {
                    // A preset range ends at the current instant rather than at the parsed start
                    // of today. This way the query covers today up to now.
                    starTime = CommonUtils.parseTime(startWeekDay, "yyyy-MM-dd");
                    endTime = System.currentTimeMillis();
                    topTitle = this.getString(R.string.week_day) + this.getString(R.string.statistics);
                    forwardTo(getIntent(), topTitle);
                } else if (monthCb.isChecked()) {
                    starTime = CommonUtils.parseTime(startMonthDay, "yyyy-MM-dd");
                    endTime = System.currentTimeMillis();
                    topTitle = this.getString(R.string.month_day) + this.getString(R.string.statistics);
                    forwardTo(getIntent(), topTitle);
                } else {
                    // In manual mode the button texts, not the fields, are the source of the
                    // range.
                    String startText = bt_startTime.getText().toString();
                    String endText = bt_endTime.getText().toString();
                    // A button still showing its placeholder label means no date was picked. The
                    // start date is checked before the end date.
                    if (getResources().getString(R.string.start_time).equals(startText)) {
                        toast(getString(R.string.pleas_choice_start_time_text));
                        return;
                    } else if (getResources().getString(R.string.end_time).equals(endText)) {
                        toast(getString(R.string.pleas_choice_end_time_text));
                        return;
                    }
                    // checkOver returns false for a valid range and has already stored both times,
                    // so forwardTo(getIntent()) builds its date-range title from them.
                    if (!checkOver(CommonUtils.parseTime(startText, "yyyy-MM-dd"), CommonUtils.parseTime(endText, "yyyy-MM-dd"))) {
                        forwardTo(getIntent());
                    }
                }

                break;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up the views by id.
        setContentView(R.layout.order_query_activity);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
