/*
 * Signs a shop user in with an account typed as name@wechat plus a password, and remembers the
 * accounts that logged in successfully. onCreate loads the comma-separated history from
 * preferences. It then builds the views, so the account box is prefilled with the newest entry and
 * offers the rest in a drop-down. The login button checks both fields and posts a request tagged
 * with the hash of the login URL, which onSuccess and onFailure match again. On success the token
 * is stored, the account moves to the front of the history and MainActivity is opened in place of
 * this screen.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.adapter.ViewHolder;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.entity.UserInfo;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.AppConfig;
import com.torritro.shop.view.widget.ImageViewWrapper;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends ShopActivity implements View.OnClickListener, RequestCallback {
    AutoCompleteTextView etAccount;
    EditText etPwd;
    /**
     * Tracks whether the password is shown as plain text; onClick flips it together with the
     * toggle icon's selected state.
     */
    boolean isSelect = false;
    ImageView deleteImg;
    ImageView ivClear;

    ImageViewWrapper ivAvatar;
    /**
     * History accounts, newest first; the drop-down adapter keeps this same list object, so
     * deleting from the drop-down shrinks it too.
     */
    List<String> listAccount = new ArrayList<>();

    /**
     * Splits the stored history on commas and skips empty pieces, so a stored "a,,b" yields [a,
     * b]; it must run before initView, which builds the adapter and the prefill from this list.
     */
    private void initAccountHistory() {
        String accHis = AppConfig.getInstance().prefs.getString("sp_key_account_history");

        String [] accounts = accHis.split(",");
        for (String acc : accounts) {
            if (!TextUtils.isEmpty(acc)) {
                listAccount.add(acc);
            }
        }
    }

    private void loadAvatar() {
        // Builds a res-scheme URI from a fixed path and hands it to the avatar view.
        Uri uri = new Uri.Builder().scheme("res").path("2130903105").build();
        ivAvatar.setImageURI(uri);
    }

    private void onLoginClick() {
        String account = etAccount.getText().toString();

        if (TextUtils.isEmpty(account)) {
            toast(getString(R.string.login_account_input_please));
            etAccount.requestFocus();
            return;
        }
        // Splits at the last '@', so "shop@a@wx" gives user name "shop@a" and WeChat account "wx";
        // a leading '@' (index 0) or no '@' (index -1) falls to the format error below.
        int index = account.lastIndexOf("@");
        if (index > 0) {
            String userName = account.substring(0, index);
            String wechatAcc = account.substring(index + 1);
            // Only the WeChat part can be empty here, as with "shop@", because index > 0 already
            // guarantees a non-empty user name.
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(wechatAcc)) {
                toast("账号格式不正确. 应该是xx@微信号");
                etAccount.requestFocus();
                return;
            }
        } else {
            toast("账号格式不正确. 应该是xx@微信号");
            etAccount.requestFocus();
            return;
        }

        String password = etPwd.getText().toString();
        if (TextUtils.isEmpty(password)) {
            toast(getString(R.string.login_pwd_hint));
            etPwd.requestFocus();
            return;
        }

        ShopApi shopApi = ShopApi.getInstance();
        HttpParams params = new HttpParams();
        // index still holds the split point checked above, so these substrings are the two
        // validated parts.
        params.put("user_name", account.substring(0, index));
        params.put("password", password);
        params.put("wx_account", account.substring(index + 1));


        RequestConfig config = new RequestConfig();
        config.params = params;
        // The request code is the hash of the URL string; onSuccess and onFailure recompute the
        // same hash to recognise this reply, so the strings must stay identical.
        config.requestCode = "https://api.example/v1/logins".hashCode();
        config.url = "https://api.example/v1/logins";
        config.callback = this;
        config.method = "POST";
        shopApi.sendRequest(this, config, true, getResources().getString(R.string.please_wai));
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Routes the login button, the password clear icon and the visibility toggle to onClick;
        // the account clear icon is wired in initView.
        setOnClickListener(this, R.id.btnLogin, R.id.delete_icon, R.id.psw_control);
    }

    @Override
    protected void initView() {
        super.initView();

        ivAvatar = (ImageViewWrapper) findView(R.id.ivAvatar);

        etPwd = (EditText)findView(R.id.etPwd);
        deleteImg = (ImageView)findView(R.id.delete_icon);

        ivClear = (ImageView) findView(R.id.ivClear);
        ivClear.setOnClickListener(this);

        // Shows the password clear icon only while the field has text.
        etPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() == 0) {
                    deleteImg.setVisibility(View.INVISIBLE);
                } else {
                    deleteImg.setVisibility(View.VISIBLE);
                }

            }
        });

        etAccount = (AutoCompleteTextView)findView(R.id.etAccount);
        // Shows the account clear icon only while the field has text, including after a prefill or
        // a drop-down pick.
        etAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    ivClear.setVisibility(View.INVISIBLE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }
        });
        // The adapter copies listAccount for its first shown list, so the history must already be
        // loaded by this point.
        etAccount.setAdapter(new AutoCompleteAdapter(listAccount));
        // Opens the suggestions as soon as the field gains focus, even with nothing typed, as long
        // as there is any history.
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                AutoCompleteTextView accountView = (AutoCompleteTextView) view;
                if (hasFocus && listAccount.size() > 0) {
                    accountView.showDropDown();
                }
            }
        });
        // Prefills the newest account; the watcher above then makes the clear icon visible.
        if (listAccount.size() > 0) {
            etAccount.setText(listAccount.get(0));
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.ivClear:
                etAccount.setText("");
                ivClear.setVisibility(View.INVISIBLE);
                break;
            case R.id.delete_icon:
                etPwd.setText("");
                deleteImg.setVisibility(View.INVISIBLE);
                break;
            case R.id.psw_control:
                ImageView control = (ImageView) v;
                // Switches the input type between visible text and masked password, keeping the
                // flag and the icon in step.
                if(!isSelect){
                    isSelect = true;
                    control.setSelected(true);
                    etPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    isSelect = false;
                    control.setSelected(false);
                    etPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.btnLogin:
                onLoginClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // History has to load before initView, because initView hands listAccount to the adapter
        // and prefills from it.
        initAccountHistory();

        initView();

        initListener();

        loadAvatar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFailure(int requestCode, int errorNo, String strMsg) {
        // An errorNo of 0 on the login request gets a network-check message; any other failure
        // shows the message passed in.
        if (requestCode == "https://api.example/v1/logins".hashCode() && 0 == errorNo) {
            toast("登录失败！请检查网络");
        } else
            toast("网络请求失败！" + strMsg);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSuccess(int requestCode, String response) {
        // Only replies carrying the login request code are handled; errcode 0 means success, and
        // any other value shows the server's errmsg.
        if ("https://api.example/v1/logins".hashCode() == requestCode) {
            JSONObject result = JSON.parseObject(response);
            if (0 == result.getIntValue("errcode")) {
                JSONObject jsonData = result.getJSONObject("data");
                JSONObject jsonStaff = jsonData.getJSONObject("staff");
                UserInfo info = UserInfo.fromJson(jsonStaff);
                WkdApplication.getInstance().updatePush(info);
                // 保存Token
                JSONObject jsonToken = jsonData.getJSONObject("tokens");
                String token = jsonToken.getString("token");
                // The token is kept both on the application object, in its shopId field, and in
                // AppConfig's stored settings.
                WkdApplication.getInstance().shopId = token;
                AppConfig.getInstance().saveToken(token);
                // 保存好账号
                saveAccountHistory();
                //跳转
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // finish() removes the login screen so Back from MainActivity does not return to
                // it.
                finish();
            } else {
                toast(result.getString("errmsg"));
            }
        }
    }

    /**
     * Rewrites the stored history without the given account, keeping the rest in order: [a,b,c]
     * without b builds ",a,c", and the leading comma is cut to store "a,c"; if nothing is left,
     * the empty string is stored.
     */
    void removeAccountFromHistory(String account) {
        StringBuffer sbAccHis = new StringBuffer();
        for (String acc : listAccount) {
            if (!acc.equals(account)) {
                sbAccHis.append(",");
                sbAccHis.append(acc);
            }
        }
        String accHis = "";
        if (sbAccHis.length() > 0)
            accHis = sbAccHis.substring(1);
        AppConfig.getInstance().prefs.putString("sp_key_account_history", accHis);
    }

    /**
     * Stores the account that just logged in first, followed by every other history entry in its
     * old order: with history [a,b,c], login b stores "b,a,c" and a new login d stores "d,a,b,c".
     * The list held in memory is not changed.
     */
    void saveAccountHistory() {
        String account = etAccount.getText().toString();
        StringBuffer sbAccHis = new StringBuffer();
        sbAccHis.append(account);
        for (String acc : listAccount) {
            if (!acc.equals(account)) {
                sbAccHis.append(",");
                sbAccHis.append(acc);
            }
        }
        String accHis = sbAccHis.toString();
        AppConfig.getInstance().prefs.putString("sp_key_account_history", accHis);
    }

    /**
     * Drop-down adapter over the history: listItems is the shared source, and listItemsFiltered is
     * what is shown, replaced after each filter pass.
     */
    class AutoCompleteAdapter extends BaseAdapter implements Filterable {
        /**
         * Guards listItems between deletes on the UI thread and filtering, which Filter runs on a
         * worker thread, so each filter pass copies a consistent snapshot.
         */
        private final Object mLock = new Object();

        List<String> listItems;
        List<String> listItemsFiltered;
        ArrayFilter arrayFilter;

        public AutoCompleteAdapter(List<String> items) {
            listItems = items;
            listItemsFiltered = new ArrayList<>(listItems);

        }

        @Override
        public int getCount() {
            return listItemsFiltered.size();
        }

        @Override
        public Filter getFilter() {
            if (null == arrayFilter) {
                arrayFilter = new ArrayFilter();
            }
            return arrayFilter;
        }

        @Override
        public Object getItem(int position) {
            return listItemsFiltered.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_login_item, viewGroup,
                        false);
            }
            TextView tvValue = ViewHolder.findView(convertView, R.id.tvValue);
            tvValue.setText(listItemsFiltered.get(position));
            ImageView ivDelete = ViewHolder.findView(convertView, R.id.ivDelete);
            // The listener captures the bound position and reads the account from the shown list,
            // then removes it from the source list, the shown list and the stored history.
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String account = (String) getItem(position);
                    if (!TextUtils.isEmpty(account)) {
                        synchronized (mLock) {
                            listItems.remove(account);
                        }
                        // The shown list is not locked because only UI-thread code, this click and
                        // publishResults, replaces or edits it.
                        listItemsFiltered.remove(account);
                        notifyDataSetChanged();
                        removeAccountFromHistory(account);
                    }
                }
            });

            return convertView;
        }

        /**
         * Matches any entry that contains the typed text anywhere, ignoring case, not only at the
         * start; empty input returns a copy of the whole history.
         */
        class ArrayFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                if (TextUtils.isEmpty(prefix)) {
                    synchronized (mLock) {
                        ArrayList<String> list = new ArrayList<>(listItems);
                        results.values = list;
                        results.count = list.size();
                    }
                } else {
                    // With both sides lower-cased, typing "Ab" matches "xabc" as well as "ABC".
                    String prefixString = prefix.toString().toLowerCase();

                    final ArrayList<String> values;
                    synchronized (mLock) {
                        values = new ArrayList<>(listItems);
                    }
                    final int count = values.size();
                    final ArrayList<String> newValues = new ArrayList<String>(count);
                    for (int i = 0; i < count; i++) {
                        final String value = values.get(i);
                        final String valueText = value.toLowerCase();
                        if (valueText.contains(prefixString)) {
                            newValues.add(value);
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //noinspection unchecked
                listItemsFiltered = (List<String>) results.values;
                // A non-empty result refreshes the rows; an empty one reports the data as
                // invalidated instead.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
