/*
 * Asks the user to choose one of two verification types, coupon or order, and reports the choice
 * to an OnCheckBoxCheckedListener. The two checkboxes act as a pair in which at most one is
 * checked. OK calls back for the checked one and dismisses, and Cancel dismisses without a
 * callback. The caller must set the listener before the fragment is shown, and the views are bound
 * only in onCreateDialog.
 */
package com.torritro.shop.view.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.torritro.shop.R;

public class VerificationCodeMultipleDialog extends DialogFragment implements View.OnClickListener {
    CheckBox chkCoupon;
    CheckBox chkOrder;
    OnCheckBoxCheckedListener listener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chkCoupon:
                onCouponChecked();
                break;
            case R.id.chkOrder:
                onOrderChecked();
                break;
            case R.id.btnOK:
                onOkClick();
                break;
            case R.id.btnCancel:
                dismiss();
                break;
        }
    }

    void onCouponChecked() {
        // Clears the other box on every click, whether the click checked or unchecked this one, so
        // at most one stays checked.
        chkOrder.setChecked(false);
    }

    /**
     * Recreated by the system (after a rotation, say), the dialog has lost the listener its caller
     * set, so it closes instead of offering an OK that nothing could answer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(this.getActivity(), R.style.dialog_style);
        dialog.setContentView(R.layout.dialog_multiple_verification_code);
        // Only OK, Cancel or the back key close it; taps outside are ignored.
        dialog.setCanceledOnTouchOutside(false);
        chkCoupon = (CheckBox) dialog.findViewById(R.id.chkCoupon);
        chkOrder = (CheckBox) dialog.findViewById(R.id.chkOrder);
        chkCoupon.setOnClickListener(this);
        chkOrder.setOnClickListener(this);

        Button btnCancel = ((Button) dialog.findViewById(R.id.btnCancel));
        Button btnOK = ((Button) dialog.findViewById(R.id.btnOK));
        btnCancel.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        return dialog;

    }

    void onOkClick() {
        if (chkCoupon.isChecked() || chkOrder.isChecked()) {
            // Coupon is tested first, and because the pair is exclusive only one box can be
            // checked here.
            if (chkCoupon.isChecked()) {
                listener.onCouponChecked();
                dismiss();
            } else if (chkOrder.isChecked()) {
                listener.onOrderChecked();
                dismiss();
            }
        } else {
            // With neither box checked the dialog stays open and only a toast is shown.
            Toast.makeText(getActivity(), "请选择核销的类型", Toast.LENGTH_SHORT).show();
        }
    }

    void onOrderChecked() {
        chkCoupon.setChecked(false);
    }

    public void setListener(OnCheckBoxCheckedListener listener) {
        this.listener = listener;
    }

    public interface OnCheckBoxCheckedListener {
        void onCouponChecked();

        void onOrderChecked();
    }
}
