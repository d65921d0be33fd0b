/*
 * Shows the line items of one order as rows with product name, spec text, quantity and product
 * image. Rows are recycled through a holder kept in each row's tag, so child views are looked up
 * only when a row is first inflated. The adapter keeps the list it was given and reads it on every
 * call, and a null list counts as empty.
 */
package com.torritro.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torritro.shop.R;
import com.torritro.shop.entity.OrderItemEntity;
import com.torritro.shop.util.ImageLoader;
import com.torritro.shop.view.widget.ImageViewWrapper;

import java.util.List;

/**
 * 通用的订单单品的列表适配器
 */
public final class CommonOrderGoodsAdapter extends BaseAdapter {

    private Context context;
    private List<OrderItemEntity> goods;

    public CommonOrderGoodsAdapter(Context context, List<OrderItemEntity> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public int getCount() {
        return goods != null ? goods.size() : 0;
    }

    @Override
    public Object getItem(int position) { return goods.get(position); }

    /**
     * Row ids are the positions themselves, so they do not follow an item when the list changes
     * order.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonOrderGoodsViewHolder orderGoodsViewHolder;

        // A recycled convertView already carries its holder in the tag, so only a new row pays for
        // inflation and findViewById.
        if (convertView == null) {
            orderGoodsViewHolder = new CommonOrderGoodsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.common_order_goods_item, parent, false);
            orderGoodsViewHolder.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
            orderGoodsViewHolder.goodsSize = (TextView) convertView.findViewById(R.id.goods_size);
            orderGoodsViewHolder.goodsMsg = (TextView) convertView.findViewById(R.id.goods_msg);
            orderGoodsViewHolder.goodsNum = (TextView) convertView.findViewById(R.id.goods_num);
            orderGoodsViewHolder.goodsImage = (ImageViewWrapper) convertView.findViewById(R.id.goods_img);
            convertView.setTag(orderGoodsViewHolder);
        } else {
            orderGoodsViewHolder = (CommonOrderGoodsViewHolder) convertView.getTag();
        }

        // Binding runs for both new and recycled rows, so every shown field is overwritten with
        // this item's values.
        OrderItemEntity orderItem = goods.get(position);
        orderGoodsViewHolder.goodsMsg.setText(orderItem.productName);
        orderGoodsViewHolder.goodsSize.setText(orderItem.kinds);
        // Quantity gets an "x " prefix, e.g. num 3 reads "x 3".
        orderGoodsViewHolder.goodsNum.setText("x " + orderItem.num);

        // The image is requested on every bind, recycled rows included, so each row asks for its
        // own item's image.
        ImageLoader.display(orderItem.imageUrl, orderGoodsViewHolder.goodsImage);

        return convertView;
    }

    /**
     * Caches one goods row's child views between binds.
     */
    final class CommonOrderGoodsViewHolder {

        TextView goodsMsg, goodsSize, goodsPrice, goodsNum;
        ImageViewWrapper goodsImage;
    }
}
