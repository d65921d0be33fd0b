/*
 * Binds OrderEntity records to order rows showing the order number, paid amount, creation time,
 * buyer name, grade and avatar, a colored state label and an order-source label. The state label
 * is chosen from getOrderType and the source label from getOrderFrom, each by matching the value
 * against a fixed set of code strings. Rows are recycled through a holder kept in the row tag.
 * Tapping a row opens OrderDetailActivity with the entity as the "order" extra.
 */
package com.torritro.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torritro.shop.R;
import com.torritro.shop.activity.OrderDetailActivity;
import com.torritro.shop.entity.OrderEntity;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.ImageLoader;
import com.torritro.shop.util.PriceUtil;
import com.torritro.shop.view.widget.ImageViewWrapper;

import java.util.List;

/**
 * 订单列表
 */
public final class OrderListAdapter extends BaseAdapter {

    private Context context;
    private List<OrderEntity> orders;
    private Resources resources;
    /**
     * Reassigned on every getView call, so it only refers to the holder of the row currently being
     * bound.
     */
    private OrderListViewHolder viewHolder;

    /**
     * Resources are fetched once here and reused for every label string in getView.
     */
    public OrderListAdapter(Context context, List<OrderEntity> orders) {
        this.context = context;
        this.orders = orders;
        resources = this.context.getResources();
    }

    @Override
    public int getCount() {
        return orders != null ? orders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up once per inflated row; a recycled row brings its holder back
        // through the tag.
        if (convertView == null) {
            viewHolder = new OrderListViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_order_list_item, parent, false);
            viewHolder.orderNum = (TextView) convertView
                    .findViewById(R.id.order_num);
            viewHolder.orderTime = (TextView) convertView
                    .findViewById(R.id.order_time);
            viewHolder.orderState = (TextView) convertView
                    .findViewById(R.id.order_state);
            viewHolder.orderFrom = (TextView) convertView
                    .findViewById(R.id.order_from);
            viewHolder.orderMoney = (TextView) convertView
                    .findViewById(R.id.order_money);
            viewHolder.userName = (TextView) convertView
                    .findViewById(R.id.user_name);
            viewHolder.userHead = (ImageViewWrapper) convertView
                    .findViewById(R.id.user_head);
            viewHolder.userLevel = (TextView) convertView
                    .findViewById(R.id.user_lever);
            viewHolder.itemContent = convertView.findViewById(R.id.lin_item_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderListViewHolder) convertView.getTag();
        }

        final OrderEntity entity = orders.get(position);

        // Label strings from resources are prefixed to the values, e.g. the order_number text
        // followed by getOrderNum().
        viewHolder.orderNum.setText(resources.getString(R.string.order_number) + entity.getOrderNum());
        // getOrderPay is formatted by PriceUtil.formatPrice and the result fills the
        // currency_CNY_format string resource.
        viewHolder.orderMoney.setText(
                context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(entity.getOrderPay()))
        );
        // getCreatedTime is in seconds; multiplying by 1000L gives milliseconds, e.g. 1500000000
        // becomes 1500000000000, shown after the order_time label.
        viewHolder.orderTime.setText(
                resources.getString(R.string.order_time) +
                CommonUtils.formatTimestamp(entity.getCreatedTime() * 1000L, "yyyy-MM-dd HH:mm:ss")
        );
        viewHolder.userName.setText(entity.getUserName());
        viewHolder.userLevel.setText(entity.getUserLever());

        ImageLoader.display(entity.getUserHead(), viewHolder.userHead);

        // A null or empty avatar URL shows the default avatar image instead.
        if (!TextUtils.isEmpty(entity.getUserHead())) {
            ImageLoader.display(entity.getUserHead(), viewHolder.userHead);
        } else { viewHolder.userHead.setImageResource(R.mipmap.ic_avatar_default); }

        String orderFrom = entity.getOrderFrom();
        String orderType = entity.getOrderType();

        // 订单状态
        if ("5".equals(orderType)) {
            viewHolder.orderState.setTextColor(Color.parseColor("#0bbc0a"));
            viewHolder.orderState.setText(resources.getString(R.string.order_completed));
        } else if ("1".equals(orderType)) {
            viewHolder.orderState.setTextColor(Color.parseColor("#fa4a4d"));
            viewHolder.orderState.setText(resources.getString(R.string.order_obligation));
        } else if ("21".equals(orderType)) {
            viewHolder.orderState.setTextColor(Color.parseColor("#0bbc0a"));
            viewHolder.orderState.setText(resources.getString(R.string.refund_after));
        } else if ("22".equals(orderType)) {
            viewHolder.orderState.setTextColor(Color.parseColor("#fa4a4d"));
            viewHolder.orderState.setText(resources.getString(R.string.refund_ing));
        } else if ("6".equals(orderType)) {
            viewHolder.orderState.setTextColor(Color.parseColor("#666666"));
            viewHolder.orderState.setText(resources.getString(R.string.order_cancel));
        } else if ("7".equals(orderType)) {
            viewHolder.orderState.setTextColor(Color.parseColor("#666666"));
            viewHolder.orderState.setText(resources.getString(R.string.order_close));
        } else if ("2".equals(orderType)) {
            viewHolder.orderState.setTextColor(Color.parseColor("#fa4a4d"));
            viewHolder.orderState.setText(resources.getString(R.string.pay_some));
        } else if ("3".equals(orderType)) {
            viewHolder.orderState.setTextColor(Color.parseColor("#fa4a4d"));
            viewHolder.orderState.setText(resources.getString(R.string.pay_ing));
        } else if ("4".equals(orderType)) {
            viewHolder.orderState.setTextColor(Color.parseColor("#20ba23"));
            viewHolder.orderState.setText(resources.getString(R.string.pay_already));
        }

        // 订单类型
        if ("4".equals(orderFrom)) {
            // Each orderFrom code picks one label. An unlisted code shows none.
            viewHolder.orderFrom.setText(R.string.pay_for_pos);
        } else if ("5".equals(orderFrom)) {
            viewHolder.orderFrom.setText(R.string.pos_order);
        } else if ("7".equals(orderFrom)) {
            viewHolder.orderFrom.setText(R.string.sao_order);
        } else if ("1".equals(orderFrom)) {
            viewHolder.orderFrom.setText(R.string.normal_order);
        } else if ("2".equals(orderFrom)) {
            viewHolder.orderFrom.setText(R.string.second_order);
        } else if ("8".equals(orderFrom)) {
            viewHolder.orderFrom.setText(R.string.group_order);
        } else if ("10".equals(orderFrom)) {
            viewHolder.orderFrom.setText(R.string.order_type_sao_in);
        } else {
            // The empty string is set explicitly because rows are recycled, so the previous
            // order's source text does not remain.
            viewHolder.orderFrom.setText("");
        }

        // A new listener is set on each bind and captures the final local entity, so a recycled
        // row opens the order it now shows.
        viewHolder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                // Sending the entity as an extra requires OrderEntity to be Serializable or
                // Parcelable.
                intent.putExtra("order", entity);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches one order row's child views between binds.
     */
    final class OrderListViewHolder {

        TextView orderNum, orderTime, orderState, orderFrom, orderMoney, userName, userLevel;
        ImageViewWrapper userHead;
        View itemContent;
    }
}
