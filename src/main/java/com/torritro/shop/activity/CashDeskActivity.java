/*
 * Runs a cashier keypad. Digit, point and plus keys build an expression such as 12.5+3 in
 * tvInputHistory, and checkInputIsValid accepts or drops each key. calc then sums the terms into
 * tvCalcResult and enables the pay key only for a positive total. Pay hands the shown total to
 * CashDeskScanActivity under request code 1516, and a RESULT_OK answer for that code resets the
 * screen through clearInputHistory. The input text is the only state the keys share, and every
 * handler rereads it. initView must run before initListener, because the listeners are set on the
 * views it looks up.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritro.shop.R;
import com.torritro.shop.base.BaseActivity;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.PriceUtil;
import com.torritro.shop.view.ConfirmDialog;

import java.math.BigDecimal;

public class CashDeskActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Created on the first clear request and reused afterwards, so its listener is attached only
     * once.
     */
    ConfirmDialog dialog;
    /**
     * Kept so singleToast can reuse one toast instead of creating a new one for each message.
     */
    Toast         toast;
    
    // 输入历史
    TextView     tvInputHistory;
    // 计算结果
    TextView     tvCalcResult;
    // 清空历史
    ImageView    ivClear;
    // 收款
    TextView     tvOperationPay;
    // 数字0
    TextView     tvNumber0;
    // 数字1
    TextView     tvNumber1;
    // 数字2
    TextView     tvNumber2;
    // 数字3
    TextView     tvNumber3;
    // 数字4
    TextView     tvNumber4;
    // 数字5
    TextView     tvNumber5;
    // 数字6
    TextView     tvNumber6;
    // 数字7
    TextView     tvNumber7;
    // 数字8
    TextView     tvNumber8;
    // 数字9
    TextView     tvNumber9;
    // 删除
    ImageView    ivOperationDel;
    // 数字.
    TextView     tvNumberPoint;
    // +
    TextView     tvOperationPlus;
    
    /**
     * The plus and point keys append their own label text, so the checks against PLUS and POINT
     * only match if those labels read exactly "+" and ".".
     */
    String       EMPTY               = "";
    String       PLUS                = "+";
    String       POINT               = ".";
    String       CALC_RESULT_ZERO_MONEY = "0.00";
    String       ZERO_NUMBER         = "0";
    
    /**按钮点击分发
     */
    @Override
    public void onClick(View view)
    {
        // nv_rightTextView is the navigation bar's right item, registered through
        // setOnClickListener(this, id) in initListener; a view with an id not listed here is
        // ignored.
        switch (view.getId())
                {
                    case R.id.nv_rightTextView:
                        forwardCashDeskHistory();
                        break;
                    case R.id.tvNumber0:
                    case R.id.tvNumber1:
                    case R.id.tvNumber2:
                    case R.id.tvNumber3:
                    case R.id.tvNumber4:
                    case R.id.tvNumber5:
                    case R.id.tvNumber6:
                    case R.id.tvNumber7:
                    case R.id.tvNumber8:
                    case R.id.tvNumber9:
                        onNumberClick((TextView) view);
                        break;
                    case R.id.tvNumberPoint:
                        onNumberPointClick((TextView) view);
                        break;
                    case R.id.ivOperationDel:
                        onOperationDelClick();
                        break;
                    case R.id.tvOperationPlus:
                        onOperationPlusClick((TextView) view);
                        break;
                    case R.id.tvOperationPay:
                        onOperationPayClick();
                        break;
                    case R.id.ivClear:
                        onClearClick();
                        break;
                }
    }
    
    /**清除已输入的信息
     */
    private void onClearClick()
    {
        if (dialog == null)
        {
            dialog = new ConfirmDialog();
            dialog.setOnMenuClickListener(new ConfirmDialog.OnMenuClickListener()
            {
                @Override
                public void onCancel()
                {
                
                }
                
                @Override
                public void onOK()
                {
                    // Only confirming clears; onCancel leaves the input untouched.
                    clearInputHistory();
                }
            });
        }
        dialog.show(getFragmentManager(), getClass().getName());
    }
    
    /**数字键
     */
    private void onNumberClick(TextView view)
    {
        appendToInputHistory(view.getText().toString());
    }
    
    private void onNumberPointClick(TextView view)
    {
        appendToInputHistory(view.getText().toString());
    }
    
    private void onOperationDelClick()
    {
        // Removes the last character and recomputes. When one character is left, it goes through
        // clearInputHistory instead, so the clear icon is hidden and the result reset, which calc
        // on an empty string would not fully do.
        String inputHistory = tvInputHistory.getText().toString();
        if (TextUtils.isEmpty(inputHistory))
        {
            return;
        }
        int length = inputHistory.length();
        if (length == 1)
        {
            clearInputHistory();
            return;
        }
        tvInputHistory.setText(inputHistory.substring(0, length - 1));
        calc();
    }
    
    private void onOperationPayClick()
    {
        // Passes the formatted result text, not the raw expression; the code 1516 must match the
        // check in onActivityResult.
        Intent intent = new Intent(context, CashDeskScanActivity.class);
        intent.putExtra("money", tvCalcResult.getText().toString());
        startActivityForResult(intent, 1516);
    }
    
    private void onOperationPlusClick(TextView view)
    {
        appendToInputHistory(view.getText().toString());
    }

    /**调整数字按钮的尺寸
     */
    private void resizeNumberView()
    {
        // Each of the thirteen keys becomes a square whose side is screenSize[0] / 4, e.g. 1080
        // gives 270 by 270; one LayoutParams object is given to all of them.
        final int[] screenSize = CommonUtils.getScreenSize(context);
        int numberWidth = screenSize[0] / 4;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(numberWidth, numberWidth);
        tvNumber0.setLayoutParams(layoutParams);
        tvNumber1.setLayoutParams(layoutParams);
        tvNumber2.setLayoutParams(layoutParams);
        tvNumber3.setLayoutParams(layoutParams);
        tvNumber4.setLayoutParams(layoutParams);
        tvNumber5.setLayoutParams(layoutParams);
        tvNumber6.setLayoutParams(layoutParams);
        tvNumber7.setLayoutParams(layoutParams);
        tvNumber8.setLayoutParams(layoutParams);
        tvNumber9.setLayoutParams(layoutParams);
        ivOperationDel.setLayoutParams(layoutParams);
        
        tvNumberPoint.setLayoutParams(layoutParams);
        
        tvOperationPlus.setLayoutParams(layoutParams);
    }

    /**把要输入的数字添加至历史记录里，如果达到最大收款限额则弹出提示
     */
    void appendToInputHistory(String key)
    {
        // A rejected key is dropped without any message to the user.
        if (checkInputIsValid(key))
        {
            // 将新的一次性输入添加到历史及时记录后面
            String inputHistory = tvInputHistory.getText().toString();
            tvInputHistory.setText(inputHistory + key);
            // The clear icon appears with the first accepted key and is hidden again only by
            // clearInputHistory.
            if (ivClear.getVisibility() == View.GONE)
            {
                ivClear.setVisibility(View.VISIBLE);
            }
            // 点击+号的时候就不重新计算结果
            // 要不然连续两次点击+之后会重复计算上一次的结果
            // 标记后，只有数字被按下才重新计算
            if (!PLUS.equals(key) && !POINT.equals(key))
            {
                calc();
            }
        }
    }

    /**计算输入的金额，如果达到最大收款限额则弹出提示
     */
    void calc()
    {
        // Splitting without a limit drops trailing empty pieces, so "12+" yields just "12". Each
        // term is added through BigDecimal built from Double.toString, so 0.1+0.2 sums to 0.3
        // rather than carrying binary rounding error.
        String history = tvInputHistory.getText().toString();
        String[] numbers = history.split("\\+");
        double total = 0;
        for (String number : numbers)
        {
            // Empty pieces and lone signs add nothing to the total.
            if (TextUtils.isEmpty(number) || PLUS.equals(number) || POINT.equals(number))
            {
                continue;
            }
            // If a term such as "12." fails the first parse, parseDouble retries without the
            // point.
            double amount = parseDouble(number);
            // 精确运算
            BigDecimal totalDecimal = new BigDecimal(Double.toString(total));
            BigDecimal amountDecimal = new BigDecimal(Double.toString(amount));
            total = totalDecimal.add(amountDecimal).doubleValue();
        }
        // 超过最大金额
        if (total >= 10000000.00)
        {
            singleToast("超过最大收款限额");
            onOperationDelClick();
        }
        else
        {
            tvCalcResult.setText(PriceUtil.formatPrice(total));
        }

        // The pay key is enabled only for a positive total, so 0, 0.00 or an empty expression keep
        // it disabled.
        if(total > 0){
        tvOperationPay.setEnabled(true);
        }else{
            tvOperationPay.setEnabled(false);
        }
    }

    /**验证输入的历史记录是否合法
     */
    boolean checkInputIsValid(String key)
    {
        // Split with limit -1 keeps a trailing empty piece, so lastFormula is the term after the
        // last '+'. It is empty right after a '+' or when nothing has been entered, which makes a
        // leading '+' or '.' invalid.
        String inputHistory = tvInputHistory.getText().toString();
        String[] formulas = inputHistory.split("\\+", -1);
        String lastFormula = formulas[formulas.length - 1];

        // 如果当前点击的为+或.号
        if (PLUS.equals(key) || POINT.equals(key))
        {
            // 如果当前内容为空或者+或.结尾，则无效
            if (TextUtils.isEmpty(lastFormula) || lastFormula.endsWith(POINT) || lastFormula.endsWith(PLUS))
            {
                return false;
            }
            // 只有不含小数点，.才有效
            if (POINT.equals(key) && lastFormula.contains(POINT))
            {
                return false;
            }
        }
        else if (ZERO_NUMBER.equals(key) && ZERO_NUMBER.equals(lastFormula))
        {
            return false;
        }
        else
        {
            // 小数点后只能有2位
            int pointIndex = lastFormula.indexOf(POINT);
            // A point three characters from the end means two decimals are already typed: "12.34"
            // has the point at index 2 and length 5, so a further digit is refused.
            if (pointIndex >= 0)
            {
                if (pointIndex == (lastFormula.length() - 3))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**清空所有已输入的值
     */
    void clearInputHistory()
    {
        // Resets every piece of state the keys depend on: expression, shown total, clear icon and
        // pay key.
        tvInputHistory.setText(EMPTY);
        tvCalcResult.setText(CALC_RESULT_ZERO_MONEY);
        ivClear.setVisibility(View.GONE);
        tvOperationPay.setEnabled(false);
    }

    /**前往交易记录
     */
    private void forwardCashDeskHistory()
    {
        // Opens the order list with a fixed "screening" extra.
        Intent intent = new Intent(context, OrderScreeningActivity.class);
        intent.putExtra("screening", "1733");
        startActivity(intent);
    }
    
    @Override
    protected void initListener()
    {
        super.initListener();
        ivClear.setOnClickListener(this);
        tvOperationPay.setOnClickListener(this);
        tvNumber0.setOnClickListener(this);
        tvNumber1.setOnClickListener(this);
        tvNumber2.setOnClickListener(this);
        tvNumber3.setOnClickListener(this);
        tvNumber4.setOnClickListener(this);
        tvNumber5.setOnClickListener(this);
        tvNumber6.setOnClickListener(this);
        tvNumber7.setOnClickListener(this);
        tvNumber8.setOnClickListener(this);
        tvNumber9.setOnClickListener(this);
        tvNumberPoint.setOnClickListener(this);
        tvOperationPlus.setOnClickListener(this);
        ivOperationDel.setOnClickListener(this);
        setOnClickListener(this, R.id.nv_rightTextView);
    }
    
    @Override
    protected void initView()
    {
        tvInputHistory = (TextView) findView(R.id.tvInputHistory);
        // Lets a long expression scroll inside the text view.
        tvInputHistory.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        tvCalcResult = (TextView) findView(R.id.tvCalcResult);
        ivClear = (ImageView) findView(R.id.ivClear);
        
        tvOperationPay = (TextView) findView(R.id.tvOperationPay);
        
        tvNumber0 = (TextView) findView(R.id.tvNumber0);
        tvNumber1 = (TextView) findView(R.id.tvNumber1);
        tvNumber2 = (TextView) findView(R.id.tvNumber2);
        tvNumber3 = (TextView) findView(R.id.tvNumber3);
        tvNumber4 = (TextView) findView(R.id.tvNumber4);
        tvNumber5 = (TextView) findView(R.id.tvNumber5);
        tvNumber6 = (TextView) findView(R.id.tvNumber6);
        tvNumber7 = (TextView) findView(R.id.tvNumber7);
        tvNumber8 = (TextView) findView(R.id.tvNumber8);
        tvNumber9 = (TextView) findView(R.id.tvNumber9);
        ivOperationDel = (ImageView) findView(R.id.ivOperationDel);
        tvNumberPoint = (TextView) findView(R.id.tvNumberPoint);
        tvOperationPlus = (TextView) findView(R.id.tvOperationPlus);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 1516 is the code used by onOperationPayClick. The scan screen returns RESULT_OK only
        // after passing on a successful payment, and then the finished sale is cleared.
        if (requestCode == 1516 && resultCode == RESULT_OK)
        {
            clearInputHistory();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_desk);
        // initView must come first, because initListener dereferences the views it assigns.
        initView();
        initListener();
    }
    
    double parseDouble(String text)
    {
        // Text that fails to parse and does not end in '.' leaves 0. Text ending in '.' that fails
        // is parsed again without the point.
        double value = 0;
        try
        {
            value = Double.parseDouble(text);
        } catch (Exception e)
        {
            if (text.endsWith("."))
            {
                text = text.substring(0, text.length() - 1);
                value = Double.parseDouble(text);
            }
        }
        return value;
    }
    
    void singleToast(String message)
    {
        // The first call creates the toast; later calls replace its text and show it again, so
        // quick repeats update one message instead of queuing several.
        if (toast == null)
        {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(message);
        }
        toast.show();
    }
}
