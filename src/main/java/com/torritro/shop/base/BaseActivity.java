/*
 * Shared base for the app's screens. onCreate hides the title bar, locks portrait, registers the
 * activity on ActivityStack and caches the context and input-method manager that the keyboard
 * helpers need, and onDestroy removes it again. The pause, resume and stop hooks report to
 * StatService, and small helpers cover view lookup, click wiring, keyboard show and hide,
 * launching screens and toasts.
 */
package com.torritro.shop.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.torritro.shop.util.ActivityStack;

import java.util.Stack;

// 基础类
public class BaseActivity extends FragmentActivity {
    public Context context;
    public InputMethodManager manager;

    /**
     * The unchecked cast lets callers assign the result to any View subtype; a wrong type only
     * fails with ClassCastException at the caller's assignment.
     */
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void finish() {
        super.finish();

        // Every finish also dismisses the keyboard if a focused view holds a window.
        hideSoftInput();
    }

    public void hideSoftInput() {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void initListener() {
    }

    protected void initView() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any setContentView, which is why subclasses inflate
        // their layout only after calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityStack.getInstance();
        // The shared stack is created on first use, then each new activity is pushed onto it.
        if (ActivityStack.activityStack == null) {
            ActivityStack.activityStack = new Stack<>();
        }
        ActivityStack.activityStack.add(this);
        context = this;
        // manager stays null until here, so the keyboard helpers must not be called before
        // onCreate.
        manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance();
        if (this != null) {
            ActivityStack.activityStack.remove(this);
            // finish is called during destruction too, so its keyboard hiding also runs on this
            // path.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatService.onStop(this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down that reaches the activity, not one consumed by a child view, hides the
        // keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @SuppressWarnings("ConstantConditions")
    public void setOnClickListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            // findViewById returns null for an id absent from the layout, so a wrong id throws
            // NullPointerException here.
            super.findViewById(id).setOnClickListener(listener);
        }
    }

    public void showSoftInput(View view) {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void startActivity(Class where) {
        startActivity(new Intent(this, where));
    }

    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void toast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }
}
