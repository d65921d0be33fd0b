package com.torritro.shop.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.entity.ProductEntity;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.ImageLoader;
import com.torritro.shop.view.widget.ImageViewWrapper;

import java.util.List;

/**
 * Rows with itemType 1 show a product; any other type shows the no-data placeholder.
 */
public final class GoodsAdapter extends BaseAdapter {
    Context context;
    public List<ProductEntity> goodsList;
    private Resources resources;
    public ProductEntity selectedGoods;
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
        // GoodsAdapter$2 handles the reply.
        ShopApi api = ShopApi.getInstance();
        Context context = adapter.context;
        String productId = product.productId;
        GoodsAdapter$2 callback = new GoodsAdapter$2(adapter, product, onOffView, action);
        HttpParams params = new HttpParams();
        params.put("action", action, new boolean[0]);
        params.put("product_id", productId, new boolean[0]);
        RequestConfig config = new RequestConfig();
        config.params = params;
        config.retryCount = 0;
        config.url = ShopApi.appendAccessToken("http://api.shop.example/v1/product/sell");
        config.callback = callback;
        config.method = "POST";
        api.sendRequest(context, config, true, context.getResources().getString(R.string.please_wai));
    }

    public final int getCount() {
        // A null list counts as empty.
        return this.goodsList != null ? this.goodsList.size() : 0;
    }

    public final Object getItem(int position) {
        return this.goodsList.get(position);
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final int getItemViewType(int position) {
        ProductEntity goods = this.goodsList.get(position);
        // A null entry maps to type 0. The two types match getViewTypeCount, so a recycled
        // convertView always has the layout and holder of its own type.
        return goods != null && goods.itemType == 1 ? 1 : 0;
    }

    public final int getViewTypeCount() {
        return 2;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        String type = null;
        ProductEntity goods = this.goodsList.get(position);
        View inflate;
        if (convertView == null) {
            // holder is a shared field and is reassigned for each row before use.
            this.holder = new GoodsViewHolder();
            if (goods.itemType == 1) {
                inflate = LayoutInflater.from(this.context).inflate(R.layout.fragment_goods_list_item, parent, false);
                this.holder.goodsNameView = (TextView) inflate.findViewById(R.id.goods_name);
                this.holder.goodsPriceView = (TextView) inflate.findViewById(R.id.goods_price);
                this.holder.inventoryView = (TextView) inflate.findViewById(R.id.inventory);
                this.holder.takeView = (TextView) inflate.findViewById(R.id.take);
                this.holder.courierView = (TextView) inflate.findViewById(R.id.courier);
                this.holder.onOffView = (TextView) inflate.findViewById(R.id.on_or_off);
                this.holder.goodsImageView = (ImageViewWrapper) inflate.findViewById(R.id.goods_img);
            } else {
                inflate = LayoutInflater.from(this.context).inflate(R.layout.common_no_data, parent, false);
                this.holder.noDataTextView = (TextView) inflate.findViewById(R.id.no_data_text);
                this.holder.noDataIconView = (ImageView) inflate.findViewById(R.id.no_data_icon);
            }
            inflate.setTag(this.holder);
        } else {
            inflate = convertView;
            this.holder = (GoodsViewHolder) convertView.getTag();
        }
        if (goods.itemType == 1) {
            String toTake = goods.selfPickupStatus;
            String toStaffDistribution = goods.shippingStatus;
            this.holder.goodsNameView.setText(goods.productName);
            // For example, showPrice "12.50" shows as "￥12.50".
            this.holder.goodsPriceView.setText("￥" + goods.showPrice);
            this.holder.inventoryView.setText("库存: " + goods.reserves);
            // Only "1" highlights the label; any other value greys it. Both branches set the style
            // because rows are recycled.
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
            // Status "1" gives action "2", and status "2" gives action "1". Any other status
            // leaves the action null, so a click does nothing.
            if ("1".equals(goods.status)) {
                type = "2";
                this.holder.onOffView.setText(R.string.been_off);
            } else if ("2".equals(goods.status)) {
                type = "1";
                this.holder.onOffView.setText(R.string.been_on);
            }
            TextView textView = this.holder.onOffView;
            // This replaces the text set above: every status except "1" shows been_on.
            int i = "1".equals(goods.status) ? R.string.been_off : R.string.been_on;
            textView.setText(i);
            // An empty imageUrl skips image loading.
            if (!TextUtils.isEmpty(goods.imageUrl)) {
                ImageLoader.display(goods.imageUrl, this.holder.goodsImageView);
            }
            // This tag is read back as selectedGoods after a successful request.
            this.holder.onOffView.setTag(goods);
            final View onOffButton = this.holder.onOffView;
            onOffButton.setOnClickListener(new GoodsAdapter$1(this, type, goods, onOffButton));
        } else {
            this.holder.noDataTextView.setText(R.string.no_goods_data_hint);
            this.holder.noDataIconView.setBackgroundResource(R.mipmap.noresult);
        }
        return inflate;
    }
}
