/*
 * Renders a list of return addresses; each row shows a name, phone, address, a checked or
 * unchecked mark, and a delete icon. The adapter keeps a reference to the caller's list, so
 * removals here change that same list. Rows reuse their views through a ViewHolder kept in the
 * view tag. Tapping delete asks for confirmation in a dialog. Choosing the right button posts the
 * entry's id to the server, and only a zero errcode removes the entry from the list and refreshes
 * the view.
 */
package com.torritro.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.callback.MenuResultListener;
import com.torritro.shop.entity.FilterOption;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.view.widget.FunctionDialog;

import java.util.ArrayList;

/**
 * 地址Adapter
 */

public final class ReturnAddressAdapter extends BaseAdapter {
    /**
     * Shared with the caller, not copied; getCount treats null as an empty list and reports 0.
     */
    ArrayList<FilterOption> returnAddresses;
    private Context context;

    public ReturnAddressAdapter(Context c, ArrayList<FilterOption> returnAddresses) {
        this.returnAddresses = returnAddresses;
        this.context = c;
    }

    @Override
    public final int getCount() {
        return returnAddresses != null ? returnAddresses.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return returnAddresses.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Uses the position as the id, so ids shift after a deletion.
        return position;
    }

    /**
     * ViewHolder
     */
    final class ViewHolder {
        TextView nameView;
        TextView mobileView;
        TextView addressView;
        TextView checkIcon;
        ImageView deleteIcon;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only for a fresh row; recycled rows carry their
        // holder in the tag, which avoids repeated findViewById calls.
        if (view == null) {
            // 获得ViewHolder对象
            holder = new ViewHolder();
            // 导入布局并赋值给convertview
            view = LayoutInflater.from(context).inflate(R.layout.activity_select_return_address_item, parent, false);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.mobileView = (TextView) view.findViewById(R.id.mobile);
            holder.addressView = (TextView) view.findViewById(R.id.address);
            holder.checkIcon = (TextView) view.findViewById(R.id.address_check_icon);
            holder.deleteIcon = (ImageView) view.findViewById(R.id.delete_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final FilterOption option = returnAddresses.get(position);

        // FilterOption fields hold the address data: label is the name, value the phone, and group
        // the address.
        holder.nameView.setText(option.label);
        holder.mobileView.setText(option.value);
        holder.addressView.setText(option.group);
        // Starts with the unchecked image and always sets the background, so a recycled row never
        // keeps the previous row's mark.
        int imgId = R.mipmap.return_uncheckeds;
        if (option.selected) {
            imgId = R.mipmap.return_checked;
        }
        holder.checkIcon.setBackgroundResource(imgId);

        // A new listener is set on every bind and captures this row's option, so a recycled icon
        // deletes the right entry.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FunctionDialog.show(context, "", context.getResources().getString(R.string.delete_address_content), context.getResources().getString(R.string.exit_cancel), context.getResources().getString(R.string.exit_ok), new MenuResultListener() {
                    @Override
                    public void onMenuResult(int id, Object data) {
                        // Only the right button id triggers the delete; any other result leaves
                        // the list unchanged.
                        if (id == R.id.right_bt) {
                            ShopApi shopApi = ShopApi.getInstance();
                            RequestCallback callback = new RequestCallback() {
                                @Override
                                public void onSuccess(int index, String jsonStr) {

                                    JSONObject reply = JSON.parseObject(jsonStr);
                                    if ("0".equals(reply.getString("errcode"))) {
                                        // Removes by object rather than by index, so the entry is
                                        // still found if positions shifted while the request was
                                        // in flight.
                                        returnAddresses.remove(option);
                                        ReturnAddressAdapter.this.notifyDataSetChanged();

                                    }
                                }

                                @Override
                                public void onFailure(int index, int statusCode, String rawJsonData) {


                                }
                            };
                            HttpParams params = new HttpParams();
                            params.put("id", option.key, new boolean[0]);
                            RequestConfig config = new RequestConfig();
                            config.params = params;
                            // The request code is the hashCode of the endpoint string, and the URL
                            // gets the access token appended.
                            config.requestCode = "http://api.store.example/v1/shop/delete-address".hashCode();
                            config.url = ShopApi.appendAccessToken("http://api.store.example/v1/shop/delete-address");
                            config.callback = callback;
                            config.method = "POST";
                            shopApi.sendRequest(context, config, true, context.getResources().getString(R.string.please_wai));
                        }
                    }
                });


            }
        });

        return view;
    }


}
