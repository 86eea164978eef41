/*
 * Receives JPush callbacks by overriding JPushMessageReceiver. Custom messages go through
 * handlePushMessage, which applies the same two-level JSON unwrap and "email", "authorization" and
 * "message" dispatch as CustomerJPushReceiver. It updates UserSession or AppPreferences and sends
 * local broadcasts. Opening a notification launches TestActivity carrying the notification's title
 * and content. Most other callbacks only log, and the tag, alias and mobile-number results are
 * left to the superclass.
 */
package com.obrinex.axentclub.axentapp.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.obrinex.axentclub.axentapp.test.TestActivity;

import org.json.JSONObject;

import app.util.AppPreferences;
import app.util.JsonUtil;
import app.util.BroadcastRegistry;
import app.util.LogUtil;
import app.util.UserSession;

public class PushMessageReceiver extends JPushMessageReceiver {
	private static final String TAG = "PushMessageReceiver";
	
	/**
	 * The payload's "data" field holds JSON text, so it is parsed twice. For example
	 * {"data":"{\"type\":\"authorization\",\"data\":{\"status\":true}}"} gives type authorization
	 * and an inner data object with status true, which grants the designer role. An empty text or
	 * an empty outer "data" returns early.
	 */
	private void handlePushMessage(String text){
		if(TextUtils.isEmpty(text)){
			return;
		}
		JSONObject obj = JsonUtil.parseObject(text);
		String data = JsonUtil.optString(obj, "data");
		if(TextUtils.isEmpty(data)){
			return;
		}
		obj = JsonUtil.parseObject(data);
		if(obj == null){
			return;
		}
		String type = JsonUtil.optString(obj, "type");
		
		// Checked after parsing but before any state change, so a logged-out user's message
		// changes nothing and is only logged.
		if(!UserSession.isLoggedIn()){
			LogUtil.logWarning(TAG, "未登录");
			return;
		}
		
		// A true status with a non-empty email stores it and sends the bind broadcast, while a
		// true status with an empty email does nothing. A false status clears the email to "" and
		// sends the unbind broadcast.
		if("email".equals(type)){
			JSONObject obj2 = JsonUtil.optObject(obj, "data");
            if(obj2 == null){
                return;
            }
			final boolean status = JsonUtil.optBoolean(obj2, "status");
			if(status){
                final String email = JsonUtil.optString(obj2, "email");
                if(!TextUtils.isEmpty(email)){
                    UserSession.setEmail(email);
                    Intent intent = new Intent("axent_broadcast_bind_email");
                    BroadcastRegistry.getInstance().sendLocal(intent);
                }
			}else{
                UserSession.setEmail("");
                Intent intent = new Intent("axent_broadcast_unbind_email");
                BroadcastRegistry.getInstance().sendLocal(intent);
			}
		}else if("authorization".equals(type)){
            // A missing inner data object, or a false status, ends processing without a broadcast.
            JSONObject obj2 = JsonUtil.optObject(obj, "data");
            if(obj2 == null){
                return;
            }
            final boolean status = JsonUtil.optBoolean(obj2, "status");
            if(status){
                UserSession.setDesignerRole();
                Intent intent = new Intent("axent_broadcast_authorization_succ");
                BroadcastRegistry.getInstance().sendLocal(intent);
            }
        }else if("message".equals(type)){
            // The unread flag is set before the broadcast, so listeners reacting to it already see
            // has_new_msg as true.
            AppPreferences.getInstance().putBoolean("has_new_msg", true);
            Intent intent = new Intent("axent_broadcast_new_message");
            BroadcastRegistry.getInstance().sendLocal(intent);
        }
	}
	// 自定义消息
	@Override
	public void onMessage(Context context, CustomMessage customMessage) {
		Log.e(TAG, "[onMessage] " + customMessage);
		// The message's extra field carries the JSON text that handlePushMessage unwraps. An empty
		// extra returns at once.
		handlePushMessage(customMessage.extra);
	}

	@Override
	public void onNotifyMessageOpened(Context context, NotificationMessage message) {
		Log.e(TAG, "[onNotifyMessageOpened] " + message);
		// Any failure while building or starting the activity is swallowed. Opening the
		// notification then has no effect beyond the log line.
		try {
			//打开自定义的Activity
			Intent i = new Intent(context, TestActivity.class);
			// The title and content are copied under the JPush extra key names, so the activity
			// reads them as it would from a JPush intent.
			Bundle bundle = new Bundle();
			bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", message.notificationTitle);
			bundle.putString("cn.jpush.android.ALERT", message.notificationContent);
			i.putExtras(bundle);
			// NEW_TASK is needed because startActivity is called with a receiver's Context rather
			// than an Activity. CLEAR_TOP finishes any activities above an existing TestActivity
			// in the task and reuses that instance.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Throwable throwable) {
			// ignored
		}
	}

	// 长连接状态的回调
	@Override
	public void onConnected(Context context, boolean isConnected) {
		Log.e(TAG, "[onConnected] " + isConnected);
	}

	// 注册回调
	@Override
	public void onRegister(Context context, String registrationId) {
		Log.e(TAG, "[onRegister] " + registrationId);
	}

	// 通知的回调
	@Override
	public void onNotifyMessageArrived(Context context, NotificationMessage message) {
		Log.e(TAG, "[onNotifyMessageArrived] " + message);
	}

	@Override
	public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
		Log.e(TAG, "[onNotifyMessageDismiss] " + message);
	}

	@Override
	public void onMultiActionClicked(Context context, Intent intent) {
		Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
		// Only the three predefined extra values are told apart, and each branch just logs. A null
		// extra logs at debug level and returns.
		String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
		//开发者根据不同 Action 携带的 extra 字段来分配不同的动作
		if (nActionExtra == null) {
			Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
			return;
		}
		if (nActionExtra.equals("my_extra1")) {
			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
		} else if (nActionExtra.equals("my_extra2")) {
			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
		} else if (nActionExtra.equals("my_extra3")) {
			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
		} else {
			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
		}
	}

	@Override
	public void onCommandResult(Context context, CmdMessage cmdMessage) {
		Log.e(TAG, "[onCommandResult] " + cmdMessage);
	}

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        // The superclass runs first, then the check result and its source are logged.
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The tag, tag-check, alias and mobile-number results all defer to JPushMessageReceiver,
        // with no handling in the app.
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }
}
