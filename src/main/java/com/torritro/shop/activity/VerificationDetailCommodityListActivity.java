/*
 * Lists the products that a card applies to. It parses the JSON array from the
 * "cardTypeInfoProduct" extra and adds one inflated item view per element, with a name and an
 * image, to a flexbox container.
 */
package com.torritro.shop.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.flexbox.FlexboxLayout;
import com.torritro.shop.R;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.util.ImageLoader;
import com.torritro.shop.view.widget.ImageViewWrapper;

public class VerificationDetailCommodityListActivity
	extends ShopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_verification_detail_commodity_list);

		bindData();
	}

	private void bindData() {
		// A missing extra or an empty array leaves the flexbox untouched.
		JSONArray array = JSON.parseArray(getIntent().getStringExtra("cardTypeInfoProduct"));
		if (null != array && array.size() > 0) {
			ViewGroup flexbox = (FlexboxLayout) findView(R.id.flexbox);

			// 清除以前添加的view
			if (flexbox.getChildCount() > 0) {
				// Removes any earlier children so that a repeated bind does not duplicate the
				// items.
				flexbox.removeAllViews();
			}

			for (int i = 0; i < array.size(); i++) {
				JSONObject commodityJSON = array.getJSONObject(i);

				// Inflates the item with the parent so that its layout parameters are resolved,
				// but without attaching it, since addView attaches it after binding.
				View itemView = inflateView(flexbox);
				bindCommodityInfo(itemView, commodityJSON);
				flexbox.addView(itemView);
			}
		}
	}

	void bindCommodityInfo(View parent, JSONObject commodityItem) {
		TextView commodityTitleView = (TextView)parent.findViewById(R.id.tvCommodityTitle);
		ImageViewWrapper commodityCoverView = (ImageViewWrapper)parent.findViewById(R.id.ivCommodityCover);

		commodityTitleView.setText(commodityItem.getString("name"));

		// ImageLoader takes the image URL from the item's "img" field.
		ImageLoader.display(commodityItem.getString("img"), commodityCoverView);
	}

	View inflateView(ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.activity_verification_detail_commodity_item, parent, false);
	}

}
