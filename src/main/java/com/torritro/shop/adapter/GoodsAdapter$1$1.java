package com.torritro.shop.adapter;

import com.torritro.shop.R;
import com.torritro.shop.callback.MenuResultListener;

final class GoodsAdapter$1$1 implements MenuResultListener {
    final GoodsAdapter$1 parent;

    GoodsAdapter$1$1(GoodsAdapter$1 parent) {
        this.parent = parent;
    }

    public void onMenuResult(int resultId, Object object) {
        // Only the dialog's right button sends the request; cancel or any other id does nothing.
        if (R.id.right_bt == resultId) {
            GoodsAdapter.changeSellStatus(parent.adapter, parent.onOffView, parent.product, parent.action);
        }
    }
}
