/*
 * Handles broadcasts from the JPush SDK by action: a registration stores the registration id and
 * syncs it on a background thread, a custom message is parsed by handlePushMessage, and every
 * other action is only logged. handlePushMessage unwraps a JSON payload whose "data" field is
 * itself JSON text. For a logged-in user it then updates UserSession or AppPreferences according
 * to the inner "type" and announces the change with a local broadcast, so other parts of the app
 * can react.
 */
package com.obrinex.axentclub.axentapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;

import org.json.JSONObject;

import app.loader.AsyncLoaderHandler;

import app.util.AppPreferences;
import app.util.JsonUtil;
import app.util.BroadcastRegistry;
import app.util.LogUtil;
import app.util.UserSession;

public class CustomerJPushReceiver extends BroadcastReceiver {
	/**
	 * Parses the payload twice, because the outer "data" field holds JSON as a string:
	 * {"data":"{\"type\":\"message\"}"} gives an inner object whose type is "message". Empty text
	 * or an empty outer "data" ends processing without any effect.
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
		
		// The login check runs only after a valid inner object is found. A message for a
		// logged-out user is then dropped with a warning, leaving session and preferences
		// unchanged.
		if(!UserSession.isLoggedIn()){
			LogUtil.logWarning("JPush", "未登录");
			return;
		}
		
		// With status true and a non-empty email, the email is stored and the bind broadcast is
		// sent. With status true and an empty email, nothing happens. With status false, the email
		// is cleared to "" and the unbind broadcast is sent.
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
            // Acts only when status is true, granting the designer role. A false status sends no
            // broadcast at all.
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
            // The flag is set before the broadcast is sent, so it is already true when listeners
            // of the new-message broadcast run.
            AppPreferences.getInstance().putBoolean("has_new_msg", true);
            Intent intent = new Intent("axent_broadcast_new_message");
            BroadcastRegistry.getInstance().sendLocal(intent);
        }
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without extras is ignored entirely, including the registration and connection
        // actions that read their values from extras.
        final BaseBundle bundle = intent.getExtras();
        if(bundle == null){
            return;
        }

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            LogUtil.logWarning("JPush", "[MyReceiver] 接收Registration Id : " + regId);
            AppPreferences.getInstance().putString("jpush_registration_id", regId);
            // The id is saved before the thread starts. The sync call is moved off the thread that
            // calls onReceive, which is the main thread by default.
            new Thread(){
                public void run() {
                    AsyncLoaderHandler.syncPushRegistration();
                }
            }.start();
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            // This EXTRA string is the JSON text whose outer "data" field handlePushMessage
            // unwraps.
            String msg = bundle.getString("cn.jpush.android.EXTRA");
            LogUtil.logWarning("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + msg);
            handlePushMessage(msg);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            LogUtil.logWarning("JPush", "[MyReceiver] 接收到推送下来的通知,Id: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            LogUtil.logWarning("JPush", "[MyReceiver] 用户点击打开了通知");
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            LogUtil.logWarning("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Read straight from the intent, and false when the extra is missing.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            LogUtil.logWarning("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to "+connected);
        } else {
            LogUtil.logWarning("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }
}
