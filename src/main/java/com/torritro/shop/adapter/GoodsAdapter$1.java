package com.torritro.shop.adapter;

import android.view.View;
import android.widget.Toast;

import com.torritro.shop.R;
import com.torritro.shop.entity.ProductEntity;
import com.torritro.shop.view.widget.FunctionDialog;

final class GoodsAdapter$1 implements View.OnClickListener {
    final GoodsAdapter adapter;
    final String action;
    final ProductEntity product;
    final View onOffView;

    GoodsAdapter$1(GoodsAdapter adapter, String action, ProductEntity product, View onOffView) {
        this.adapter = adapter;
        this.action = action;
        this.product = product;
        this.onOffView = onOffView;
    }

    /**
     * Action "1" is refused while pickup and shipping are both "2", since at least one delivery
     * method must be on. Action "2" asks for confirmation first. A null action does nothing.
     */
    public final void onClick(View v) {
        if ("1".equals(this.action)) {
            if ("2".equals(this.product.selfPickupStatus) && "2".equals(this.product.shippingStatus)) {
                Toast.makeText(this.adapter.context, "请至少开启一种配送方式", 0).show();
                return;
            }
            GoodsAdapter.changeSellStatus(this.adapter, this.onOffView, this.product, this.action);
        }
        if ("2".equals(this.action)) {
            FunctionDialog.show(adapter.context, "", adapter.context.getResources().getString(R.string.goods_been_off_tips),
                    adapter.context.getResources().getString(R.string.exit_cancel),
                    adapter.context.getResources().getString(R.string.exit_ok), new GoodsAdapter$1$1(this));
        }
    }
}
