/*
 * Shows one order's details to shop staff and lets them close the order, confirm a pickup, or open
 * the shipping screen. The order comes either as a serialized OrderDetailEntity in the intent or,
 * when an "id" extra is present, from ShopApi.getOrderDetail. Both paths end in bindData, which
 * fills every view and chooses the labels and tags of the two bottom buttons. A click reads the
 * button's tag to pick a request. Replies come back through onSuccess and onFailure, matched by
 * the request code, and a successful close or confirm rebinds the order and sends local refresh
 * broadcasts.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.adapter.OrderGoodsAdapter;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.MenuResultListener;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.OrderDetailEntity;
import com.torritro.shop.entity.OrderItemEntity;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.PriceUtil;
import com.torritro.shop.view.ListViewInScrollView;
import com.torritro.shop.view.widget.FunctionDialog;

import java.util.List;

/**
 * 订单详情界面
 */
public class OrderDetailOthersActivity extends ShopActivity implements
		View.OnClickListener, RequestCallback {

	/**
	 * Request codes are passed to ShopApi as the requestCode and handed back to onSuccess and
	 * onFailure, which switch on them to tell the replies apart.
	 */
	private static final int REQUEST_TYPE_CLOSE_ORDER = 1;

	private static final int REQUEST_TYPE_CONFIRM_GOODS = 2;

	private static final int REQUEST_ORDER_DETAIL = 4;

	private ListViewInScrollView ls_goods;

	private RelativeLayout rl_take_msg;

	/**
	 * tv_left and tv_right are the bottom action buttons. Each keeps the label string of its
	 * action as its tag, and functionRightOnclick reads that tag.
	 */
	private TextView tv_distribution, tv_order_type, tv_name, tv_phone,
			tv_address, tv_state, tv_note, tv_take_time, tv_must_pay,
			tv_real_pay, tv_no_and_pay, lv_pay_method, tv_left, tv_right;

	/**
	 * The order currently on screen. It is replaced on each successful parse and read by every
	 * bind method and by both confirmation dialogs.
	 */
	private OrderDetailEntity listEntity;
	/** 订单id，有值时从网络获取订单数据 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_others);
		// The views must be found before getIntentData runs, because the serialized-order path
		// calls bindData synchronously and writes into those fields.
		initView();
		initListener();
		getIntentData();
	}

	@Override
	protected void initView() {
		super.initView();
		tv_distribution = (TextView) findView(R.id.order_distribution);
		tv_note = (TextView) findView(R.id.order_note);
		tv_state = (TextView) findView(R.id.order_state);
		lv_pay_method = (TextView) findView(R.id.pay_method);

		tv_must_pay = (TextView) findView(R.id.must_pay);
		tv_real_pay = (TextView) findView(R.id.real_pay);
		tv_order_type = (TextView) findView(R.id.order_type);
		tv_name = (TextView) findView(R.id.user_name);
		tv_phone = (TextView) findView(R.id.user_phone);
		tv_address = (TextView) findView(R.id.user_address);
		tv_take_time = (TextView) findView(R.id.take_time);
		tv_no_and_pay = (TextView) findView(R.id.no_and_pay);

		ls_goods = (ListViewInScrollView) findView(R.id.goods_list);
		rl_take_msg = (RelativeLayout) findViewById(R.id.take_msg);

		tv_left = (TextView) findView(R.id.function_tv_left);
		tv_right = (TextView) findView(R.id.function_tv_right);
	}

	@Override
	protected void initListener() {
		super.initListener();
		findView(R.id.function_tv_left).setOnClickListener(this);
		findView(R.id.function_tv_right).setOnClickListener(this);
		findView(R.id.nv_leftTextView).setOnClickListener(this);
	}

	/**
	 * Picks the button state from the status and, in some branches, from the pay key and pickup
	 * type. isHomeDeivery starts true and turns false only when pickupType is "2". The branches
	 * read the listEntity field rather than the parameter, and both callers pass that field.
	 * Example: status "3" with pickupType "2" hides the left button and sets the right one to
	 * sure_pick_up, so a tap leads to the confirm-goods request.
	 */
	private void bindData(OrderDetailEntity listInfo) {
		boolean isHomeDeivery = true;
		String status = listInfo.orderStatusKey;
		if ("2".equals(status)) {// '待发货',
			// Pay key "3" offers both close and ship; any other pay key offers ship only.
			if (listEntity.orderPayKey.equals("3")) {
				tv_left.setText(R.string.close);
				// The tag holds the resolved resource string so functionRightOnclick can compare
				// it against the same resource later.
				tv_left.setTag(getResources().getString(R.string.close));

				tv_right.setText(R.string.to_send);
				tv_right.setTag(getResources().getString(R.string.to_send));
			} else {
				// Nothing in this class sets either button back to VISIBLE, so a button hidden
				// here stays hidden across later rebinds of the same screen.
				tv_left.setVisibility(View.GONE);
				tv_right.setText(R.string.to_send);
				tv_right.setTag(getResources().getString(R.string.to_send));
			}
		} else if ("1".equals(status)) {// '待付款',
			if ("1".equals(listEntity.pickupType)) {
				isHomeDeivery = true;
			} else if ("2".equals(listEntity.pickupType)) {
				isHomeDeivery = false;
			}
			tv_left.setVisibility(View.GONE);
			tv_right.setText(R.string.close);
			tv_right.setTag(getResources().getString(R.string.close));
		} else if ("3".equals(status)) {// '待自提',
			if ("1".equals(listEntity.pickupType)) {
				isHomeDeivery = true;
				if (listEntity.orderPayKey.equals("3")) {
					tv_left.setVisibility(View.GONE);
					tv_right.setText(R.string.close);
					tv_right.setTag(getResources().getString(R.string.close));
				} else {
					// Each branch that hides both buttons also sets the scroll view's padding to
					// zero.
					findView(R.id.scrollView).setPadding(0, 0, 0, 0);

					tv_left.setVisibility(View.GONE);
					tv_right.setVisibility(View.GONE);
				}
			} else if ("2".equals(listEntity.pickupType)) {
				isHomeDeivery = false;
				tv_left.setVisibility(View.GONE);
				tv_right.setText(R.string.sure_pick_up);
				tv_right.setTag(getResources().getString(R.string.sure_pick_up));
			}
		} else if ("4".equals(status)) {// 配送中
			if ("1".equals(listEntity.pickupType)) {
				isHomeDeivery = true;
				if (listEntity.orderPayKey.equals("3")) {
					tv_left.setVisibility(View.GONE);
					tv_right.setText(R.string.close);
					tv_right.setTag(getResources().getString(R.string.close));
				} else {
					findView(R.id.scrollView).setPadding(0, 0, 0, 0);

					tv_left.setVisibility(View.GONE);
					tv_right.setVisibility(View.GONE);
				}
			} else {
				if ("2".equals(listEntity.pickupType)) {
					isHomeDeivery = false;
				}
				findView(R.id.scrollView).setPadding(0, 0, 0, 0);

				tv_left.setVisibility(View.GONE);
				tv_right.setVisibility(View.GONE);
			}
		} else {
			if ("1".equals(listEntity.pickupType)) {
				isHomeDeivery = true;
			} else if ("2".equals(listEntity.pickupType)) {
				isHomeDeivery = false;
			}
			findView(R.id.scrollView).setPadding(0, 0, 0, 0);

			tv_left.setVisibility(View.GONE);
			tv_right.setVisibility(View.GONE);
		}
		bindOrderMsg(isHomeDeivery);
		bindGoodsList();
		bindPreferentialMsg();
	}

	/**
	 * 绑定订单商品列表
	 */
	private void bindGoodsList() {
		// A new adapter is built on each bind, so a rebind replaces the list contents instead of
		// appending to them.
		List<OrderItemEntity> goodsList = listEntity.orderItems;
		OrderGoodsAdapter goodsAdapter = new OrderGoodsAdapter(this, goodsList);
		ls_goods.setAdapter(goodsAdapter);
		lv_pay_method.setText(listEntity.orderPayText);
		// 统计商品件数和合计金额
		int num = Integer.valueOf(listEntity.orderProductNum);
		if (num > 0) {
			tv_no_and_pay.setText("共" + num + "件,"
					+ ("合计:" + context.getString(R.string.currency_CNY_format, listEntity.totalPrice)));
		}
	}

	/**
	 * 绑定订单基本信息
	 */
	private void bindOrderMsg(boolean isHomeDeivery) {
		// The delivery JSON supplies the consignee, the phone and, for home delivery, the address.
		JSONObject orderDelivery = listEntity.orderDelivery;
		String name = orderDelivery.getString("consignee");
		String phone = orderDelivery.getString("tel");

		if (isHomeDeivery) {
			tv_address.setVisibility(View.VISIBLE);
			rl_take_msg.setVisibility(View.GONE);

			String address = orderDelivery.getString("address");
			if (address != null) {
				tv_address.setVisibility(View.VISIBLE);
				// The regex \s* strips all whitespace, so "A Street 5" shows as "AStreet5".
				tv_address.setText(address.replaceAll("\\s*", ""));
			} else {
				tv_address.setVisibility(View.GONE);
			}

		} else {
			tv_address.setVisibility(View.GONE);
			rl_take_msg.setVisibility(View.VISIBLE);
			// 自提时间
			long timeStart = Long.parseLong(listEntity.pickupDate) * 1000;
			String time = CommonUtils.formatTimestamp(timeStart,
					"yyyy-MM-dd  HH:mm");
			String realTime = CommonUtils.formatTimestamp(timeStart + 1000
					* 60 * 30, "HH:mm");
			tv_take_time.setText(time + "--" + realTime);
		}
		// TextUtils.isEmpty treats both null and "" as empty, so the row is hidden in either case.
		if (TextUtils.isEmpty(name)) {
			tv_name.setVisibility(View.GONE);
		} else {
			tv_name.setVisibility(View.VISIBLE);
			tv_name.setText(name);
		}

		if (TextUtils.isEmpty(phone)) {
			tv_phone.setVisibility(View.GONE);
		} else {
			tv_phone.setVisibility(View.VISIBLE);
			tv_phone.setText(phone);
		}
		// A non-empty note is shown with a 备注: prefix. The view is not set VISIBLE here, so one
		// hidden by an earlier bind stays hidden.
		if (listEntity.customerMark == null || "".equals(listEntity.customerMark)) {
			tv_note.setVisibility(View.GONE);
		} else {
			tv_note.setText("备注:" + listEntity.customerMark);
		}

		tv_distribution.setText(listEntity.pickupTypeLabel);

		// Statuses 1, 2, 3, 8 and any unlisted status share the first color, 4 and 7 share the
		// second, and 5 gets the third.
		String status = listEntity.orderStatusKey;
		if ("1".equals(status) || "8".equals(status) || "2".equals(status) || "3".equals(status)) {
			tv_state.setTextColor(Color.parseColor("#6fbe41"));
		} else if ("4".equals(status) || "7".equals(status)) {
			tv_state.setTextColor(Color.parseColor("#2da8ee"));
		} else if ("5".equals(status)) {
			tv_state.setTextColor(Color.parseColor("#f34b39"));
		} else {
			tv_state.setTextColor(Color.parseColor("#6fbe41"));
		}
		tv_state.setText(listEntity.orderStatusText);

		tv_order_type.setText(listEntity.orderTypeText);

		// The rows are cleared first so a rebind does not duplicate them, then inserted at indices
		// 0 to 3 in this order. createdTime is in seconds, hence the multiplication by 1000.
		LinearLayout parentView = (LinearLayout) findViewById(R.id.order_msg);
		parentView.removeAllViews();
		parentView.addView(getContentView(R.string.order_number_text,
				listEntity.orderNo), 0);
		parentView.addView(
				getContentView(
						R.string.order_time_text,
						CommonUtils.formatTimestamp(Long
								.parseLong(listEntity.createdTime) * 1000,
								"yyyy-MM-dd HH:mm:ss")), 1);
		parentView.addView(
				getContentView(R.string.customer_nickname,
						listEntity.userNickname+listEntity.memberGrade), 2);
		parentView
				.addView(
						getContentView(R.string.telphone_number,
								listEntity.userMobile), 3);
	}

	/**
	 * 绑定订单优惠信息
	 */
	private void bindPreferentialMsg() {
		// shouldPay and payed are parsed with Double.valueOf and then formatted by PriceUtil
		// before the currency format is applied.
		tv_must_pay.setText(context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(listEntity.shouldPay))));
		tv_real_pay.setText(context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(listEntity.payed))));

		LinearLayout parentView = (LinearLayout) findViewById(R.id.preferential_msg);
		parentView.removeAllViews();
		// The index goes up after each insert, so the rows appear in the order of the code,
		// whatever rows are skipped.
		int postion = 0;
		parentView
				.addView(
						getContentView(
								R.string.goods_total_price,
								context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(listEntity.totalPrice)))),
						postion++);

		// The freight row is left out for pickupType "2".
		if (!"2".equals(listEntity.pickupType)) {
			parentView
					.addView(
							getContentView(
									R.string.freight_amount,
									context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(listEntity.deliveryFee)))),
							postion++);
		}
		// Each discount field is turned into text and then tested against the literals "0", "0.0"
		// and "0.00". A value such as "0.000" does not match any of them, so it would still add a
		// row.
		String reductionDiscount = String.valueOf(listEntity.reductionDiscount);
		String redDiscount = String.valueOf(listEntity.redDiscount);
		String grouponDiscount = String.valueOf(listEntity.grouponDiscount);
		String pointDiscount = String.valueOf(listEntity.pointDiscount);
		String cardDiscount = String.valueOf(listEntity.cardDiscount);
		String memberDiscount = String.valueOf(listEntity.memberDiscountNum);
		String sellerCut = String.valueOf(listEntity.sellerCut);
		
		if (!"0".equals(reductionDiscount) && !"0.0".equals(reductionDiscount) && !"0.00".equals(reductionDiscount)) {
			parentView.addView(
					getContentView(R.string.preferential_activities, "-" + context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(reductionDiscount)))),
					postion++);
		}

		if (!"0".equals(redDiscount) && !"0.0".equals(redDiscount) && !"0.00".equals(redDiscount)) {
			parentView.addView(
					getContentView(R.string.red_preferential, "-" + context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(redDiscount)))),
					postion++);
		}

		if (!"0".equals(grouponDiscount) && !"0.0".equals(grouponDiscount) && !"0.00".equals(grouponDiscount)) {
			parentView
					.addView(
							getContentView(
									R.string.head_of_the_preferential,
									"-" + context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(grouponDiscount)))),
							postion++);
		}

		if (!"0".equals(pointDiscount) && !"0.0".equals(pointDiscount) && !"0.00".equals(pointDiscount)) {
			parentView.addView(
					getContentView(R.string.point_discount, "-" + context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(pointDiscount)))),
					postion++);
		}

		if (!"0".equals(cardDiscount) && !"0.0".equals(cardDiscount) && !"0.00".equals(cardDiscount)) {
			parentView.addView(
					getContentView(R.string.card_volume_discount, "-" + context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(cardDiscount)))),
					postion++);
		}
		
		// These two rows use a numeric zero test instead of the literal match and skip
		// PriceUtil.formatPrice.
		if (isNotZero(memberDiscount)) {
            parentView.addView(getContentView(R.string.member_discount, preferentialFormat(memberDiscount)), postion++);
        }
		if (isNotZero(sellerCut)) {
            parentView.addView(getContentView(R.string.seller_cut, preferentialFormat(sellerCut)), postion++);
        }
	}
	
	/**
	 * Prefixes a minus sign and passes the string as it is to the currency format, without
	 * rounding.
	 */
	String preferentialFormat(String str) {
        return "-" +context.getString(R.string.currency_CNY_format, str);
    }
	
	/**
	 * Compares the parsed value with 0.0, so "0.000" counts as zero. Text that is not numeric
	 * throws NumberFormatException.
	 */
	boolean isNotZero(String str) {
	    return Double.parseDouble(str) != 0.0;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.function_tv_left:
			functionLeftOnclick();
			break;
		case R.id.function_tv_right:
			// The tag is the string that bindData stored, and null matches none of the actions
			// below.
			functionRightOnclick((String) view.getTag());
			break;
		case R.id.nv_leftTextView:
			// This case falls through to default, which only breaks.
			onBackPressed();
		default:
			break;
		}
	}

	/**
	 * 左边按钮点击触发事件
	 */
	private void functionLeftOnclick() {
		// bindData only ever labels the left button close, so a tap goes straight to the close
		// request.
		requestOrderOperation(REQUEST_TYPE_CLOSE_ORDER);
	}

	/**
	 * 右边按钮点击触发事件
	 * 
	 * @param operation
	 *            按钮上保存的操作文字
	 */
	private void functionRightOnclick(String operation) {
		if (getResources().getString(R.string.close).equals(operation)) {
			requestOrderOperation(REQUEST_TYPE_CLOSE_ORDER);
		} else if (getResources().getString(R.string.sure_pick_up).equals(
				operation)) {
			requestOrderOperation(REQUEST_TYPE_CONFIRM_GOODS);
		} else if (getResources().getString(R.string.to_send)
				.equals(operation)) {
			// Opens the shipping screen for this order with request code 1. The result is handled
			// in onActivityResult.
			Intent intent = new Intent(this, OrderDeliveryActivity.class);
			intent.putExtra("order", listEntity);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 获得条目view
	 * 
	 * @param key
	 *            标题栏的key值
	 * @param value
	 *            对应key的value值
	 */
	private View getContentView(int key, String value) {
		// Inflated with no parent, so each row is a separate view that the caller inserts at a
		// chosen index.
		View view = LayoutInflater.from(this).inflate(
				R.layout.common_order_detail_item_others, null);
		TextView keyView = (TextView) view.findViewById(R.id.key);
		TextView valueView = (TextView) view.findViewById(R.id.value);
		keyView.setText(key);
		// The nickname row ignores value and builds HTML from listEntity, treating a null or the
		// text "null" as empty. Example: name "Ann" and grade "VIP" render Ann in the first font
		// color, then a full-width space and VIP in the second.
		if (key == R.string.customer_nickname) {
			String grade = listEntity.memberGrade;
			String name = listEntity.userNickname;
			if ("null".equals(grade) || grade == null) {
				grade = "";
			}
			if ("null".equals(name) || name == null) {
				name = "";
			}
			valueView
					.setText(Html.fromHtml("<font color=\"#989898\">"
							+ name
							+ "</font><font color=\"#f34b39\">"
							+
							(TextUtils.isEmpty(grade) ? grade : "　" + grade)
							+ "</font>"));
		} else {
			valueView.setText(value);
		}

		return view;
	}

	/**
	 * 获取传递过来的订单id,或者订单数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("id");

		// A non-empty id takes priority, and the order is then fetched from the network instead of
		// read from the intent.
		if (!TextUtils.isEmpty(orderId)) {// 传入订单id时，将直接从网络获取
			requestOrderOperation(REQUEST_ORDER_DETAIL);
		} else {
			listEntity = (OrderDetailEntity) intent
					.getSerializableExtra("order");
			bindData(listEntity);
		}
	}

	/**
	 * 请求订单数据
	 * 
	 * @param operation
	 *            请求的操作码
	 */
	private void requestOrderOperation(int operation) {
		switch (operation) {
		case REQUEST_TYPE_CLOSE_ORDER:
			onCloseOrder(operation);
			break;
		case REQUEST_TYPE_CONFIRM_GOODS:
			onConfirmGoods(operation);
			break;
		case REQUEST_ORDER_DETAIL: {
			// The activity is passed as both the context and the callback, and the operation
			// becomes the request code that onSuccess receives back.
			ShopApi.getInstance().getOrderDetail(this, orderId, operation, this);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭订单
	 */
	void onCloseOrder(final int requestCode) {
		// The request is sent only when the dialog reports right_bt; any other id does nothing.
		FunctionDialog.show(this, "", "关闭后无法恢复，确定关闭订单吗？",
				getString(R.string.exit_cancel), getString(R.string.exit_ok),
				new MenuResultListener() {

					@Override
					public void onMenuResult(int id, Object object) {
						switch (id) {
						case R.id.right_bt: {
							ShopApi api = ShopApi.getInstance();
							HttpParams params = new HttpParams();
							params.put("order_id", listEntity.orderId);
							RequestConfig config = new RequestConfig();
							config.params = params;
							config.requestCode = requestCode;
							// A POST carrying order_id to the cancel endpoint, with the access
							// token appended to the URL by ShopApi.
							config.url = ShopApi.appendAccessToken("https://api.shop.example/v1/order/cancel");
							config.callback = OrderDetailOthersActivity.this;
							config.method = "POST";
							api.sendRequest(context, config, true,
									context.getResources().getString(R.string.please_wai));
						}
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * 确认货物
	 */
	private void onConfirmGoods(final int requestCode) {
		FunctionDialog.show(this, "", "确认顾客已收货？",
				getString(R.string.exit_cancel), getString(R.string.exit_ok),
				new MenuResultListener() {

					@Override
					public void onMenuResult(int id, Object object) {
						switch (id) {
						case R.id.right_bt:
							ShopApi api = ShopApi.getInstance();
							HttpParams params = new HttpParams();
							params.put("order_id", listEntity.orderId);
							// Confirming receipt also sends the order's pickup code along with
							// order_id.
							params.put("pickup_code", listEntity.pickupCode);
							RequestConfig config = new RequestConfig();
							config.params = params;
							config.requestCode = requestCode;
							config.url = ShopApi.appendAccessToken("https://api.shop.example/v1/order/staff-confirm-receipt");
							config.callback = OrderDetailOthersActivity.this;
							config.method = "POST";
							api.sendRequest(OrderDetailOthersActivity.this, config, true,
									getResources().getString(R.string.please_wai));
							break;

						default:
							break;
						}
					}
				});
	}

	/**
	 * 解析请求到的数据
	 * 
	 * @param json
	 *            服务端返回的json字符串
	 */
	private void parsingData(String json) {
		// Only errcode "0" replaces listEntity with the "data" object and rebinds; any other code
		// leaves the screen as it is.
		JSONObject resJson = JSON.parseObject(json);
		String code = resJson.getString("errcode");
		if ("0".equals(code)) {
			listEntity = OrderDetailEntity.fromJson(resJson
					.getJSONObject("data"));
			bindData(listEntity);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发货界面返回后刷新订单
		if (requestCode == 1 && resultCode == 1) {
			String json = data.getStringExtra("data");
			parsingData(json);
		}
	}

	/**
	 * 发送通知给订单界面更新数据
	 */
	private void sendUpdateBroadcast() {
		// Sends two local broadcasts: "refresh_order" carrying the updated order, and a second one
		// with no extras.
		Intent intent = new Intent("refresh_order");
		intent.putExtra("order", listEntity);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		Intent orderControlIntent = new Intent(
				"com.torritro.shop.order_control_receive");
		LocalBroadcastManager.getInstance(context).sendBroadcast(orderControlIntent);
	}

	@Override
	public void onSuccess(int requestType, String response) {
	    JSONObject object = JSON.parseObject(response);
		String errorCode = object.getString("errcode");
		// A non-zero errcode shows the server's errmsg for every request type, and the switch
		// below is skipped.
		if ("0".equals(errorCode)) {
			switch (requestType) {
			case REQUEST_TYPE_CLOSE_ORDER:
			    parsingData(response);
				// The broadcast is sent after parsingData, so its intent carries the refreshed
				// listEntity.
				sendUpdateBroadcast();
				toast("订单关闭成功！");
				break;
			case REQUEST_TYPE_CONFIRM_GOODS:
			    parsingData(response);
				sendUpdateBroadcast();
				toast("确认收货成功！");
				break;
			case REQUEST_ORDER_DETAIL:
				parsingData(response);
				break;
			default:
				break;
			}
		} else {
			String errorMsg = object.getString("errmsg");
			Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(int requestType, int errCode, String errMsg) {
		// A failed detail fetch shows no message and leaves the screen empty or unchanged.
		switch (requestType) {
		case REQUEST_TYPE_CLOSE_ORDER:
			toast("订单关闭失败！");
			break;
		case REQUEST_TYPE_CONFIRM_GOODS:
			toast("确认收货失败！");
			break;
		default:
			break;
		}
	}

	/**
	 * These lifecycle overrides only call through to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
