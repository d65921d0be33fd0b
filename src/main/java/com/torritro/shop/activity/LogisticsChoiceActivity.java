/*
 * Lets the user pick a logistics company for an order and returns it to the calling screen.
 * onCreate loads recently used company codes from preferences and then fetches the company list.
 * The reply is sorted so recently used companies come first, kept whole in list, and copied into
 * allList, which is what the adapter shows. Typing in the search box refills allList with the
 * matching entries of list. Tapping an entry sends it back with result code 1, closes the screen
 * and moves its code to the front of the stored history.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.R;
import com.torritro.shop.adapter.LogisticsAdapter;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.KeyValueEntity;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class LogisticsChoiceActivity extends ShopActivity{
    /**
     * Set once a non-empty search has filtered the list and never reset here; it lets an emptied
     * box bring the full list back.
     */
    private boolean isShowSearch=false;
    private LogisticsAdapter adapter;
    /**
     * Full company list from the server in display order; every search filters from it.
     */
    private ArrayList<KeyValueEntity> list;
    /**
     * What the adapter shows: either a copy of list or the current search matches.
     */
    private ArrayList<KeyValueEntity> allList;
    private ListView listView;

    /**
     * Company codes from history, newest first; sortExpressList reads it to lift those companies
     * to the top.
     */
    List<String> expressList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_logistics_choice);

        initView();

        // The history is loaded before the request goes out, so it is in place when the reply is
        // sorted.
        getLastUsedExpressLit();

        getLogisticsList();
    }

    private void getLogisticsList() {
        ShopApi api = ShopApi.getInstance();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(int requestCode, String response) {
                JSONObject result = JSON.parseObject(response);
                // errcode is compared as a string, so a JSON 0 and "0" both count as success.
                if("0".equals(result.getString("errcode")))
                {
                    JSONArray companies = result.getJSONArray("data");
                    if(companies.size()==0)
                        return;
                    for(int i=0;i<companies.size();i++)
                    {
                        KeyValueEntity kv = new KeyValueEntity();
                        JSONObject company = companies.getJSONObject(i);
                        // The server's key goes into name and its text into code; code is what
                        // search, history and sorting compare.
                        kv.name = company.getString("key");
                        kv.code = company.getString("text");
                        kv.extra = company.getString("apicode");
                        list.add(kv);
                    }

                    // Sorting comes before the copy into allList, so the first display already has
                    // recent companies on top.
                    sortExpressList(list);

                    allList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int requestCode, int errorNo, String strMsg) {

            }
        };

        RequestConfig config = new RequestConfig();
        config.requestCode = 0;
        config.url = ShopApi.appendAccessToken("https://api.example/v1/order/logistics");
        config.callback = callback;
        config.method = "GET";
        api.sendRequest(this, config, true, getResources().getString(R.string.please_wai));
    }

    @Override
    protected void initView() {
        super.initView();
        final EditText logistics_company_input = (EditText) findView(R.id.logistics_company_input);
        this.listView=(ListView)findView(R.id.listView);

        list=new ArrayList<>();
        allList=new ArrayList<>();
        // The adapter is bound to allList, so each change to what is shown clears and refills
        // allList, then calls notifyDataSetChanged.
        adapter=new LogisticsAdapter(this,allList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                KeyValueEntity logistics= (KeyValueEntity) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(LogisticsChoiceActivity.this ,OrderDeliveryActivity.class);
                intent.putExtra("logistics", logistics);
                // The caller receives result code 1 with the entity under "logistics"; the history
                // write after finish() still runs because finish only schedules the close.
                LogisticsChoiceActivity.this.setResult(1, intent);
                LogisticsChoiceActivity.this.finish();
                saveExpressToSharePreference(logistics.code);

            }
        });

        logistics_company_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_SEARCH://EditorInfo.IME_ACTION_SEARCH: 指定回车键文本为搜索
                        onSearchTextClick(logistics_company_input);
                        break;
                    default:
                        break;
                }

                // Returning false leaves the editor's own handling of the search action in place.
                return false;
            }
        });

        findViewById(R.id.search_bk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 获取焦点
                logistics_company_input.requestFocus();
                showSoftInput(logistics_company_input);
            }
        });

        // 搜索内容监听
        logistics_company_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 如果处于输入模式，并且输入内容长度为0，自动跳转到默认界面
                if (isShowSearch && logistics_company_input.getText().toString().length() == 0) {
                    allList.clear();
                    allList.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    onSearchTextClick(logistics_company_input);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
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
    protected void onStart() {
        super.onStart();
    }



    /**
     * Keeps, in server order, the entries whose code contains the input, matching case exactly, so
     * "ex" matches "Apex" but not "Express"; empty input leaves the shown list as it is.
     */
    private void onSearchTextClick(EditText et){
        String input= et.getText().toString();
        if(!TextUtils.isEmpty(input))
        {
            ArrayList<KeyValueEntity> newList=new ArrayList<>();
            for(int i=0;i<list.size();i++){
                if(list.get(i).code.contains(input)){
                    newList.add(list.get(i));
                }
            }
            allList.clear();
            allList.addAll(newList);
            adapter.notifyDataSetChanged();
            isShowSearch=true;
        }
    }

    /**
     * Splits the stored comma-separated codes into expressList, skipping empty pieces.
     */
    void getLastUsedExpressLit() {
        String expressHis = AppConfig.getInstance().prefs.getString("sp_key_express_list");

        String [] expressList = expressHis.split(",");
        for (String express : expressList) {
            if (!TextUtils.isEmpty(express)) {
                this.expressList.add(express);
            }
        }
    }

    /**
     * Stores the chosen code first, then the older history without it: history [A,B,C] and choice
     * B store "B,A,C".
     */
    void saveExpressToSharePreference(String company) {
        StringBuilder sbExpressHis = new StringBuilder();
        sbExpressHis.append(company);
        for (String express : expressList) {
            if (!express.equals(company)) {
                sbExpressHis.append(",");
                sbExpressHis.append(express);
            }
        }
        String expressHis = sbExpressHis.toString();

        AppConfig.getInstance().prefs.putString("sp_key_express_list", expressHis);
    }

    /**
     * Walks the history in order and moves each company it finds to the next place at the top,
     * marking it with remark "1"; history entries the list no longer has are skipped. For example,
     * history [B,X,A] and list [A,C,B] give [B,A,C].
     */
    void sortExpressList(ArrayList<KeyValueEntity> list) {
        // placed counts the companies already lifted, so each new match goes right below them and
        // history order becomes top order.
        int placed = 0;
        for (int i=0; i < expressList.size(); i++) {
            String expressCode = expressList.get(i);
            for (int j=0; j<list.size(); j++) {
                KeyValueEntity kv = list.get(j);
                if (expressCode.equals(kv.code)) {
                    kv.remark = "1";
                    list.remove(j);
                    list.add(placed++, kv);
                    // break stops at the first match, so a code that appears twice in the list
                    // lifts only one entry.
                    break;
                }
            }
        }
    }
}
