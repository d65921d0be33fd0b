/*
 * Binds OrderDetailEntity records to a ListView, using a full order card when itemType is 1 and a
 * no-data row otherwise. A card shows the order number, a totals line chosen by item count and
 * pickup type, creation time, buyer details, optional source, payment and pickup badges, and a
 * nested goods list backed by CommonOrderGoodsAdapter. Tapping the card, or any goods row, is
 * ignored while clickEnabled is false; otherwise it records the order in selectedOrder and opens
 * one of two detail screens depending on orderType. removeSelectedOrder can later drop that order
 * from the list and refresh the view.
 */
package com.torritro.shop.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torritro.shop.R;
import com.torritro.shop.activity.OrderDetailNoGoodsActivity;
import com.torritro.shop.activity.OrderDetailOthersActivity;
import com.torritro.shop.activity.OrderScreeningActivity;
import com.torritro.shop.activity.OrderSearchActivity;
import com.torritro.shop.entity.OrderDetailEntity;
import com.torritro.shop.entity.OrderItemEntity;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.ImageLoader;
import com.torritro.shop.view.ListViewInScrollView;
import com.torritro.shop.view.widget.ImageViewWrapper;

import java.util.List;

/**
 * 新版的订单列表
 */
public final class NewOrderListAdapter extends BaseAdapter {

	private Context context;
	private List<OrderDetailEntity> orders;
	private Resources resources;
	/**
	 * When false, card taps do nothing, including taps forwarded from the nested goods list.
	 */
	public boolean clickEnabled = true;

	/**
	 * Package-visible; holds the order last opened from a card, or null before any tap.
	 */
	OrderDetailEntity selectedOrder;

	public NewOrderListAdapter(Context context, List<OrderDetailEntity> orders) {
		this.context = context;
		this.orders = orders;
		resources = this.context.getResources();
	}

	/**
	 * Removes the first list element equal to the order recorded by the last card tap, then
	 * refreshes the ListView so the row disappears.
	 */
	public void removeSelectedOrder() {
		orders.remove(selectedOrder);
		notifyDataSetChanged();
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
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		OrderDetailEntity order = orders.get(position);
		// A null order maps to type 0, the no-data layout, as does any itemType other than 1.
		return order != null && order.itemType == 1 ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrderDetailEntity order = orders.get(position);
		// A fresh holder is created for each call; the click listeners below capture this
		// instance.
		final NewOrderListViewHolder viewHolder = new NewOrderListViewHolder();

		// 订单列表的item类型
		if (order.itemType == 1) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_order_list_item_new, parent, false);
			viewHolder.orderNum = (TextView) convertView
					.findViewById(R.id.order_num);
			viewHolder.orderTime = (TextView) convertView
					.findViewById(R.id.order_time);
			viewHolder.orderState = (TextView) convertView
					.findViewById(R.id.order_state);
			viewHolder.orderFrom = (TextView) convertView
					.findViewById(R.id.order_from);
			viewHolder.noAndPay = (TextView) convertView
					.findViewById(R.id.no_and_pay);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.userHead = (ImageViewWrapper) convertView
					.findViewById(R.id.user_head);
			viewHolder.userLevel = (TextView) convertView
					.findViewById(R.id.user_lever);
			viewHolder.orderPick = (TextView) convertView
					.findViewById(R.id.order_pick);
			viewHolder.orderPay = (TextView) convertView
					.findViewById(R.id.order_pay);
			viewHolder.itemContent = convertView
					.findViewById(R.id.lin_item_content);
			viewHolder.goodsList = (ListViewInScrollView) convertView
					.findViewById(R.id.goods_list);
		}
		// 暂无订单
		else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.common_no_data, parent, false);
		}

		if (order.itemType == 1) {
			// 订单购买的商品列表
			final List<OrderItemEntity> goodsList = order.orderItems;

			viewHolder.orderNum.setText(order.orderNo);

			// orderProductNum must be numeric text; a positive count selects a format string that
			// takes the count, e.g. num 3 with pickupType "1" fills order_count_info_format with
			// 3, shouldPay and deliveryFee.
			int num = Integer.valueOf(order.orderProductNum);
			// 根据配送方式区分是否显示运费
			if (num > 0) {
				// Only pickupType "1" includes the delivery fee; any other value uses the no-fee
				// format, passing num, an empty string and shouldPay.
				if ("1".equals(order.pickupType)) {
					viewHolder.noAndPay.setText(context.getString(
							R.string.order_count_info_format, num,
							order.shouldPay, order.deliveryFee));
				} else {
					viewHolder.noAndPay.setText(context.getString(
							R.string.order_count_info_format_no_free, num, "",
							order.shouldPay));
				}

			} else {
				// With a count of zero or less, the text is assembled here: pickupType "1" puts
				// the formatted total after 合计 and the formatted fee in parentheses, any other
				// type shows 合计: and the total alone.
				if ("1".equals(order.pickupType)) {
					viewHolder.noAndPay
							.setText("合计"
									+ context
											.getString(
													R.string.currency_CNY_format,
													order.shouldPay) + "(含运费"
									+ context.getString(
											R.string.currency_CNY_format,
											order.deliveryFee) + ")");
				} else {
					viewHolder.noAndPay
							.setText("合计:"
									+ context.getString(
											R.string.currency_CNY_format,
											order.shouldPay));
				}

			}

			// createdTime is a string of seconds; Long.parseLong then multiplying by 1000 gives
			// milliseconds, e.g. "1500000000" becomes 1500000000000.
			viewHolder.orderTime.setText(CommonUtils.formatTimestamp(Long
					.parseLong(order.createdTime) * 1000,
					"yyyy-MM-dd HH:mm:ss"));
			String nickname = order.userNickname;
			// Names longer than 10 chars keep their first 10 chars plus an ellipsis, e.g. a
			// 12-char name keeps chars 0 to 9; null, empty or short names are set unchanged.
			if (TextUtils.isEmpty(nickname) || nickname.length() <= 10) {
				viewHolder.userName.setText(order.userNickname);
			} else {
				viewHolder.userName.setText(nickname.substring(0, 10) + "···");
			}
			viewHolder.userLevel.setText(order.memberGrade);

			ImageLoader.display(order.userHeadUrl, viewHolder.userHead);

			// A null or empty avatar URL shows the default avatar image instead.
			if (!TextUtils.isEmpty(order.userHeadUrl)) {
				ImageLoader.display(order.userHeadUrl, viewHolder.userHead);
			} else {
				viewHolder.userHead.setImageResource(R.mipmap.ic_avatar_default);
			}

			// 订单状态的控制,目前只有搜索和筛选才显示订单状态
			if (((Activity) context) instanceof OrderScreeningActivity
					|| ((Activity) context) instanceof OrderSearchActivity) {
				String key = order.orderStatusKey;
				// 订单状态的文字颜色
				if ("1".equals(key) || "2".equals(key) || "3".equals(key)
						|| "8".equals(key)) {
					viewHolder.orderState.setTextColor(Color
							.parseColor("#6fbe41"));
				} else if ("4".equals(key) || "7".equals(key)) {
					viewHolder.orderState.setTextColor(Color
							.parseColor("#2da8ee"));
				} else if ("5".equals(key)) {

					viewHolder.orderState.setTextColor(Color
							.parseColor("#ec3346"));
				} else {
					viewHolder.orderState.setTextColor(Color
							.parseColor("#6fbe41"));
				}

				viewHolder.orderState.setText(order.orderStatusText);
			}

			// Each optional badge is hidden with GONE when its text is null or empty, so it takes
			// no space in the card.
			if (!TextUtils.isEmpty(order.orderTypeText)) {
				viewHolder.orderFrom.setVisibility(View.VISIBLE);
				viewHolder.orderFrom.setText(order.orderTypeText);
			} else {
				viewHolder.orderFrom.setVisibility(View.GONE);
			}

			// 订单支付方式
			if (!TextUtils.isEmpty(order.orderPayText)) {
				viewHolder.orderPay.setVisibility(View.VISIBLE);
				viewHolder.orderPay.setText(order.orderPayText);
			} else {
				viewHolder.orderPay.setVisibility(View.GONE);
			}

			// 订单配送方式
			if (!TextUtils.isEmpty(order.pickupTypeLabel)) {
				viewHolder.orderPick.setVisibility(View.VISIBLE);
				viewHolder.orderPick.setText(order.pickupTypeLabel);
			} else {
				viewHolder.orderPick.setVisibility(View.GONE);
			}

			// A non-empty item list gets a new CommonOrderGoodsAdapter on each bind; a null or
			// empty list hides the nested list entirely.
			if (goodsList != null && goodsList.size() != 0) {
				viewHolder.goodsList.setVisibility(View.VISIBLE);
				viewHolder.goodsList.setAdapter(new CommonOrderGoodsAdapter(
						context, goodsList));
				// A tap on a goods row replays a click on the card through callOnClick, so it
				// follows the same path, including the clickEnabled check.
				viewHolder.goodsList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								viewHolder.itemContent.callOnClick();
							}
						});

			} else {
				// 这个订单中没有商品
				viewHolder.goodsList.setVisibility(View.GONE);
			}

			// Kept as a final local so the click handler can find the goods list inside this card
			// at click time.
			final View itemContent = viewHolder.itemContent;
			// 无商品的订单类型进入无商品详情页，其余进入带商品的详情页
			viewHolder.itemContent
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (clickEnabled) {

								selectedOrder = order;

								// orderType "4", "7" or "10" opens OrderDetailNoGoodsActivity;
								// every other value, null included, opens
								// OrderDetailOthersActivity.
								String type = order.orderType;
								// 无商品的订单
								if ("4".equals(type)
										|| "7".equals(type)
										|| "10".equals(type)) {
									Intent intent = new Intent(context,
											OrderDetailNoGoodsActivity.class);
									// Sending the order as the "order" extra requires
									// OrderDetailEntity to be Serializable or Parcelable.
									intent.putExtra("order", order);
									context.startActivity(intent);
								} else {
									Intent intent = new Intent(context,
											OrderDetailOthersActivity.class);
									intent.putExtra("order", order);
									
									View goodsList = itemContent.findViewById(R.id.goods_list);
									// The SDK check comes first, so makeSceneTransitionAnimation
									// is only called on Lollipop or later; it also needs at least
									// one item and a found goods list, otherwise the screen starts
									// without a transition.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && order.orderItems.size()>0 && goodsList !=null) {
										// The goods list is the shared element under the
										// transition name goods_list_wrapper, which the next
										// screen must use to match it; this also casts the context
										// to Activity.
										ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity)context, goodsList,"goods_list_wrapper");
										context.startActivity(intent, transitionActivityOptions.toBundle());
									} else {
										context.startActivity(intent);
									}
									
								}
							}
						}
					});
		}

		return convertView;
	}

	/**
	 * Holds one order card's child views for the current bind; no-data rows leave every field
	 * null.
	 */
	final class NewOrderListViewHolder {

		TextView orderNum, orderTime, orderState, orderFrom, noAndPay,
				userName, userLevel, orderPick, orderPay;
		ImageViewWrapper userHead;
		View itemContent;
		ListViewInScrollView goodsList;
	}
}
