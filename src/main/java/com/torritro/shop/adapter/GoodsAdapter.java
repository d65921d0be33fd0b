/*
 * Backs a goods list in which each row is either a product (itemType 1) or a no-data placeholder.
 * It also lets the shop put a product on sale or take it off sale from its row. getView binds a
 * product's name, price, stock, pickup and delivery badges and its on/off label. It attaches a
 * SellStatusClickListener carrying an action derived from the product status. Putting on sale
 * posts at once unless both delivery modes are off; taking off sale first asks for confirmation
 * through FunctionDialog and OffSaleConfirmListener. changeSellStatus sends the request.
 * SellStatusCallback then flips the status in place on the search screen, or broadcasts
 * "update_goods" elsewhere, and may offer to edit stock for a product that went on sale with zero
 * stock.
 */
package com.torritro.shop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.activity.CommodityManageEditSKUActivity;
import com.torritro.shop.activity.GoodsSearchActivity;
import com.torritro.shop.callback.MenuResultListener;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.ProductEntity;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.ImageLoader;
import com.torritro.shop.view.widget.FunctionDialog;
import com.torritro.shop.view.widget.ImageViewWrapper;

import java.util.List;

public final class GoodsAdapter extends BaseAdapter {
    /**
     * Used for inflation, colors, toasts, dialogs and requests. SellStatusCallback casts it to
     * Activity, so it has to be an Activity.
     */
    Context context;
    /**
     * A null list counts as empty in getCount. getItem and getView read entries directly.
     */
    public List<ProductEntity> goodsList;
    private Resources resources;
    /**
     * Set to the product tagged on the on/off view after a successful change outside the search
     * screen.
     */
    public ProductEntity selectedGoods;
    /**
     * The holder of the row bound most recently; every getView call reassigns it.
     */
    private GoodsViewHolder holder;

    final class GoodsViewHolder {
        TextView goodsNameView;
        TextView goodsPriceView;
        TextView inventoryView;
        TextView takeView;
        TextView courierView;
        TextView onOffView;
        ImageViewWrapper goodsImageView;

        ImageView noDataIconView;
        TextView noDataTextView;

        GoodsViewHolder() {
        }
    }

    public GoodsAdapter(Context context, List<ProductEntity> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
        this.resources = this.context.getResources();
    }

    /**
     * 提交商品上下架请求
     */
    static void changeSellStatus(GoodsAdapter adapter, View onOffView, ProductEntity product, String action) {
        // Posts action and product_id to the sell endpoint while a please-wait message shows.
        // SellStatusCallback handles the reply.
        ShopApi api = ShopApi.getInstance();
        Context context = adapter.context;
        String productId = product.productId;
        SellStatusCallback callback = new SellStatusCallback(adapter, product, onOffView, action);
        HttpParams params = new HttpParams();
        // The empty boolean array fills put's trailing varargs with no flags.
        params.put("action", action, new boolean[0]);
        params.put("product_id", productId, new boolean[0]);
        RequestConfig config = new RequestConfig();
        config.params = params;
        config.requestCode = 0;
        config.url = ShopApi.appendAccessToken("http://api.shop.example/v1/product/sell");
        config.callback = callback;
        config.method = "POST";
        api.sendRequest(context, config, true, context.getResources().getString(R.string.please_wai));
    }

    public final int getCount() {
        // A null list yields 0 rows.
        return this.goodsList != null ? this.goodsList.size() : 0;
    }

    public final Object getItem(int position) {
        return this.goodsList.get(position);
    }

    public final long getItemId(int position) {
        return 0;
    }

    /**
     * Type 1 is a product row. Anything else, including a null entry, is the placeholder type 0.
     * Together with getViewTypeCount of 2, this lets the list recycle rows only into rows of the
     * same layout.
     */
    public final int getItemViewType(int position) {
        ProductEntity goods = this.goodsList.get(position);
        return goods != null && goods.itemType == 1 ? 1 : 0;
    }

    public final int getViewTypeCount() {
        return 2;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        String action = null;
        ProductEntity goods = this.goodsList.get(position);
        View rowView;
        // A holder is built only for a fresh row. Since recycling respects the two view types, a
        // reused convertView already carries a holder with the fields this item's layout needs.
        if (convertView == null) {
            this.holder = new GoodsViewHolder();
            if (goods.itemType == 1) {
                rowView = LayoutInflater.from(this.context).inflate(R.layout.fragment_goods_list_item, parent, false);
                this.holder.goodsNameView = (TextView) rowView.findViewById(R.id.goods_name);
                this.holder.goodsPriceView = (TextView) rowView.findViewById(R.id.goods_price);
                this.holder.inventoryView = (TextView) rowView.findViewById(R.id.inventory);
                this.holder.takeView = (TextView) rowView.findViewById(R.id.take);
                this.holder.courierView = (TextView) rowView.findViewById(R.id.courier);
                this.holder.onOffView = (TextView) rowView.findViewById(R.id.on_or_off);
                this.holder.goodsImageView = (ImageViewWrapper) rowView.findViewById(R.id.goods_img);
            } else {
                rowView = LayoutInflater.from(this.context).inflate(R.layout.common_no_data, parent, false);
                this.holder.noDataTextView = (TextView) rowView.findViewById(R.id.no_data_text);
                this.holder.noDataIconView = (ImageView) rowView.findViewById(R.id.no_data_icon);
            }
            rowView.setTag(this.holder);
        } else {
            rowView = convertView;
            this.holder = (GoodsViewHolder) convertView.getTag();
        }
        if (goods.itemType == 1) {
            String toTake = goods.selfPickupStatus;
            String toStaffDistribution = goods.shippingStatus;
            this.holder.goodsNameView.setText(goods.productName);
            this.holder.goodsPriceView.setText("￥" + goods.showPrice);
            this.holder.inventoryView.setText("库存: " + goods.reserves);
            // The value "1" in selfPickupStatus (and below in shippingStatus) paints the badge as
            // on, with c_f34b39 text and the colored background. Any other value paints it grey
            // with the dotted background.
            if ("1".equals(toTake)) {
                this.holder.takeView.setTextColor(context.getResources().getColor(R.color.c_f34b39));
                this.holder.takeView.setBackgroundResource(R.drawable.tv_take_bk);
            } else {
                this.holder.takeView.setTextColor(context.getResources().getColor(R.color.c_cbcbcb));
                this.holder.takeView.setBackgroundResource(R.drawable.dotted_line_goods_dark);
            }
            if ("1".equals(toStaffDistribution)) {
                this.holder.courierView.setTextColor(context.getResources().getColor(R.color.c_f34b39));
                this.holder.courierView.setBackgroundResource(R.drawable.tv_courier_bk);
            } else {
                this.holder.courierView.setTextColor(context.getResources().getColor(R.color.c_cbcbcb));
                this.holder.courierView.setBackgroundResource(R.drawable.dotted_line_goods_dark);
            }
            // Status "1" (on sale) gives action "2" (take off), and status "2" gives action "1"
            // (put on). Any other status leaves action null, so the click listener does nothing.
            if ("1".equals(goods.status)) {
                action = "2";
                this.holder.onOffView.setText(R.string.been_off);
            } else if ("2".equals(goods.status)) {
                action = "1";
                this.holder.onOffView.setText(R.string.been_on);
            }
            this.holder.onOffView.setText("1".equals(goods.status) ? R.string.been_off : R.string.been_on);
            if (!TextUtils.isEmpty(goods.imageUrl)) {
                ImageLoader.display(goods.imageUrl, this.holder.goodsImageView);
            }
            // The product is stored as the on/off view's tag. SellStatusCallback reads it back
            // into selectedGoods.
            this.holder.onOffView.setTag(goods);
            // A new listener replaces the old one on every bind, so a recycled row always acts on
            // its current product and action.
            this.holder.onOffView.setOnClickListener(new SellStatusClickListener(this, action, goods, this.holder.onOffView));
        } else {
            this.holder.noDataTextView.setText(R.string.no_goods_data_hint);
            this.holder.noDataIconView.setBackgroundResource(R.mipmap.noresult);
        }
        return rowView;
    }

    static final class SellStatusClickListener implements View.OnClickListener {
        final GoodsAdapter adapter;
        final String action;
        final ProductEntity product;
        final View onOffView;

        SellStatusClickListener(GoodsAdapter adapter, String action, ProductEntity product, View onOffView) {
            this.adapter = adapter;
            this.action = action;
            this.product = product;
            this.onOffView = onOffView;
        }

        public final void onClick(View v) {
            // Putting on sale ("1") is refused with a toast when selfPickupStatus and
            // shippingStatus are both "2", meaning no delivery mode is on. Otherwise the request
            // is sent without a prompt.
            if ("1".equals(this.action)) {
                if ("2".equals(this.product.selfPickupStatus) && "2".equals(this.product.shippingStatus)) {
                    Toast.makeText(this.adapter.context, "请至少开启一种配送方式", Toast.LENGTH_SHORT).show();
                    return;
                }
                GoodsAdapter.changeSellStatus(this.adapter, this.onOffView, this.product, this.action);
            }
            // Taking off sale ("2") first shows a confirmation dialog built from
            // goods_been_off_tips, exit_cancel and exit_ok.
            if ("2".equals(this.action)) {
                FunctionDialog.show(adapter.context, "", adapter.context.getResources().getString(R.string.goods_been_off_tips),
                        adapter.context.getResources().getString(R.string.exit_cancel),
                        adapter.context.getResources().getString(R.string.exit_ok), new OffSaleConfirmListener(this));
            }
        }
    }

    static final class OffSaleConfirmListener implements MenuResultListener {
        final SellStatusClickListener parent;

        OffSaleConfirmListener(SellStatusClickListener parent) {
            this.parent = parent;
        }

        /**
         * Only the right button (right_bt) sends the request; any other result drops it.
         */
        public void onMenuResult(int resultId, Object object) {
            if (R.id.right_bt == resultId) {
                GoodsAdapter.changeSellStatus(parent.adapter, parent.onOffView, parent.product, parent.action);
            }
        }
    }

    static final class SellStatusCallback implements RequestCallback {
        final GoodsAdapter adapter;
        final String action;
        final ProductEntity product;
        final View onOffView;

        SellStatusCallback(GoodsAdapter adapter, ProductEntity product, View onOffView, String action) {
            this.adapter = adapter;
            this.product = product;
            this.onOffView = onOffView;
            this.action = action;
        }

        /**
         * A transport failure and a non-zero errcode both end in the same failure toast.
         */
        public final void onFailure(int requestCode, int errorCode, String errorMsg) {
            Toast.makeText(this.adapter.context, "操作失败!", Toast.LENGTH_SHORT).show();
        }

        public final void onSuccess(int responseCode, String json) {
            JSONObject reply = JSON.parseObject(json);
            // errcode is compared as the string "0".
            if ("0".equals(reply.getString("errcode"))) {
                Toast.makeText(this.adapter.context, "操作成功!", Toast.LENGTH_SHORT).show();
                // On the search screen, the product status is flipped in place ("1" becomes "2",
                // and "2" becomes "1") and the list is redrawn. Elsewhere, a local "update_goods"
                // broadcast with the product as the "goods" extra lets the owner refresh.
                if ((Activity) this.adapter.context instanceof GoodsSearchActivity) {
                    this.product.status = "1".equals(this.product.status) ? "2" : "1";
                    this.adapter.notifyDataSetChanged();
                } else {
                    this.adapter.selectedGoods = (ProductEntity) this.onOffView.getTag();
                    Intent intent = new Intent("update_goods");
                    intent.putExtra("goods", this.product);
                    LocalBroadcastManager.getInstance(this.adapter.context).sendBroadcast(intent);
                }
                // After a product with reserves "0" has been put on sale, and only when the shop's
                // singleSetting flag is true, a dialog offers to open
                // CommodityManageEditSKUActivity for it with commodityId and name. Choosing
                // right_bt starts that activity.
                if ("0".equals(this.product.reserves) && "1".equals(this.action)) {
                    boolean singleSetting = WkdApplication.getInstance().getShopInfo().singleSetting;
                    if (singleSetting) {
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
            Toast.makeText(this.adapter.context, "操作失败!", Toast.LENGTH_SHORT).show();
        }
    }
}
