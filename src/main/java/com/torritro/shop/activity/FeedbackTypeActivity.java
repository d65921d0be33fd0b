/*
 * Lists feedback types fetched from the feedback-type-find endpoint and lets the user pick one.
 * When launched with INTENT_KEY_IS_FOR_RESULT set to true, the pick goes back to the caller as the
 * "id" and "name" extras; otherwise it opens FeedbackContentActivity with the same extras. Either
 * way the screen closes after a pick. The types arrive as raw JSON objects, and FeedBackAdapter
 * shows each one by its "name".
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;

import java.util.ArrayList;
import java.util.List;

public class FeedbackTypeActivity extends ShopActivity implements RequestCallback {
	ListView			listView;
	FeedBackAdapter		feedBackAdapter;
	/**
	 * Boolean extra that switches an item click from opening FeedbackContentActivity to returning
	 * a result.
	 */
	public static final String INTENT_KEY_IS_FOR_RESULT = "INTENT_KEY_IS_FOR_RESULT";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_type);
		
		listView = (ListView) findView(R.id.listView);
		listView.setAdapter(feedBackAdapter = new FeedBackAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject item = feedBackAdapter.getItem(position);
				String name = item.getString("name");
				// The numeric id is sent as a string because FeedbackContentActivity reads it with
				// getStringExtra.
				int typeId = item.getIntValue("id");
				if (getIntent().getBooleanExtra(INTENT_KEY_IS_FOR_RESULT, false)) {
					// The activity's own launching intent is reused to carry the result instead of
					// a new one.
					Intent intent = getIntent();
					intent.putExtra("id", String.valueOf(typeId));
					intent.putExtra("name", name);
					setResult(RESULT_OK, intent);
				}
				else {
					Intent intent = new Intent(context, FeedbackContentActivity.class);
					intent.putExtra("id", String.valueOf(typeId));
					intent.putExtra("name", name);
					startActivity(intent);
				}
				finish();
			}
		});
		requestFeedBackList();
	}
	
	private void requestFeedBackList() {
		ShopApi shopApi = ShopApi.getInstance();
		
		HttpParams params = new HttpParams();
		// One request for page 0 with up to 100 types; no further pages are requested.
		params.put("page", "0");
		params.put("count", "100");
		
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.params = params;
		requestConfig.requestCode = "http://api.example/v1/bulletin/feedback-type-find".hashCode();
		requestConfig.url = ShopApi.appendAccessToken("http://api.example/v1/bulletin/feedback-type-find");
		requestConfig.callback = this;
		requestConfig.method = "POST";
		
		shopApi.sendRequest(context, requestConfig, true, context.getResources().getString(R.string.please_wai));
	}
	
	@Override
	public void onSuccess(final int callbackCode, String result) {
		// The request code is the URL's hashCode, set the same way in requestFeedBackList.
		if("http://api.example/v1/bulletin/feedback-type-find".hashCode() == callbackCode) {
			JSONObject response = JSON.parseObject(result);
			int errorCode = response.getIntValue("errcode");
			if (errorCode == 0) {
				JSONArray types = response.getJSONArray("data");
				for (Object type : types) {
					// Each element is cast to JSONObject and appended, so rows already in the list
					// stay.
					feedBackAdapter.getList().add(((JSONObject) type));
				}
				feedBackAdapter.notifyDataSetChanged();
			} else {
				String errmsg = response.getString("errmsg");
				toast(errmsg);
			}
		}
	}
	
	@Override
	public void onFailure(final int callbackCode, int statusCode, String result) {
	
	}
	
	class FeedBackAdapter extends BaseAdapter {
		List<JSONObject> list = new ArrayList<>();
		
		public List<JSONObject> getList() {
			return list;
		}
		
		/**
		 * Appends to the current list instead of replacing it.
		 */
		public FeedBackAdapter addList(List<JSONObject> list) {
			this.list.addAll(list);
			return this;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public JSONObject getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Reuses convertView when one is given, so only the text is rebound for each row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(FeedbackTypeActivity.this.context).inflate(R.layout.activity_feedback_type_item, parent, false);
			}
			TextView tvText = (TextView) convertView.findViewById(R.id.tvText);
			String name = getItem(position).getString("name");
			tvText.setText(name);
			return convertView;
		}
	}
}
