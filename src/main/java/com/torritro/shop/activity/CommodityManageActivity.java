/*
 * Lists the shop's products in a pull-to-refresh list, ten per page, filtered by a search name,
 * and lets the user toggle express delivery and in-store pickup for each product. The activity
 * requests a page using the current page number and keyword. onSuccess clears the adapter when
 * page is 0, appends the returned rows and advances page, and pulling from the list end requests
 * the next page. Each row's toggle icons carry their product JSONObject as a tag. The adapter
 * flips the icon at once, swaps it for a spinner and posts the change, then on success writes the
 * new status into that JSONObject, or flips the icon back on failure.
 */
package com.torritro.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.adapter.ViewHolder;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.entity.UserInfo;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.ImageLoader;
import com.torritro.shop.view.widget.ImageViewWrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品管理
 */
public class CommodityManageActivity extends ShopActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, RequestCallback {
    /**
     * Values of a product's status field; the toggles compare against ON_SALE and write SOLD_OUT
     * when a product is taken off sale.
     */
    public static final int    COMMODITY_STATUS_ON_SALE    = 1;
    public static final int    COMMODITY_STATUS_SOLD_OUT   = 2;
    public static final int    COMMODITY_QUERY_ALL         = 0;
    EditText                   goods_search_input;
    CommodityManageAdapter     adapter;
    /**
     * Next page to request; 0 means a fresh list, which onSuccess clears before appending. A
     * search resets it, and it advances only when a page returns rows.
     */
    int                        page                        = 0;
    PullToRefreshListView      listView;
    /**
     * Name filter sent with every list request; it is updated only when a search is triggered, not
     * while typing.
     */
    String                     searchKeyWord               = "";
    /**
     * Single toast reused by showToast, so a new message replaces the one on screen; it is
     * cancelled in onDestroy.
     */
    Toast                      toast;

    /**
     * Runs on both success and failure of the list request, so the pull indicator stops and the
     * keyboard closes either way.
     */
    private void onResponseComplete() {
        if (listView != null) {
            listView.onRefreshComplete();
        }
        hideSoftInput();
    }

    /**
     * A new search restarts at page 0, so its response replaces the list instead of appending to
     * it.
     */
    private void onSearchTextClick() {
        searchKeyWord = goods_search_input.getText().toString();
        page = 0;
        requestCommodityList();
    }

    void hideToast() {
        try {
            if (toast != null) {
                toast.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        setOnClickListener(this, R.id.layoutSearch, R.id.search_text);
    }

    @Override
    protected void initView() {
        super.initView();

        goods_search_input = (EditText) findView(R.id.goods_search_input);
        listView = (PullToRefreshListView) findView(R.id.listView);
        // Pull from the end only: pulling up loads the next page, and there is no pull-down
        // refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        listView.setAdapter(adapter = new CommodityManageAdapter(context));

        goods_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        onSearchTextClick();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the keyboard's own handling of the action in place.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutSearch: {
                goods_search_input.requestFocus();
                InputMethodManager imm = (InputMethodManager) goods_search_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(goods_search_input, 0);
                break;
            }
            case R.id.search_text:
                onSearchTextClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_manage);

        initView();
        initListener();

        // The first load shows the progress dialog; later page loads pass false because the list
        // shows its own pull indicator.
        requestCommodityList(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideToast();
    }

    @Override
    public void onFailure(int requestId, int errorCode, String errorMessage) {
        // Only the list request is matched here; toggle requests use their own callbacks inside
        // the adapter.
        if (requestId == "http://api.shop.example/v1/product/query".hashCode()) {
            onResponseComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        requestCommodityList();
    }

    @Override
    public void onSuccess(int requestId, String response) {
        if ("http://api.shop.example/v1/product/query".hashCode() == requestId) {
            onResponseComplete();
            // page is still 0 for a first page, so old rows are dropped before new ones go in.
            // Example: a search sets page 0 and ten rows arrive, so the list holds those ten and
            // page becomes 1; the next pull asks for page 1 and appends.
            if (page == 0) {
                adapter.getList().clear();
                adapter.notifyDataSetChanged();
            }

            JSONObject json = JSON.parseObject(response);
            if (json.getIntValue("errcode") == 0) {
                JSONArray data = json.getJSONArray("data");
                // A missing or empty data array leaves page unchanged, so the next pull asks for
                // the same page again.
                if (data != null && data.size() > 0) {
                    page++;
                    for (int i = 0; i < data.size(); i++) {
                        adapter.getList().add(data.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                toast(json.getString("errmsg"));
            }
        }
    }

    void requestCommodityList() {
        requestCommodityList(false);
    }

    /**
     * Reads page and searchKeyWord at call time, so callers set them first; count fixes the page
     * size at 10.
     */
    void requestCommodityList(boolean progress) {
        ShopApi shopApi = ShopApi.getInstance();

        HttpParams params = new HttpParams();
        params.put("page", page);
        params.put("count", 10);
        params.put("name", searchKeyWord);

        RequestConfig config = new RequestConfig();
        config.params = params;
        config.requestCode = "http://api.shop.example/v1/product/query".hashCode();
        config.url = ShopApi.appendAccessToken("https://api.shop.example/v1/product/query");
        config.callback = this;
        config.method = "GET";
        shopApi.sendRequest(
                context, config,
                progress,
                context.getResources().getString(R.string.please_wai));
    }

    void showToast(String message) {
        try {
            if (toast == null) {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            }
            toast.setText(message);
            toast.show();
        } catch (Exception e) {
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CommodityQuerySaleStatus {
    }

    /**
     * Row adapter over raw product JSONObjects whose list the activity fills directly through
     * getList. It also holds the toggle logic, so its callbacks can reach the row views and the
     * activity's showToast.
     */
    class CommodityManageAdapter extends BaseAdapter {
        private List<JSONObject> list = new ArrayList<JSONObject>();
        /**
         * Success message for a toggle; each toggle overwrites it before sending, and its callback
         * reads it when the response arrives.
         */
        String succToast = "修改成功";
        /**
         * Action codes sent to the server, and also the stored values of shipping_status and
         * self_pickup_status; DISABLE_ALL (3) is only ever sent and never stored.
         */
        int STATUS_ENABLE = 1;
        int STATUS_DISABLE = 2;
        int STATUS_DISABLE_ALL = 3;
        View.OnClickListener onExpressClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onExpressClick(v);
            }
        };
        View.OnClickListener onSelfClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSelfClick(v);
            }
        };
        /**
         * Opens the SKU editor with the product id and name that getView stored in the button's
         * tags.
         */
        View.OnClickListener onEditClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommodityManageEditSKUActivity.class);
                intent.putExtra("commodityId", (String) v.getTag(R.id.tag_first));
                intent.putExtra("name", (String) v.getTag(R.id.tag_second));
                startActivity(intent);
            }
        };
        private Context     context;

        public CommodityManageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<JSONObject> getList() {
            return list;
        }

        ProgressBar getProgressBar() {
            // 66 by 66 pixels, since ViewGroup.LayoutParams takes raw pixel sizes.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(66, 66);
            ProgressBar bar = new ProgressBar(context);
            bar.setIndeterminateDrawable(context.getResources().getDrawable(
                    R.drawable.progress_blue_shape));
            bar.setScrollBarFadeDuration(1000);
            bar.setLayoutParams(layoutParams);
            return bar;
        }

        @Override
        public View getView(
                int position,
                View convertView,
                ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so each row's
            // views start from their layout defaults.
            convertView = LayoutInflater
                    .from(context).inflate(R.layout.activity_commodity_manage_item, parent, false);

            JSONObject json = getItem(position);

            ImageViewWrapper cover = (ImageViewWrapper) ViewHolder.findView(convertView, R.id.ivCommodityCover);
            TextView title = (TextView) ViewHolder.findView(convertView, R.id.tvCommodityTitle);
            ImageView ivExp = (ImageView) ViewHolder.findView(convertView, R.id.ivExpress);
            ImageView ivSelf = (ImageView) ViewHolder.findView(convertView, R.id.ivSelf);

            TextView btnEdit = (TextView) ViewHolder.findView(convertView, R.id.btnEdit);
            btnEdit.setTag(R.id.tag_first, json.getString("id"));
            btnEdit.setTag(R.id.tag_second, json.getString("name"));
            btnEdit.setOnClickListener(this.onEditClick);

            // The row index is stored in the item. It is rewritten on every bind.
            json.put("position", position);

            title.setText(json.getString("name"));
            ImageLoader.display(json.getString("img"), cover);

            ivExp.setOnClickListener(this.onExpressClickListener);
            ivSelf.setOnClickListener(this.onSelfClickListener);

            UserInfo info = WkdApplication.getInstance().getShopInfo();
            // With express delivery off for the shop the icon is disabled and its selection left
            // at the default; otherwise selected means shipping_status equals STATUS_ENABLE.
            if (!info.shippingEnabled) {
                ivExp.setEnabled(false);
            } else {
                ivExp.setSelected(json.getIntValue("shipping_status") == STATUS_ENABLE);
            }
            // The tag is the list's own JSONObject, so the toggle handlers update the same data
            // that later binds read.
            ivExp.setTag(json);


            if (!info.selfPickupEnabled) {
                ivSelf.setEnabled(false);
            } else {
                ivSelf.setSelected(json.getIntValue("self_pickup_status") == STATUS_ENABLE);
            }
            ivSelf.setTag(json);

            return convertView;
        }

        void hideProgressBar(final View v) {
            // tag_first holds the time set just before showProgressBar; the unboxing cast needs
            // that Long to be present.
            long shownAt = (long) v.getTag(R.id.tag_first);
            long elapsed = System.currentTimeMillis() - shownAt;
            // A spinner shown for under a second stays 800 ms longer instead of flashing away.
            // Child 0 is removed because showProgressBar inserted the spinner there.
            if (elapsed < 1000) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ViewGroup parent = (ViewGroup) v.getParent();
                        parent.removeViewAt(0);
                        v.setVisibility(View.VISIBLE);
                    }

                }, 800);
            } else {
                ViewGroup parent = (ViewGroup) v.getParent();
                parent.removeViewAt(0);
                v.setVisibility(View.VISIBLE);
            }
        }

        void onExpressClick(final View v) {
            final JSONObject json = (JSONObject) v.getTag();

            if (WkdApplication.getInstance().getShopInfo().shippingEnabled) {
                // The icon flips before the request so the UI answers at once; both failure paths
                // flip it back.
                v.setSelected(!v.isSelected());
                boolean selected = v.isSelected();

                int action;
                int enableStatus;
                if (selected) {
                    succToast = "该商品已开启快递配送";
                    action = STATUS_ENABLE;
                    enableStatus = action;
                } else {
                    succToast = "该商品已关闭快递配送";
                    action = STATUS_DISABLE;
                    enableStatus = action;
                }
                // Turning express off while pickup is already off and the product is on sale sends
                // DISABLE_ALL instead, which also takes the product off sale. Example: with
                // self_pickup_status 2 and status 1, toggling express off sends action 3; on
                // success shipping_status becomes 2 and status becomes SOLD_OUT (2).
                if (action == STATUS_DISABLE) {
                    int selfEnable = json.getIntValue("self_pickup_status");
                    if (selfEnable == STATUS_DISABLE
                            && json.getIntValue("status") == COMMODITY_STATUS_ON_SALE) {
                        action = STATUS_DISABLE_ALL;
                        succToast = "该商品已关闭快递配送并下架";
                    }
                }
                // Effectively final copies let the anonymous callback read the action chosen here.
                int finalAction = action;
                // Timestamp read by hideProgressBar; it must be set before showProgressBar runs.
                v.setTag(R.id.tag_first, System.currentTimeMillis());
                showProgressBar(v);
                ShopApi shopApi = ShopApi.getInstance();
                String commodityId = json.getString("id");
                RequestCallback callback = new RequestCallback() {
                    @Override
                    public void onFailure(
                            int requestId,
                            int errorCode,
                            String errorMessage) {
                        hideProgressBar(v);
                        showToast(errorMessage);
                        // Undoes the optimistic flip; the JSONObject was left unchanged, so the
                        // data and the icon agree again.
                        v.setSelected(!v.isSelected());
                    }

                    @Override
                    public void onSuccess(int requestId, String response) {
                        hideProgressBar(v);

                        JSONObject result = JSON.parseObject(response);
                        if (result.getIntValue("errcode") == 0) {
                            showToast(succToast);
                            // Updating the item this toggle was made on makes later redraws
                            // show the new state without a reload.
                            json.put("shipping_status", enableStatus);
                            if (finalAction == STATUS_DISABLE_ALL) {
                                json.put("status", COMMODITY_STATUS_SOLD_OUT);
                            }
                        } else {
                            showToast(result.getString("errmsg"));
                            v.setSelected(!v.isSelected());
                        }
                    }
                };
                HttpParams params = new HttpParams();
                params.put("product_id", commodityId);
                params.put("action", action);

                RequestConfig config = new RequestConfig();
                config.params = params;
                config.requestCode = "http://api.shop.example/v1/product/shipping".hashCode();
                config.url = ShopApi.appendAccessToken("https://api.shop.example/v1/product/shipping");
                config.callback = callback;
                config.method = "POST";
                shopApi.sendRequest(context, config, false, context.getResources().getString(R.string.please_wai));
            } else {
                // The shop-wide flag is read again at click time, so a change to it also blocks
                // toggles on rows drawn earlier.
                showToast("快递配送已关闭, 请先到[店铺设置]中开启快递配送");
            }
        }

        /**
         * Mirrors onExpressClick for in-store pickup, with the same optimistic flip, spinner,
         * rollback and DISABLE_ALL rule, except that it checks shipping_status and writes
         * self_pickup_status.
         */
        void onSelfClick(final View v) {
            final JSONObject json = (JSONObject) v.getTag();

            if (WkdApplication.getInstance().getShopInfo().selfPickupEnabled) {
                v.setSelected(!v.isSelected());
                boolean selected = v.isSelected();
                int action;
                int enableStatus;
                if (selected) {
                    succToast = "该商品已开启到店自提";
                    action = STATUS_ENABLE;
                    enableStatus = action;
                } else {
                    succToast = "该商品已关闭到店自提";
                    action = STATUS_DISABLE;
                    enableStatus = action;
                }
                if (action == STATUS_DISABLE) {
                    int expEnable = json.getIntValue("shipping_status");
                    if (expEnable == STATUS_DISABLE
                            && json.getIntValue("status") == COMMODITY_STATUS_ON_SALE) {
                        action = STATUS_DISABLE_ALL;
                        succToast = "该商品已关闭到店自提并下架";
                    }
                }
                int finalAction = action;
                v.setTag(R.id.tag_first, System.currentTimeMillis());
                showProgressBar(v);
                ShopApi shopApi = ShopApi.getInstance();
                String commodityId = json.getString("id");
                RequestCallback callback = new RequestCallback() {
                    @Override
                    public void onFailure(
                            int requestId,
                            int errorCode,
                            String errorMessage) {
                        hideProgressBar(v);
                        showToast(errorMessage);
                        v.setSelected(!v.isSelected());
                    }

                    @Override
                    public void onSuccess(int requestId, String response) {
                        hideProgressBar(v);
                        JSONObject result = JSON.parseObject(response);
                        if (result.getIntValue("errcode") == 0) {
                            showToast(succToast);
                            // Only the pickup field is written here; status changes to SOLD_OUT
                            // only when the request carried DISABLE_ALL.
                            json.put("self_pickup_status", enableStatus);
                            if (finalAction == STATUS_DISABLE_ALL) {
                                json.put("status", COMMODITY_STATUS_SOLD_OUT);
                            }
                        } else {
                            showToast(result.getString("errmsg"));
                            v.setSelected(!v.isSelected());
                        }
                    }
                };
                HttpParams params = new HttpParams();
                params.put("product_id", commodityId);
                params.put("action", action);

                RequestConfig config = new RequestConfig();
                config.params = params;
                config.requestCode = "http://api.shop.example/v1/product/self-pickup".hashCode();
                config.url = ShopApi.appendAccessToken("https://api.shop.example/v1/product/self-pickup");
                config.callback = callback;
                config.method = "POST";
                shopApi.sendRequest(context, config, false, context.getResources().getString(R.string.please_wai));
            } else {
                showToast("到店自提已关闭, 请先到[店铺设置]中开启到店自提");
            }
        }

        public void addList(List<JSONObject> list) {
            this.list.addAll(list);
        }

        /**
         * Inserts a new spinner as the first child of the icon's parent and hides the icon, so
         * hideProgressBar can remove child 0 and show the icon again. This relies on the parent
         * being a ViewGroup and on nothing else being inserted at index 0 in between.
         */
        void showProgressBar(final View v) {
            ViewGroup parent = (ViewGroup) v.getParent();
            parent.addView(getProgressBar(), 0);
            v.setVisibility(View.GONE);
        }
    }
}
