/*
 * Title bar built entirely in code from three single-line white TextViews: a centered title plus
 * left and right buttons, each starting as GONE. The nv_* attributes go through setText and
 * setTextViewDrawable, which only ever make a view visible, so a part stays hidden until it gets
 * non-empty text or an icon. getView maps LEFT, RIGHT and TITLE to those views and returns null
 * for any other code, in which case the setters throw a NullPointerException.
 */
package com.torritro.shop.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritro.shop.R;

/**
 * 标题栏: 1110 左侧按钮(R.id.nv_leftTextView), 2110 右侧按钮(R.id.nv_rightTextView), 3110 标题.
 * 左侧按钮默认关闭所在的Activity; 按钮只在有文字或图标时显示.
 */
public class NavigationView extends RelativeLayout {
    public static final int LEFT = 1110;
    public static final int RIGHT = 2110;
    public static final int TITLE = 3110;

    private TextView leftTextView;
    private TextView rightTextView;
    private TextView titleTextView;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp converted to pixels; at density 3 that is 36 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        titleTextView = newTextView(18, padding);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // The title is added first, so the buttons added after it draw over it where they overlap.
        addView(titleTextView, titleParams);

        leftTextView = newTextView(15, padding);
        // Fixed ids let layouts and code find the buttons.
        leftTextView.setId(R.id.nv_leftTextView);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftTextView, leftParams);
        leftTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a Context that is itself an Activity is finished; for any other context the
                // tap does nothing. Callers can replace this listener through getView(LEFT).
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });

        rightTextView = newTextView(15, padding);
        rightTextView.setId(R.id.nv_rightTextView);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightTextView, rightParams);

        // When attrs is null, as from the one-argument constructor, every lookup returns its
        // default, so all three views stay hidden.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationView);
        setText(LEFT, a.getString(R.styleable.NavigationView_nv_leftText));
        setText(TITLE, a.getString(R.styleable.NavigationView_nv_titleText));
        setText(RIGHT, a.getString(R.styleable.NavigationView_nv_rightText));
        int leftDrawable = a.getResourceId(R.styleable.NavigationView_nv_leftDrawable, 0);
        if (leftDrawable != 0) {
            setTextViewDrawable(LEFT, leftDrawable);
        }
        int rightDrawable = a.getResourceId(R.styleable.NavigationView_nv_rightDrawable, 0);
        if (rightDrawable != 0) {
            setTextViewDrawable(RIGHT, rightDrawable);
        }
        // A TypedArray must be recycled after use.
        a.recycle();
    }

    private TextView newTextView(int textSizeSp, int padding) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setTextColor(Color.WHITE); // 标题栏为彩色背景
        textView.setPadding(padding, 0, padding, 0);
        textView.setSingleLine(true);
        textView.setVisibility(View.GONE);
        return textView;
    }

    public View getView(int code) {
        switch (code) {
            case LEFT:
                return leftTextView;
            case RIGHT:
                return rightTextView;
            case TITLE:
                return titleTextView;
            default:
                return null;
        }
    }

    public void setText(int code, String text) {
        TextView textView = (TextView) getView(code);
        textView.setText(text);
        // Empty or null text never hides a view that is already visible; the view just shows no
        // text.
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void setText(int code, int resId) {
        setText(code, getResources().getString(resId));
    }

    public void setTextViewDrawable(int code, int drawableRes) {
        TextView textView = (TextView) getView(code);
        // The icon goes on the left of the text at its intrinsic size, and the view is shown even
        // when it has no text.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        textView.setVisibility(View.VISIBLE);
    }
}
