/*
 * Binds a list of RefundEntity records to a ListView with two row layouts: a detailed refund row
 * when an entry's viewType is 1, and a shared no-data row for any other entry. getItemViewType and
 * getView apply the same viewType test, so the ListView hands each position a recycled row of the
 * matching layout. Detail rows read buyer fields from the nested wxUserInfos object inside the
 * entry's orderJson, and refund fields from the entry itself. Tapping a detail row stores the
 * entry in selectedOrder and opens OrderAfterSaleDetailActivity with the entry as the
 * "order_after_sale" extra.
 */
package com.torritro.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.R;
import com.torritro.shop.activity.OrderAfterSaleDetailActivity;
import com.torritro.shop.entity.RefundEntity;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.ImageLoader;
import com.torritro.shop.util.PriceUtil;
import com.torritro.shop.view.widget.ImageViewWrapper;

import java.util.List;

/**
 * 订单售后列表
 */
public final class AfterSaleListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Reassigned on every getView call, so it only refers to the holder of the row currently being
     * bound.
     */
    private AfterSaleViewHolder viewHolder;
    /**
     * The constructor stores this reference as given, so code that changes the list must call
     * notifyDataSetChanged for the ListView to pick it up; a null list shows zero rows.
     */
    public List<RefundEntity> orders;
    /**
     * Set to the entry of the last tapped row before its detail screen starts; null until the
     * first tap.
     */
    public RefundEntity selectedOrder;

    public AfterSaleListAdapter(Context context, List<RefundEntity> orders) {
        this.context = context;
        this.orders = orders;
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
    public int getViewTypeCount() {
        // Two layouts, matching the 0 and 1 results of getItemViewType; the ListView only passes a
        // recycled row to a position of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        RefundEntity refund = orders.get(position);
        // A null entry counts as type 0, the no-data row, as does any viewType other than 1.
        return refund != null && refund.viewType == 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RefundEntity refund = orders.get(position);

        // Child views are looked up once per inflated detail row; a recycled detail row brings its
        // holder back through the tag.
        if (convertView == null) {
            viewHolder = new AfterSaleViewHolder();
            // 列表项类型一：具体的退货退款信息
            if (refund != null && refund.viewType == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment__after_sale_list_item, parent, false);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.userHead = (ImageViewWrapper) convertView.findViewById(R.id.user_head);
                viewHolder.userLevel = (TextView) convertView.findViewById(R.id.user_lever);
                viewHolder.orderFrom = (TextView) convertView.findViewById(R.id.order_from);
                viewHolder.dealOrder = (TextView) convertView.findViewById(R.id.deal_order);
                viewHolder.refundTime = (TextView) convertView.findViewById(R.id.refund_time);
                viewHolder.serviceNo = (TextView) convertView.findViewById(R.id.service_no);
                viewHolder.orderNo = (TextView) convertView.findViewById(R.id.order_no);
                viewHolder.refundReason = (TextView) convertView.findViewById(R.id.refund_reason_text);
                viewHolder.refundType = (TextView) convertView.findViewById(R.id.refund_type);
                viewHolder.refundAmount = (TextView) convertView.findViewById(R.id.refund_amount);
                viewHolder.itemContent = convertView.findViewById(R.id.content);
                convertView.setTag(viewHolder);
            }
            // 列表项类型二：暂无售后订单信息
            else { convertView = LayoutInflater.from(context).inflate(R.layout.common_no_data, parent, false); }
        } else {
            viewHolder = (AfterSaleViewHolder) convertView.getTag();
        }

        // Only detail rows are filled in; the no-data row is returned as inflated.
        if (refund != null && refund.viewType == 1) {
            JSONObject orderJson = refund.orderJson;
            // Nickname, avatar URL and grade name all come from this nested object, so a detail
            // entry needs both orderJson and its wxUserInfos object.
            JSONObject jsonObject = orderJson.getJSONObject("wxUserInfos");
            viewHolder.userName.setText(jsonObject.getString("nickname"));
            // A null or empty avatar URL shows the default avatar instead, so a recycled row does
            // not keep the previous buyer's picture.
            if (!TextUtils.isEmpty(jsonObject.getString("headimgurl"))) {
                ImageLoader.display(jsonObject.getString("headimgurl"), viewHolder.userHead);
            } else { viewHolder.userHead.setImageResource(R.mipmap.ic_avatar_default); }
            viewHolder.userLevel.setText(jsonObject.getString("memberGradeName"));
            viewHolder.orderFrom.setText(orderJson.getString("orderTypeText"));
            viewHolder.dealOrder.setText(refund.dealText);
            // createdTime is in seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic, e.g. 1500000000 becomes 1500000000000 before formatting.
            viewHolder.refundTime.setText(CommonUtils.formatTimestamp(refund.createdTime * 1000L, "yyyy-MM-dd HH:mm:ss"));
            viewHolder.serviceNo.setText(refund.serviceNo);
            viewHolder.orderNo.setText(orderJson.getString("order_no"));
            viewHolder.refundReason.setText(refund.refundReasonText);
            viewHolder.refundType.setText(refund.typeText);
            // refundAmount goes through Double.valueOf and PriceUtil.formatPrice, and the yuan
            // sign is prefixed to the result.
            viewHolder.refundAmount.setText("￥" + PriceUtil.formatPrice(Double.valueOf(refund.refundAmount)));

            // A new listener is set on each bind and captures the final local refund, so a
            // recycled row opens the entry it now shows rather than an earlier one.
            viewHolder.itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedOrder = refund;
                    Intent intent = new Intent(context, OrderAfterSaleDetailActivity.class);
                    // Passing the entity as an extra requires RefundEntity to be Serializable or
                    // Parcelable.
                    intent.putExtra("order_after_sale", refund);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the detail row's child views so findViewById runs only when a row is first inflated.
     */
    final class AfterSaleViewHolder {

        TextView userName, orderFrom, dealOrder, refundTime,
                serviceNo, orderNo, refundReason, refundType,
                userLevel, refundAmount;
        ImageViewWrapper userHead;
        View itemContent;
    }
}
