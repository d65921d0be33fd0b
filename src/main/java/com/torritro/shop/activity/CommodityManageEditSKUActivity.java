/*
 * Lists the SKUs of one product and lets each row's price or stock be changed and saved on the
 * server. onCreate fetches the list. Tapping a price or stock cell records that row in editing and
 * opens InputActivity, using the action as the request code. onActivityResult turns the returned
 * text into an update request that carries both values, and onSuccess writes the sent values into
 * the same row object the adapter shows. Both requests share one callback, and the request codes
 * taken from their URL hashes tell them apart.
 */
package com.torritro.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.adapter.BaseListAdapter;
import com.torritro.shop.adapter.ViewHolder;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.PriceUtil;
import com.torritro.shop.view.widget.NavigationView;


/**
 * 编辑商品规格: the SKUs of one product (extras commodityId, name). A price or stock is typed in
 * InputActivity's commodity modes and saved on the server at once.
 */
public class CommodityManageEditSKUActivity extends ShopActivity implements View.OnClickListener, RequestCallback {

    /**
     * Each URL's hashCode doubles as its request code, so onSuccess can tell a list response from
     * an update response.
     */
    private static final String SKU_LIST_URL = "https://api.shop.example/v1/product/sku-query";
    private static final String SKU_UPDATE_URL = "https://api.shop.example/v1/product/sku-update";

    /**
     * Taken from the "commodityId" extra and sent as product_id when the list is fetched.
     */
    private String commodityId;
    private SkuAdapter adapter;
    /** The row being edited in InputActivity. */
    private JSONObject editing;
    /** The values sent with the pending update, applied to the row when the server accepts them. */
    private String sentPrice;
    private String sentReserves;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_manage_edit_sku);
        commodityId = getIntent().getStringExtra("commodityId");
        // initView must run before requestSkuList, because the list response is written into the
        // adapter that initView creates.
        initView();
        requestSkuList();
    }

    @Override
    protected void initView() {
        super.initView();
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setText(NavigationView.TITLE, getIntent().getStringExtra("name"));
        ListView listView = (ListView) findViewById(R.id.listView);
        // The same adapter object is kept in the field that onSuccess fills and refreshes.
        listView.setAdapter(adapter = new SkuAdapter(context));
    }

    private void requestSkuList() {
        HttpParams params = new HttpParams();
        params.put("product_id", commodityId, new boolean[0]);
        RequestConfig config = new RequestConfig();
        config.params = params;
        config.requestCode = SKU_LIST_URL.hashCode();
        config.url = ShopApi.appendAccessToken(SKU_LIST_URL);
        config.callback = this;
        config.method = "GET";
        ShopApi.getInstance().sendRequest(context, config, true, getResources().getString(R.string.please_wai));
    }

    /** Sends the row's price (fen) and stock, one of them changed. */
    private void updateSku(String price, String reserves) {
        // These are recorded before sending so that onSuccess copies exactly these strings into
        // the row, and only after the server accepts them; a refused or failed update leaves the
        // row as it was.
        sentPrice = price;
        sentReserves = reserves;
        HttpParams params = new HttpParams();
        // editing must already be set by startInput, because its id names the SKU on the server.
        params.put("id", editing.getString("id"), new boolean[0]);
        // Both fields are always sent, so the caller passes the row's current value for the field
        // that did not change.
        params.put("price", price, new boolean[0]);
        params.put("reserves", reserves, new boolean[0]);
        RequestConfig config = new RequestConfig();
        config.params = params;
        config.requestCode = SKU_UPDATE_URL.hashCode();
        config.url = ShopApi.appendAccessToken(SKU_UPDATE_URL);
        config.callback = this;
        config.method = "POST";
        ShopApi.getInstance().sendRequest(context, config, true, getResources().getString(R.string.please_wai));
    }

    private void startInput(JSONObject sku, int action) {
        // This is the same JSONObject the adapter's list holds, so later writes to it show up in
        // that row.
        editing = sku;
        Intent intent = new Intent(this, InputActivity.class);
        intent.putExtra(InputActivity.INTENT_KEY_ACTION, action);
        intent.putExtra(InputActivity.INTENT_KEY_SINGLE_LINE, true);
        // The price is offered for editing after PriceUtil.fenToYuan, while the stock is offered
        // as stored.
        if (action == InputActivity.ACTION_COMMODITY_PRICE) {
            intent.putExtra(InputActivity.INTENT_KEY_TITLE, "价格");
            intent.putExtra(InputActivity.INTENT_KEY_VALUE, PriceUtil.fenToYuan(sku.getString("price")));
        } else {
            intent.putExtra(InputActivity.INTENT_KEY_TITLE, "库存");
            intent.putExtra(InputActivity.INTENT_KEY_VALUE, sku.getString("reserves"));
        }
        intent.putExtra(InputActivity.INTENT_KEY_NAVIGATION_RIGHT_TEXT, "保存");
        // The action doubles as the request code, which is how onActivityResult knows which field
        // came back.
        startActivityForResult(intent, action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled input, a missing result intent or no recorded row sends nothing and changes
        // nothing.
        if (resultCode != RESULT_OK || data == null || editing == null) {
            return;
        }
        String value = data.getStringExtra(InputActivity.INTENT_KEY_VALUE);
        if (requestCode == InputActivity.ACTION_COMMODITY_PRICE) {
            // InputActivity returns the price in yuan as typed; the server keeps fen.
            updateSku(PriceUtil.yuanToFen(value), editing.getString("reserves"));
        } else if (requestCode == InputActivity.ACTION_COMMODITY_INVENTORY) {
            // Integer.parseInt drops leading zeros ("007" → 7).
            updateSku(editing.getString("price"), String.valueOf(Integer.parseInt(value)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSkuPrice:
                // The tag is the row's JSONObject, set in onGetView, so the click edits that exact
                // row.
                startInput((JSONObject) v.getTag(), InputActivity.ACTION_COMMODITY_PRICE);
                break;
            case R.id.tvSkuReserves:
                startInput((JSONObject) v.getTag(), InputActivity.ACTION_COMMODITY_INVENTORY);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, String body) {
        JSONObject json = JSON.parseObject(body);
        // A nonzero errcode from either request shows errmsg and stops, so a refused update keeps
        // the row's old values.
        if (json.getIntValue("errcode") != 0) {
            toast(json.getString("errmsg"));
            return;
        }
        if (requestCode == SKU_LIST_URL.hashCode()) {
            // Clearing first makes a reload replace the rows instead of appending to them; a
            // missing "data" array leaves the list empty.
            adapter.getList().clear();
            JSONArray array = json.getJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    adapter.getList().add(array.getJSONObject(i));
                }
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == SKU_UPDATE_URL.hashCode()) {
            // Writing into editing changes the object the adapter holds, so notifyDataSetChanged
            // redraws the row without a refetch.
            editing.put("price", sentPrice);
            editing.put("reserves", sentReserves);
            adapter.notifyDataSetChanged();
            toast("修改成功");
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, String errorMsg) {
        // A transport failure only shows a toast; the sent values are never applied to the row.
        toast(errorMsg);
    }

    /** One row per SKU: its spec ("颜色:红　尺码:L"), price and stock. */
    class SkuAdapter extends BaseListAdapter<JSONObject> {

        SkuAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.activity_commodity_manage_edit_sku_item;
        }

        @Override
        protected void onGetView(int position, View convertView, ViewGroup parent) {
            JSONObject sku = getItem(position);
            StringBuilder spec = new StringBuilder();
            JSONObject kinds = sku.getJSONObject("kinds");
            if (kinds != null) {
                for (String key : kinds.keySet()) {
                    if (spec.length() != 0)
                        spec.append("　");
                    spec.append(key).append(":").append(kinds.getString(key));
                }
            }
            ((TextView) ViewHolder.findView(convertView, R.id.tvSkuName)).setText(spec.length() == 0 ? "默认规格" : spec.toString());
            TextView price = (TextView) ViewHolder.findView(convertView, R.id.tvSkuPrice);
            price.setText("￥" + PriceUtil.fenToYuan(sku.getString("price")));
            // The tag and listener are set on every bind because convertView is reused and must
            // point at the row now shown.
            price.setTag(sku);
            price.setOnClickListener(CommodityManageEditSKUActivity.this);
            TextView reserves = (TextView) ViewHolder.findView(convertView, R.id.tvSkuReserves);
            reserves.setText("库存: " + sku.getString("reserves"));
            reserves.setTag(sku);
            reserves.setOnClickListener(CommodityManageEditSKUActivity.this);
        }
    }
}
