/*
 * Scans the customer's payment code on top of the zxing CaptureActivity and shows the cash desk's
 * amount on the viewfinder. A completed scan reuses this activity's own intent, so the "money"
 * extra travels on, adds the scanned "code" and opens CashDeskResultActivity under request code
 * 1517. When that screen returns RESULT_OK, this one returns RESULT_OK and closes, which lets the
 * cash desk clear its input.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.torritro.shop.R;
import com.torritro.shop.view.widget.CashierHelpDialog;
import com.torritro.shop.view.widget.NavigationView;

public class CashDeskScanActivity extends CaptureActivity implements View.OnClickListener
{

    String moneyIntent;

    @Override
    protected void initView()
    {
        moneyIntent = getIntent().getStringExtra("money");
        viewfinderView.amountText =moneyIntent;
        viewfinderView.hintText ="扫描顾客的付款码收银";
        viewfinderView.invalidate();

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setTextViewDrawable(NavigationView.RIGHT, R.drawable.help_icon_selector);
        navigationView.findViewById(R.id.nv_rightTextView).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1517 && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.nv_rightTextView:
                // The navigation bar's right item opens the cashier help dialog.
                CashierHelpDialog.show(this);
                break;
        }
    }

    @Override
    protected void onScanCompleted(String result)
    {
        Intent intent = getIntent();
        intent.setClass(context, CashDeskResultActivity.class);
        intent.putExtra("code", result);
        startActivityForResult(intent, 1517);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.activity_cash_desk_scan);
    }
}
