/*
 * Shared base for the goods tabs. It owns the pull-to-refresh list, its adapter and backing list,
 * the paging counters and the failure view, while subclasses pick the filter and moment of each
 * request through RequestData. Replies arrive through RequestCallback in onSuccess, which splits
 * on errcode into success or failure. Both then switch on the request code stored in the config: a
 * first load or pull-down replaces the list, a pull-up appends to it, and failures roll back the
 * page or end the pull animation. The flags isRefresh and isDefaultRefresh, shared with
 * subclasses, steer when refresh reloads and when a success toast appears.
 */
package com.torritro.shop.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.adapter.GoodsAdapter;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.ProductEntity;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;

import java.util.ArrayList;

/**
 * 商品列表基类
 */
public class GoodsListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, RequestCallback {

	/** 初次加载0，下拉刷新1，上拉加载2 **/
	public static final int REQUEST_INIT = 0, REQUEST_REFRESH = 1, REQUEST_MORE = 2;
	
	/** 默认每页获取商品条数 **/
	public static final String DEFAULT_COUNT = "20";

	/** 商品列表适配器 **/
	public GoodsAdapter adapter;
	
	/** 当前页码，总页数 **/
	public int page, totalPage;
	
	/** 下拉控件 **/
	public PullToRefreshListView listView;
	
	/** 加载失败页面 **/
	public View requestFail;

	/** 是否初始化，是否加载过数据 **/
	public boolean isInitialized = false, isLoadData = false, 
			/** 是否初次下拉刷新 **/isDefaultRefresh = true;
	
	/** 商品列表 **/
	public ArrayList<ProductEntity> list = new ArrayList<ProductEntity>();
	
	/** 判断商品是否需要刷新 **/
	public boolean isRefresh = false;

	@Override
	public void initView() {
		// Reads the view set in onCreateView, so it can only run after that; subclasses call it
		// from onViewCreated.
		requestFail = view.findViewById(R.id.request_failure_data);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		// The adapter is built on list; later changes to list are made visible by
		// notifyDataSetChanged.
		adapter = new GoodsAdapter(context,list);
		listView.setAdapter(adapter);
		// This fragment receives both pull directions; the mode set in showLoadView and
		// setListViewMode decides which are enabled.
		listView.setOnRefreshListener(this);
		// load_again sits in the failure view; the base onClick is empty, so each subclass decides
		// what the retry requests.
		view.findViewById(R.id.load_again).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_good_list, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onFailure(int requestCode, int errorCode, String message) {
		failure(requestCode, message);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// page is raised before the subclass builds its request, so the subclass sends the new
		// value. Example: totalPage 3, page 1 becomes 2, no hint; the next pull makes it 3, the
		// hint shows and the subclass still sends "3".
		page += 1;
		if (page >= totalPage) {
			toast(context.getString(R.string.no_data_more_hint));
		}
	}

	@Override
	public void onSuccess(final int requestCode, final String message) {
		final JSONObject json = JSON.parseObject(message);
		final String code = json.getString("errcode"), msg = json.getString("errmsg");
		// Only errcode "0" counts as success; any other value, including a missing one, goes to
		// failure with errmsg as the toast text.
		if ("0".equals(code)) {
			success(requestCode, json);
		} else {
			failure(requestCode, msg);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Subclasses return this from isInitialize, and the pager refreshes a selected tab only
		// once it is true.
		isInitialized = true;
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	/**
	 * 请求数据
	 * 
	 * @param isLoading
	 *            true:展示加载动画，false:不展示加载动画
	 * 
	 */
	public void RequestData(final String onSale, final String soldOut, final boolean isLoading, final int requestCode,final String pageString) {
		// Callers pass a REQUEST_* code as requestCode, which is stored in config.requestCode.
		// pageString is the zero-based page.
		final ShopApi api = ShopApi.getInstance();
		
		final HttpParams params = new HttpParams();
		// on_sale, page and count are always sent; count is fixed at DEFAULT_COUNT for every page.
		params.put("on_sale", onSale);
		// An empty soldOut leaves sold_out out of the query.
		if(!TextUtils.isEmpty(soldOut)){
			params.put("sold_out", soldOut);
		}
		params.put("page", pageString);
		params.put("count", DEFAULT_COUNT);
		
		final RequestConfig config = new RequestConfig();
		config.params = params;
		config.requestCode = requestCode;
		config.url = ShopApi.appendAccessToken("https://shop-api.example/v1/product/query");
		// The reply returns to this fragment's onSuccess or onFailure with config.requestCode,
		// which selects the branch in success and failure.
		config.callback = this;
		config.method = "GET";
		// isLoading and the please-wait text are passed to sendRequest, which decides whether the
		// dialog shows.
		api.sendRequest(context, config,isLoading, context.getResources().getString(R.string.please_wai));
	}

	/** 请求数据失败 **/
	private void failure(final int requestCode, String message) {
		switch (requestCode) {
		case REQUEST_INIT:
			// With no entries the failure view and its retry button are shown; if entries exist
			// the list is hidden instead.
			if (0 == list.size()) {
				requestFail.setVisibility(View.VISIBLE);
			} else{
				listView.setVisibility(View.GONE);
			}
			// Toggled, as on a successful first load, so every first-load reply flips isRefresh.
			isRefresh = !isRefresh;
			break;
		case REQUEST_REFRESH:
			// Cleared so a later successful refresh shows its success toast.
			isDefaultRefresh = false;
			reFreshCompleted();
			break;
		case REQUEST_MORE:
			// Undoes the increment from onPullUpToRefresh, e.g. a failed page 2 goes back to 1 and
			// the next pull asks for 2 again.
			page -= 1;
			reFreshCompleted();
			break;
		}
		// Shown for every request code, with errmsg or the message passed to onFailure.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** 解析接口返回的json格式数据 **/
	private ArrayList<ProductEntity> parsingRequestData(final JSONObject json) {
		ArrayList<ProductEntity> list = null;
		
		final JSONObject pageInfo = json.getJSONObject("page");
		// totalPage is updated from every reply, even one with no data.
		totalPage = pageInfo.getInteger("total_page");
		final JSONArray array = json.getJSONArray("data");
		// A missing or empty data array gives null, not an empty list; both show methods treat
		// null and empty alike.
		if (array == null || array.size() == 0) {
			return list;
		}
		list = new ArrayList<ProductEntity>();
		for (int i = 0; i < array.size(); i++) {
			list.add(ProductEntity.fromJson(array.getJSONObject(i)));
		}
		return list;
	}

	/** 重置控件的刷新状态 **/
	private void reFreshCompleted() {
		listView.onRefreshComplete();
	}

	/**
	 * 设置PulltoRefresh模式： {PULL_FROM_START 仅下拉刷新； BOTH 上拉下拉模式}
	 */
	private void setListViewMode() {
		// page is zero-based and totalPage a count, so page+1 == totalPage means the last page is
		// shown; e.g. totalPage 1 with page 0 leaves pull-down only, and totalPage 0 keeps both
		// directions.
		if(page+1==totalPage){
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}else {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	/** 滚动时展示获取的数据 **/
	private void showLoadMoreView(final ArrayList<ProductEntity> list) {
		// An empty page appends nothing and leaves the list and pull mode unchanged.
		if (list == null || list.size() == 0) {
			return;
		}
		this.list.addAll(list);
		adapter.notifyDataSetChanged();
	}

	/** 刚初始化界面或下拉刷新时，展示获取的数据 **/
	private void showLoadView(final ArrayList<ProductEntity> list) {
		// Cleared first so a first load or pull-down replaces the list instead of appending to it.
		this.list.clear();
		listView.setVisibility(View.VISIBLE);
		if (list == null || list.size() == 0) {
			// An empty reply becomes a single placeholder entry with itemType 0, and pull-up is
			// turned off since there is nothing to page.
			final ProductEntity product = new ProductEntity();
			product.itemType = 0;
			this.list.add(product);
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			this.list.addAll(list);
			setListViewMode();
		}
		adapter.notifyDataSetChanged();
		requestFail.setVisibility(View.GONE);
		// The toast appears only while isDefaultRefresh is false; refresh sets it true before its
		// silent reloads.
		if(!isDefaultRefresh){
			toast(context.getString(R.string.refresh_success_hint));
		}
	}

	/** 请求数据成功 **/
	private void success(final int requestCode, final JSONObject json) {
		switch (requestCode) {
		case REQUEST_INIT:
			// A first load or pull-down restarts paging at page 0 before totalPage is read from
			// the reply.
			page = 0;
			showLoadView(parsingRequestData(json));
			isRefresh = !isRefresh;
			break;
		case REQUEST_REFRESH:
			page = 0;
			showLoadView(parsingRequestData(json));
			reFreshCompleted();
			// Set after showLoadView, so the toast decision above used the value from before this
			// reply.
			isDefaultRefresh = false;
			break;
		case REQUEST_MORE:
			showLoadMoreView(parsingRequestData(json));
			reFreshCompleted();
			break;
		}
	}

	@Override
	public void updateView() {
		// Removes the adapter's selected item. If the list is then empty, the itemType 0
		// placeholder is added and isRefresh is set, so the next refresh reloads this tab instead
		// of keeping the placeholder.
		adapter.goodsList.remove(adapter.selectedGoods);
		adapter.notifyDataSetChanged();
		if(list.size()==0){
			final ProductEntity product = new ProductEntity();
			product.itemType = 0;
			list.add(product);
			adapter.notifyDataSetChanged();
			isRefresh = true;
		}
	}
}
