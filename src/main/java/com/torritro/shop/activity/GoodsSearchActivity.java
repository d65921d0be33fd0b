/*
 * Searches products by name and shows them in a pull-to-refresh list, 20 per page. A tap on the
 * search text resets page to 0 and loads the first page with a progress dialog, while pulling up
 * from the end increments page and appends the next page. The two request codes tell onSuccess and
 * onFailure which case a reply belongs to, and page is rolled back when a next-page request fails
 * or is refused. Three views share the screen: the list, a no-data layout and a request-failure
 * layout, switched according to the load results.
 */
package com.torritro.shop.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.adapter.GoodsAdapter;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.ProductEntity;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;

import java.util.ArrayList;

public class GoodsSearchActivity extends ShopActivity
        implements OnClickListener, OnRefreshListener2<ListView>, RequestCallback {

    //搜索初始化,获取第一页数据
    private static final  int SEARCH_DATA_INIT = 1;
    // 搜索更多
    private static final  int SEARCH_DATA_MORE = 2;

    private PullToRefreshListView listView;

    private GoodsAdapter adapter;

    //搜索中的关键字
    private String key;

    // 输入框
    private EditText et_input;

    /**
     * Backing list shared with GoodsAdapter; it is changed in place, so the adapter sees updates
     * after notifyDataSetChanged.
     */
    private ArrayList<ProductEntity> list = new ArrayList<ProductEntity>();

    //总页数
    public int totalPage;
    //当前页数
    public int page;


    //没有数据布局
    public View noData;
    //请求失败布局
    public View requestFail;

    /** 搜索默认每一页条目数量 */
    private static final int DEFAULT_COUNT = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_search);
        initView();
    }
    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.back_icon).setOnClickListener(this);
        findViewById(R.id.search_text).setOnClickListener(this);
        findViewById(R.id.search_bk).setOnClickListener(this);
        findViewById(R.id.request_failure_data).setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.no_data_text);
        textView.setText(R.string.no_goods_data_hint);
        ImageView imageview = (ImageView) findViewById(R.id.no_data_icon);
        imageview.setBackgroundResource(R.mipmap.noresult);
        et_input = (EditText) findView(R.id.goods_search_input);

        noData = findViewById(R.id.no_data);
        noData.setVisibility(View.GONE);
        requestFail = findViewById(R.id.request_failure_data);
        listView = (PullToRefreshListView) findViewById(R.id.listView);

        adapter = new GoodsAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
    }

    /** 检查关键词 */
    private boolean checkKey(){
        // Stores the typed text in key, which next-page requests and the retry reuse.
        key = et_input.getText().toString();
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(this, "请输入搜索内容！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** 获取搜索数据 */
    private void getSearchData(String key, int callbackCode, boolean showProgressDialog) {
        ShopApi shopApi = ShopApi.getInstance();

        String url = "http://api.example/v1/product/query";
        // page is read at call time, so callers set or adjust it before calling.
        String pageText = String.valueOf(page);
        HttpParams params = new HttpParams();
        params.put("name", key);
        params.put("page", pageText);
        params.put("count", DEFAULT_COUNT);

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.params = params;
        requestConfig.requestCode = callbackCode;
        requestConfig.url = ShopApi.appendAccessToken(url);
        requestConfig.callback = this;
        requestConfig.method = "GET";

        shopApi.sendRequest(this, requestConfig, showProgressDialog, getResources().getString(R.string.please_wai));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
               onBackClick();
                break;
            case R.id.search_text://搜索
                if (checkKey()) {
                    // A new search always starts over from page 0.
                    page = 0;
                    getSearchData(key, SEARCH_DATA_INIT, true);
                    hideSoftInput();//隐藏软键盘
                }
                break;
            case R.id.search_bk://输入框背景
                et_input.requestFocus();
                showSoftInput(et_input);//弹出出键盘
                break;
            case R.id.request_failure_data:
                // The retry repeats the first-page request with the last key and whatever page is
                // current.
                getSearchData(key,SEARCH_DATA_INIT,true);
                break;
        }
    }

    private void onBackClick() {
        // From Lollipop on, the back-press path is used; older versions simply finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            onBackPressed();
        } else {
            finish();
        }
    }
    @Override
    public void onSuccess(int callbackCode, String response) {
        JSONObject object = JSON.parseObject(response);
        String errcode = object.getString("errcode");
        // errcode is read as a string, so a numeric 0 and a string "0" both count as success.
        if ("0".equals(errcode)) {
            switch (callbackCode) {
                case SEARCH_DATA_INIT: //搜索初始化,获取第一页数据
                    showLoadView(parsingRequestData(object));
                    break;
                case SEARCH_DATA_MORE: // 搜索更多,加载下一页数据
                    showLoadMoreView(parsingRequestData(object));
                    break;
            }
        } else {
            Toast.makeText(this, object.getString("errmsg"), Toast.LENGTH_SHORT).show();
            // A refused next page ends the spinner and is asked for again on the next pull.
            if (callbackCode == SEARCH_DATA_MORE) {
                page--;
                reFreshCompleted();
            }
        }

    }

    @Override
    public void onFailure(int callbackCode, int statusCode, String result) {
        switch (callbackCode) {
            case SEARCH_DATA_INIT: //搜索初始化,获取第一页数据
               // If no results have been shown yet the failure layout appears; otherwise the list
               // and no-data layouts are hidden.
               if ( page ==0 || list.size() ==0) {
                   requestFail.setVisibility(View.VISIBLE);
               } else {
                   listView.setVisibility(View.GONE);
                   noData.setVisibility(View.GONE);
               }
                break;
            case SEARCH_DATA_MORE: // 搜索更多,加载下一页数据
                page--;
                reFreshCompleted();
                break;
        }
    }

    /**
     * 搜索数据
     *
     * @param object
     * @return 商品列表
     */
    private ArrayList<ProductEntity> parsingRequestData (JSONObject object){
        ArrayList<ProductEntity> list = new ArrayList<ProductEntity>(); // 商品列表

        // totalPage is updated before the data array is checked, so even an empty page refreshes
        // it.
        JSONObject pageObject = object.getJSONObject("page");
        totalPage = pageObject.getInteger("total_page");//解析来自服务端的总页数
        JSONArray jsonArray = object.getJSONArray("data");
        if (jsonArray == null || jsonArray.size() == 0){
            return list;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            list.add(ProductEntity.fromJson(jsonArray.getJSONObject(i)));
        }
       return list;
    }


    // 加载搜索商品列表数据
    private void showLoadView(ArrayList<ProductEntity> itemList) {
        // An empty first page leaves list untouched and shows only the no-data layout.
        if (itemList == null || itemList.size() == 0) { //判断商品集合是否为空
            noData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            requestFail.setVisibility(View.GONE);
        } else {
            // The first page replaces earlier results instead of being appended to them.
            list.clear();
            list.addAll(itemList);
            listView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            requestFail.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            setListViewMode();
        }
    }

    // 加载更多
    private void showLoadMoreView(ArrayList<ProductEntity> itemList) {
        if (itemList == null || itemList.size() == 0) {
            // parsingRequestData never returns null, so an empty page ends loading: the spinner
            // stops, a hint is shown and pull-up is turned off.
            if (itemList != null && itemList.size() == 0) {
                reFreshCompleted();
                toast(context.getString(R.string.no_data_more_hint));
                listView.setMode(Mode.DISABLED);
            }
        } else {
            list.addAll(itemList);
            adapter.notifyDataSetChanged();
            reFreshCompleted();
        }

    }

    /**
     * Pull-down is left empty; setListViewMode only ever enables pulling from the end.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /** 刷新完成 */
    private void reFreshCompleted() {
        listView.onRefreshComplete();
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // page is raised before the request; onSuccess and onFailure lower it again if the page is
        // refused or fails.
        page++;
        getSearchData(key, SEARCH_DATA_MORE, false);
    }

    /**
     * 设置刷新模式
     */
    private void setListViewMode() {
        // Example: totalPage 3 with page 0 gives 1, not 3, so pull-up stays on, while totalPage 1
        // disables it at once. This is called only after a first page loads; later pages stop
        // through the empty-page path in showLoadMoreView.
        if (page + 1 == totalPage) {
            listView.setMode(Mode.DISABLED);
        } else {
            listView.setMode(Mode.PULL_FROM_END);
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
