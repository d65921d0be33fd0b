package com.torritro.shop.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.activity.CommodityManageEditSKUActivity;
import com.torritro.shop.activity.GoodsSearchActivity;
import com.torritro.shop.callback.MenuResultListener;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.ProductEntity;
import com.torritro.shop.view.widget.FunctionDialog;

/**
 * Handles the reply to a sell-status request. A network failure and a nonzero errcode both show
 * the same failure toast.
 */
final class GoodsAdapter$2 implements RequestCallback {
    final GoodsAdapter adapter;
    final String action;
    final ProductEntity product;
    final View onOffView;

    GoodsAdapter$2(GoodsAdapter adapter, ProductEntity product, View onOffView, String action) {
        this.adapter = adapter;
        this.product = product;
        this.onOffView = onOffView;
        this.action = action;
    }

    public final void onFailure(int requestCode, int errorCode, String errorMsg) {
        Toast.makeText(this.adapter.context, "操作失败!", 0).show();
    }

    public final void onSuccess(int responseCode, String json) {
        JSONObject jResult = JSON.parseObject(json);
        // Only an errcode read as the text "0" counts as success.
        if ("0".equals(jResult.getString("errcode"))) {
            Toast.makeText(this.adapter.context, "操作成功!", 0).show();
            // On the search screen the status flips locally ("1" becomes "2" and back) and the
            // list redraws. Elsewhere the "update_goods" broadcast carries the product so the
            // list's owner can update it.
            if ((Activity) this.adapter.context instanceof GoodsSearchActivity) {
                this.product.status = "1".equals(this.product.status) ? "2" : "1";
                this.adapter.notifyDataSetChanged();
            } else {
                this.adapter.selectedGoods = (ProductEntity) this.onOffView.getTag();
                Intent intent = new Intent("update_goods");
                intent.putExtra("goods", this.product);
                LocalBroadcastManager.getInstance(this.adapter.context).sendBroadcast(intent);
            }
            // When a product goes on sale (action "1") with reserves "0" and singleSetting is on,
            // a dialog offers to open SKU editing for that product.
            if ("0".equals(this.product.reserves) && "1".equals(this.action)) {
                boolean issingleSetting = WkdApplication.getInstance().getShopInfo().singleSetting;
                if (issingleSetting) {
                    FunctionDialog.show(this.adapter.context, "", this.adapter.context.getResources().getString(R.string.modify_stock_tips), this.adapter.context.getResources().getString(R.string.unModify), this.adapter.context.getResources().getString(R.string.modify), new MenuResultListener() {
                        public void onMenuResult(int resultId, Object object) {
                            if (R.id.right_bt == resultId) {
                                Intent intent = new Intent(adapter.context, CommodityManageEditSKUActivity.class);
                                intent.putExtra("commodityId", product.productId);
                                intent.putExtra("name", product.productName);
                                adapter.context.startActivity(intent);
                            }
                        }
                    });
                    return;
                }
                return;
            }
            return;
        }
        Toast.makeText(this.adapter.context, "操作失败!", 0).show();
    }
}
