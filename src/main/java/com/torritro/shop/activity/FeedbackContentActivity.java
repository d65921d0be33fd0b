/*
 * Collects a feedback report under a chosen type and posts it to the feedback-create endpoint. The
 * report holds free text capped at 500 characters, a mobile number prefilled from the shop info,
 * and up to six pictures. Each picture goes through PhotoPickActivity's crop flow, is compressed
 * with Luban and uploaded by UploadTask. The returned CDN path is then inserted into
 * FeedbackContentPicAdapter ahead of its trailing "" placeholder. The type comes from the
 * launching intent and can be changed by a round trip to FeedbackTypeActivity, and the activity
 * itself receives the upload results and the final request's reply.
 */
package com.torritro.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.base.PhotoPickActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.ImageLoader;
import com.torritro.shop.util.UploadTask;
import com.torritro.shop.view.widget.ImageViewWrapper;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener, the ShopApi RequestCallback for the submit request and the
 * UploadTask callback for picture uploads.
 */
public class FeedbackContentActivity extends PhotoPickActivity implements View.OnClickListener, RequestCallback, UploadTask.UploadCallback {
	
	/**
	 * Shows how many of the 500 allowed characters are still free; the watcher in onCreate keeps
	 * it current.
	 */
	private TextView	fuckingInputLimit;
	private EditText	etContent;
	private EditText	etMobile;
	/**
	 * Type id and name travel as the string extras "id" and "name", both in the launching intent
	 * and in FeedbackTypeActivity's result; typeName is also sent as the feedback title.
	 */
	private String		typeId;
	private String		typeName;
	private FeedbackContentPicAdapter	picDescribeAdapter;
	/**
	 * Request code for picking another type; onActivityResult acts only on this code.
	 */
	public static final int	REQUEST_CODE_FEEDBACK_TYPE	= 1836;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_content);
		
		typeId = getIntent().getStringExtra("id");
		typeName = getIntent().getStringExtra("name");
		
		
		etContent = (EditText) findView(R.id.etContent);
		fuckingInputLimit = (TextView) findView(R.id.fuckingInputLimit);
		etMobile = (EditText) findView(R.id.etMobile);
		
		WkdApplication application = WkdApplication.getInstance();
		String mobile = application.getShopInfo().mobile;
		etMobile.setText(mobile);
		
		TextView tvFeedbackType = (TextView) findView(R.id.tvFeedbackType);
		tvFeedbackType.setText(getString(R.string.feedback_label_format, typeName));
		
		GridView gridviewPicDescribe = (GridView) findView(R.id.gridviewPicDescribe);
		picDescribeAdapter = new FeedbackContentPicAdapter();
		gridviewPicDescribe.setAdapter(picDescribeAdapter);
		
		setOnClickListener(this, R.id.btnOK, R.id.tvFeedbackType);
		
		// Starts the counter at the full 500 before anything is typed; the LengthFilter below uses
		// the same limit, so the two numbers must change together.
		fuckingInputLimit.setText(getString(R.string.fucking_input_limit_format, 500));
		
		etContent.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(500) });
		
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: 120 characters typed gives 500 - 120 = 380 remaining. The filter keeps
				// len at or below 500, so the guard only rules out a negative count.
				int len = s.toString().length();
				if (len <= 500)
					fuckingInputLimit.setText(getString(R.string.fucking_input_limit_format, 500 - len));
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_FEEDBACK_TYPE:
				// A cancelled pick leaves the earlier type and label in place; data is read only
				// on RESULT_OK.
				if (resultCode == RESULT_OK) {
					typeId = data.getStringExtra("id");
					typeName = data.getStringExtra("name");
					TextView tvFeedbackType = (TextView) findView(R.id.tvFeedbackType);
					tvFeedbackType.setText(getString(R.string.feedback_label_format, typeName));
					
					
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOK:
				onOKClick();
				break;
			case R.id.tvFeedbackType:
				onFeedbackTypeClick();
				break;
		}
	}
	
	private void onAddPicDescr() {
		// The list always ends with the "" add placeholder, so size - 1 is the picture count; with
		// six pictures (size 7) the menu is refused.
		if (picDescribeAdapter.getList().size() - 1 >= 6) {
			toast("最多上传六张");
			return;
		}
		showMenuDialog();
		fuckingCrop = false;
	}
	
	private void onFeedbackTypeClick() {
		Intent intent = new Intent(this, FeedbackTypeActivity.class);
		// Tells FeedbackTypeActivity to hand the chosen type back through setResult instead of
		// opening a new feedback screen.
		intent.putExtra(FeedbackTypeActivity.INTENT_KEY_IS_FOR_RESULT, true);
		startActivityForResult(intent, REQUEST_CODE_FEEDBACK_TYPE);
	}
	
	private void onOKClick() {
		final String mobile = etMobile.getText().toString();
		// The mobile number is checked before the content, and each failed check moves focus to
		// its own field and stops the submit.
		if (!isMoble(mobile)) {
			toast("手机号码格式不正确");
			etMobile.requestFocus();
			return;
		}
		
		final String content = etContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			toast(getString(R.string.feedback_input_hint));
			etContent.requestFocus();
			return;
		}
		
		
		// issue_img carries the uploaded pictures, joined by commas, without the trailing "" placeholder.
		List<String> picUriList = picDescribeAdapter.getPicUriList();
		// Example: the list ["a", "b", ""] gives the subList ["a", "b"] and issueImages "a,b";
		// with no pictures the string is empty.
		Object[] picUris = picUriList.subList(0, picUriList.size() - 1).toArray();
		String issueImages = TextUtils.join(",", picUris);
		
		ShopApi shopApi = ShopApi.getInstance();
		
		HttpParams params = new HttpParams();
		params.put("title", typeName);
		params.put("feedback_type_id", typeId);
		params.put("issue", content);
		params.put("issue_img", issueImages);
		params.put("mobile", mobile);
		
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.params = params;
		// The URL's hashCode doubles as the request code, and onSuccess compares against the same
		// expression to recognize this reply.
		requestConfig.requestCode = "http://api.example/v1/bulletin/feedback-create".hashCode();
		requestConfig.url = ShopApi.appendAccessToken("http://api.example/v1/bulletin/feedback-create");
		requestConfig.callback = this;
		requestConfig.method = "POST";
		
		shopApi.sendRequest(this, requestConfig, true, getResources().getString(R.string.please_wai));
	}
	
	@Override
	protected void onCropResultSuccess(Intent data) {
		Luban compressor = Luban.get(this);
		// cropFile is filled by the superclass crop flow before this callback runs; THIRD_GEAR
		// selects the second branch below.
		compressor.file = cropFile;
		compressor.gear = Luban.THIRD_GEAR;
		final FeedbackContentActivity fileTaskListener = this;
		// compress the cropped image, then upload it; on compression failure the original is uploaded
		compressor.compressListener = new OnCompressListener() {
			@Override
			public void onError(Throwable e) {
				Context context = FeedbackContentActivity.this.context;
				ShopApi.getInstance();
				String url = ShopApi.appendAccessToken("http://api.example/v1/document/create");
				new UploadTask(context, url, fileTaskListener).execute(new File[]{ FeedbackContentActivity.this.cropFile });
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(File file) {
				Context context = FeedbackContentActivity.this.context;
				ShopApi.getInstance();
				String url = ShopApi.appendAccessToken("http://api.example/v1/document/create");
				new UploadTask(context, url, fileTaskListener).execute(new File[]{ file });
			}
		};
		// Runs the compression pipeline directly on the fields set above: check the file, fire
		// onStart, then compress according to the gear.
		Preconditions.checkNotNull(compressor.file, "the image file cannot be null, please call .load() before this method!");
		if (compressor.compressListener != null) {
			compressor.compressListener.onStart();
		}
		if (compressor.gear == Luban.FIRST_GEAR) {
			Observable.just(compressor.file).map(new Luban.CompressFirstGear(compressor)).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread()).doOnError(new Luban.NotifyError(compressor))
					.onErrorResumeNext(Observable.empty()).filter(new Luban.HasResult(compressor)).subscribe(new Luban.NotifySuccess(compressor));
		}
		else if (compressor.gear == Luban.THIRD_GEAR) {
			// Compression runs on Schedulers.io() and its result is delivered on the main thread.
			// An error goes to Luban.NotifyError and is then replaced by an empty stream, and
			// HasResult filters what reaches NotifySuccess.
			Observable.just(compressor.file).map(new Luban.CompressThirdGear(compressor)).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread()).doOnError(new Luban.NotifyError(compressor))
					.onErrorResumeNext(Observable.empty()).filter(new Luban.HasResult(compressor)).subscribe(new Luban.NotifySuccess(compressor));
		}
	}
	
	@Override
	public void onFailure(int callbackCode, int statusCode, String errorMessage) {
	
	}
	
	@Override
	public void onPostExecute(String response) {
		// An empty response means the upload returned no body; the user is asked to retry and
		// nothing is added.
		if (TextUtils.isEmpty(response)) {
			toast("上传失败, 请重试.");
			return;
		}
		JSONObject json = JSON.parseObject(response);
		int errcode = json.getIntValue("errcode");
		if (errcode == 0) {
			JSONObject data = json.getJSONObject("data");
			String url = data.getString("file_cdn_path");
			// Inserting before the placeholder keeps the add tile last.
			picDescribeAdapter.add(url);
		}
		else {
			String errmsg = json.getString("errmsg");
			toast(errmsg);
		}
	}
	
	@Override
	public void onSuccess(int callbackCode, String response) {
		// Only the feedback-create reply is handled. Success closes the screen through finish(),
		// which also hides the keyboard.
		if ("http://api.example/v1/bulletin/feedback-create".hashCode() == callbackCode) {
			JSONObject json = JSON.parseObject(response);
			int errcode = json.getIntValue("errcode");
			if (errcode == 0) {
				toast("我们会尽快处理您的反馈");
				finish();
			}
			else {
				String errmsg = json.getString("errmsg");
				toast(errmsg);
			}
		}
	}
	
	/**
	 * Holds picture URLs followed by one "" entry that renders as the add tile, so every index
	 * below size - 1 is a real picture.
	 */
	class FeedbackContentPicAdapter extends BaseAdapter{
		List<String> list = new ArrayList();
		
		public List<String> getList() {
			return list;
		}
		
		public void setList(List<String> list) {
			this.list = list;
		}
		
		public FeedbackContentPicAdapter(){
			list.add("");
		}
		
		public void add(String url)
		{
			// Example: ["a", ""] has size 2, so the url goes to index 1, giving ["a", url, ""].
			int size = getList().size();
			//得到加号前一个数据下标
			getList().add(size-1,url);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public String getItem(final int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public List<String> getPicUriList() {
			return getList();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			List<String> list = getList();
			int size = list.size();
			
			View view;
			// The last position is the placeholder. With up to five pictures (size 6 or less) it
			// shows the add icon; with six pictures no add view is inflated and a recycled add
			// view is hidden.
			if (position == size - 1) {
				if (size <= 6) {
					view = LayoutInflater.from(context).inflate(R.layout.activity_feedback_content_pic_addicon_item, parent, false);
					view.findViewById(R.id.ivAddPic).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onAddPicDescr();
						}
					});
				}
				else {
					view = convertView;
					if (convertView != null && convertView.findViewById(R.id.ivAddPic) != null)
						view.setVisibility(View.GONE);
				}
				return view;
			}
			
			// Picture rows are inflated fresh every time rather than reusing convertView.
			view = LayoutInflater.from(context).inflate(R.layout.activity_feedback_content_pic_item, parent, false);
			view.findViewById(R.id.ivDel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the index captured when this row was built; notifyDataSetChanged
					// rebuilds the rows, so the remaining rows capture their shifted indexes.
					FeedbackContentPicAdapter.this.list.remove(position);
					notifyDataSetChanged();
				}
			});
			ImageViewWrapper ivPic = (ImageViewWrapper) view.findViewById(R.id.ivPic);
			ImageLoader.display(getItem(position), ivPic);
			return view;
		}
		
		
	}
	
	public boolean isMoble(String mobile){
		// Accepts exactly 11 digits starting with 13, 14, 15, 17, 18 or 19. For example,
		// 13000000000 matches, while 16000000000 and the 10-digit 1300000000 do not.
		String regex = "^(13|14|15|17|18|19)\\d{9}$";
		return mobile.matches(regex);
	}
	
	@Override
	public void finish() {
		super.finish();
		hideSoftInput();
	}
}
