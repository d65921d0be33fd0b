/*
 * Handles callbacks from the push service; only the pass-through text message does any work. It
 * parses the message's custom content as JSON and reads "type" and "value". If notifications are
 * enabled and the type is 1 to 9, it builds a vibrating notification, with a custom sound when
 * auto-play is on, that opens one of two order detail screens for that value. It then posts the
 * notification under the numeric value and sends a local broadcast. The other callbacks only
 * null-check or are empty, and any exception in text handling is swallowed, so a bad payload gives
 * neither a notification nor a broadcast.
 */
package com.torritro.shop.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.torritro.shop.R;
import com.torritro.shop.activity.OrderDetailNoGoodsActivity;
import com.torritro.shop.activity.OrderDetailOthersActivity;
import com.torritro.shop.util.AppConfig;

/**
 * 消息接收
 * Message Receiver. 需要在AndroidManifest.xml中注册
 */
@SuppressWarnings("unused")
public class MessageReceiver extends XGPushBaseReceiver {
    /**
     * Of these constants, only typeCode4 and typeCode7 are compared below; the 1 to 9 range check
     * uses literals.
     */
    final int typeCode1 = 1;
    final int typeCode2 = 2;
    final int typeCode3 = 3;
    final int typeCode4 = 4;
    final int typeCode5 = 5;
    final int typeCode6 = 6;
    final int typeCode7 = 7;
    final int typeCode8 = 8;
    final int typeCode9 = 9;

    /**
     * 注册结果回调
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
    }



    /**
     * 透传消息回调
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        try {
            final String title = message.getTitle();
            final String content = message.getContent();
            // If parsing throws or yields no object, the next lines throw and the outer catch ends
            // the method silently.
            final JSONObject jsonObject = JSON.parseObject(message.getCustomContent());
            // A missing or non-numeric-absent type reads as 0, which the guard below rejects.
            final int type = jsonObject.getIntValue("type");//获取type
            // Ends the method before any notification or broadcast when notifications are switched
            // off, or when the type is out of range, e.g. 0 or 10.
            if (!AppConfig.getInstance().isNotificationEnabled() || type <= 0 || type > 9) {
                return;
            }
            // Used as the order id: its hash picks the PendingIntent request code and its integer
            // parse becomes the notification id, so a null value throws there and nothing is
            // posted.
            final String value = jsonObject.getString("value");

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_512));//大图标
            mBuilder.setSmallIcon(R.mipmap.ic_logo_notification);//通知图标
            mBuilder.setContentTitle(title);//标题
            mBuilder.setContentText(content);//内容
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);// 使用默认振动
            // The strict comparison means API level 21 itself does not get the private visibility.
            if (Build.VERSION.SDK_INT > 21) {
                mBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            }
            if (AppConfig.getInstance().isOrderAutoPlay()) {
                // Points at the order_audio raw resource inside this app's own package.
                Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.order_audio);
                mBuilder.setSound(path, -1); //获取自定义铃声地址, 设置流音频(使用自定义铃声)
            }
            Intent resultIntent;
            // Types 4 and 7 open OrderDetailNoGoodsActivity; every other accepted type (1–3, 5, 6,
            // 8, 9) opens OrderDetailOthersActivity, both with the same "id" extra.
            if (type == typeCode4 || type == typeCode7) {
                resultIntent = new Intent(context, OrderDetailNoGoodsActivity.class);
                resultIntent.putExtra("id", value);//订单ID
            } else {
                resultIntent = new Intent(context, OrderDetailOthersActivity.class);
                resultIntent.putExtra("id", value);//订单ID
            }
            // FLAG_UPDATE_CURRENT means a later push with the same request code rewrites the
            // extras of the existing PendingIntent instead of creating a second one; two ids with
            // equal hash codes share one.
            mBuilder.setContentIntent(PendingIntent.getActivity(context, value.hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));//以订单ID区分请求码
            final NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            final Notification notify = mBuilder.build();

            notify.flags = Notification.FLAG_AUTO_CANCEL;//点击时清除
            // Using the parsed order id as the notification id makes a repeat push for the same
            // order replace its earlier notification; a value such as "A12" or one beyond int
            // range throws NumberFormatException, so no notification appears and no broadcast is
            // sent.
            mNotifyMgr.notify(Integer.parseInt(value), notify);//以订单ID发出通知

            // Sent only after notify succeeds, carries no extras, and reaches only receivers
            // registered in this process with LocalBroadcastManager for this action.
            final Intent resultSend = new Intent("com.torritro.shop.new_order_receive");//发送本地广播
            LocalBroadcastManager.getInstance(context).sendBroadcast(resultSend);
        } catch (Exception e) {
        }
    }

    /**
     * 通知点击回调
     */
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
    }

    /**
     * 通知展示回调
     */
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }
}
