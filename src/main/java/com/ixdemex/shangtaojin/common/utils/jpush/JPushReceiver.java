/*
 * Receives JPush broadcasts and logs each one with all its extras. For custom messages, opened
 * notifications and rich-push callbacks, it reads jumpUrl from the JSON extra and passes it to
 * MainTabActivity.startWithUri. Registration, notification-arrival, connection and unknown actions
 * are only logged. formatExtras renders the bundle for the log line, and openPushTarget parses the
 * extra and starts navigation. Any exception in onReceive is swallowed, so a malformed broadcast
 * ends handling silently.
 */
package com.ixdemex.shangtaojin.common.utils.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixdemex.shangtaojin.MainTabActivity;
import com.ixdemex.shangtaojin.common.utils.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// Everything runs inside one try block. If extras is null, formatExtras throws at keySet
		// and the empty catch ends handling with nothing logged.
		try{
			Bundle extras = intent.getExtras();
			// The dump is built before dispatch, so every action, including unhandled ones, is
			// logged with its full extras.
			String logs = "[MyReceiver] onReceive - " + intent.getAction() + 
					", extras: " + formatExtras(extras);
			LogUtils.log("shangTaoJin_push", logs);

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = extras.getString("cn.jpush.android.REGISTRATION_ID");
				LogUtils.log("shangTaoJin_push", "[MyReceiver] 接收Registration Id : " + regId);
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				LogUtils.log("shangTaoJin_push", "[MyReceiver] 接收到推送下来的自定义消息: " + extras.getString("cn.jpush.android.MESSAGE"));
				// A custom message navigates at once, without a user tap, just as an opened
				// notification does.
				openPushTarget(context, extras);
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				LogUtils.log("shangTaoJin_push", "[MyReceiver] 接收到推送下来的通知");
				// The ID is only logged; a notification arriving does not trigger navigation.
				int notificationId = extras.getInt("cn.jpush.android.NOTIFICATION_ID");
				LogUtils.log("shangTaoJin_push", "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				LogUtils.log("shangTaoJin_push", "[MyReceiver] 用户点击打开了通知");
				openPushTarget(context, extras);
			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				LogUtils.log("shangTaoJin_push", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + extras.getString("cn.jpush.android.EXTRA"));
				openPushTarget(context, extras);
			} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				// Read from the intent itself; the value defaults to false when the extra is
				// absent.
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				LogUtils.log("shangTaoJin_push", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				LogUtils.log("shangTaoJin_push", "[MyReceiver] Unhandled intent - " + intent.getAction());
			}

		}catch (Exception e){}
		
	}

	// 打印所有的 intent extra 数据
	private static String formatExtras(Bundle bundle) {
		// Each key adds one line, each line prefixed with a newline.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// Known int and boolean keys use typed getters; any other key falls through to
			// bundle.get.
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				// A missing or empty extra JSON gets its own log line and adds nothing to the
				// dump.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					LogUtils.log("shangTaoJin_push", "This message has no Extra data");
					continue;
				}

				try {
					// Each JSON key becomes its own line. For example, {"jumpUrl":"x","id":"3"}
					// yields two lines, [jumpUrl - x] and [id - 3]. A parse error logs a message
					// and drops only this key.
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					LogUtils.log("shangTaoJin_push", "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.get(key));
			}
		}
		return sb.toString();
	}

	private void openPushTarget(Context context, Bundle bundle) {
		String extras, jumpUrl = null;
		try {
			bundle.getString("cn.jpush.android.MESSAGE");
			extras = bundle.getString("cn.jpush.android.EXTRA");
			LogUtils.log("shangTaoJin_push", "push extras = " + extras);
			// With no extra JSON, jumpUrl stays null.
			if (!TextUtils.isEmpty(extras)) {
				JSONObject jsonObject = new JSONObject(extras);
				// optString returns an empty string when the key is absent, so {"id":1} navigates
				// with "".
				jumpUrl = jsonObject.optString("jumpUrl");
			}
			// Navigation runs even without a target, with an empty string passed in place of null.
			// A JSON parse error at the line above skips it through the catch.
			MainTabActivity.startWithUri(context, jumpUrl == null ? "" : jumpUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
