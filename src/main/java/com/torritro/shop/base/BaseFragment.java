/*
 * Base for the app's fragments. It keeps the attaching Activity as context, gives shortcuts for
 * views, toasts, starting activities and sizes, and supplies the empty hooks initView,
 * isInitialize, refresh and updateView that OrderMainFragment calls on its tabs.
 */
package com.torritro.shop.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

// 基础Fragment
public class BaseFragment extends Fragment {
    /**
     * The subclass must assign view, usually in onCreateView, before findViewById is used.
     */
    public View view;
    public Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class where) {
        startActivity(new Intent(context, where));
    }

    public int getStatusBarHeight() {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimension and returns 0 when that resource is
        // not found.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public int dipToPx(Context context, int dip) {
        return DensityUtils.dipToPx(context, dip);
    }

    public void initView() {
    }

    /**
     * Returns false here, so OrderMainFragment.onPageSelected does not refresh a tab that keeps
     * this default.
     */
    public boolean isInitialize() {
        return false;
    }

    public void refresh() {
    }

    public void updateView() {
    }
}
