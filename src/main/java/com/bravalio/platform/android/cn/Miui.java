/*
 * Wraps the Xiaomi game SDK behind a lazily created singleton. One call initialises the SDK with
 * the app id and key. login runs the SDK login and then exchanges the returned uid and session
 * with the platform server. pay creates a server order, fetches role data and starts the SDK
 * payment, and exit runs the SDK exit flow. pay reuses the uid kept from login for its role query,
 * so it depends on an earlier login, and the server calls in login and pay run on background
 * threads.
 */
package com.bravalio.platform.android.cn;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Miui {

	/**
	 * Session id and uid from the latest SDK login result. Each login overwrites them, and pay
	 * reads uid.
	 */
	private String session;
	private String uid;

	private static Miui instance;

	/**
	 * Creates the instance on the first call and returns the same one afterwards, so the login
	 * state kept in the fields is shared by every caller.
	 */
	public static Miui getInstance() {
		if (instance == null) {
			instance = new Miui();
		}
		return instance;
	}

	/**
	 * 初始化sdk
	 */
	public void ApplicationInit(Context context, String appId, String appKey) {
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(appId);
		appInfo.setAppKey(appKey);
		// The callback only logs; login neither waits for nor checks this result.
		MiCommplatform.Init(context, appInfo, new OnInitProcessListener() {

			/**
			 * 完成初始化后的回调
			 */
			@Override
			public void finishInitProcess(final List<String> activitys,
					int errMsg) {
				XinydUtils.logE("xiaomi sdk init success");
			}
		});
	}

	/**
	 * 执行登录操作
	 */
	public void login(final Activity activity, final Xinyd.XydLoginListener listener) {

		MiCommplatform.getInstance().miLogin(activity,
				new OnLoginProcessListener() {

					/**
					 * @param userAccount
					 *            当成功时，此字段会返回Id和SessionId
					 */
					@Override
					public void finishLoginProcess(int code,
							MiAccountInfo userAccount) {
						switch (code) {

						case 0:
							// The fields are written before validation, so values from a login
							// that then fails the check below remain in place for pay.
							uid = userAccount.getUid();
							session = userAccount.getSessionId();
							// Both values must be non-empty; otherwise the listener gets code -1
							// and no server request is made.
							if (TextUtils.isEmpty(session) || TextUtils.isEmpty(String.valueOf(uid))) {
								XinydUtils.logE("miui login failed : session or uid is null");
								listener.onFail(-1, "login failed");
								break;
							}
							// Payload sent to the platform server; the catch only prints a stack
							// trace.
							JSONObject json = new JSONObject();
							try {
								json.put("session", session);
								json.put("uid", uid);
							} catch (Exception e) {
								e.printStackTrace();
							}
	
							// The server exchange is a network call, so it runs on a new thread,
							// and the listener is therefore called from that thread rather than
							// from the UI thread.
							new Thread() {
								public void run() {
									XinydUser user = CNUtils.makeLoginRequest("xiaomi", json);
									// An empty user id from the server means failure, so exactly
									// one of onComplete or onFail fires when a listener is
									// present.
									if (!TextUtils.isEmpty(user.getUserId()) && listener != null) {
										listener.onComplete(new XinydResponse(0, "", ""), user);
									}
									if (TextUtils.isEmpty(user.getUserId()) && listener != null) {
										listener.onFail(-1, "login failed");
									}
		
								};
							}.start();
							break;

						case -12: // 用户取消登录，重新登录
							XinydUtils.logE("miui login cancel");
							// Cancelling reopens the SDK login, so the user stays in the login
							// flow until another code arrives, and the listener is not told of the
							// cancel.
							Miui.this.login(activity, listener);
							break;

						// This code ends the callback without calling the listener at all.
						case -18006:
							break;

						// Every other code is reported to the listener as failure -1.
						default:
							XinydUtils.logE("miui login failed");
							listener.onFail(-1, "login failed");
							break;

						}
					}
				});

	}

	public void pay(final Activity activity, final String serverID,
			final String payAmount, final String giftbagID, final String payMethodData) {
		// The whole purchase runs on a worker thread because it makes two blocking server calls
		// before the SDK payment starts.
		new Thread(new Runnable() {

			@Override
			public void run() {
				DialogManager.showLoadingDialog(activity);
				String goodsInfo = CNUtils.makePayRequest(serverID, "xiaomi", "", payAmount, giftbagID, payMethodData);
				DialogManager.dismissLoadingDialog(activity);
				JSONObject json = null;
				try {
					XinydUtils.logE("cn goods info:" + goodsInfo);
					json = new JSONObject(goodsInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A missing error_code defaults to -1, so an unparseable or incomplete reply
				// counts as failure and only a toast is shown, posted to the UI thread.
				if (json == null || json.optInt("error_code", -1) != 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							XinydToastUtil.showMessage(activity, XinydUtils.getWords("Stored value failure"));
						}
					});

					return;
				}

				// The server id and amount are re-read from the order reply and shadow the
				// parameters, so the values the server returned are used from here on.
				JSONObject json_goodsInfo = json.optJSONObject("data");
				String serverID = json_goodsInfo.optString("server_id");
				String payAmount = json_goodsInfo.optString("pay_amount");
				// Uses the uid from the last login. If uid or the server id is empty, the query
				// returns an empty reply that cannot be parsed, which leads to the role-data toast
				// below.
				String info = queryPlayerInfoRequest(uid, serverID);
				JSONObject json_info = null;
				JSONObject json_info_data = null;
				try {
					XinydUtils.logE("info : " + info);
					json_info =  new JSONObject(info);
					json_info_data = json_info.optJSONObject("data");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (json_info == null || json_info.optInt("error_code", -1) != 0 || json_info_data == null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							XinydToastUtil.showMessage(activity,"角色数据获取失败，容易造成充值失败，请重新登录后购买");
						}
					});
					return;
				}
				
				XinydUtils.logE("start miui pay");

				MiBuyInfo miBuyInfo = new MiBuyInfo();
				miBuyInfo.setCpOrderId(json_goodsInfo.optString("order_sn"));
				miBuyInfo.setCpUserInfo("cpUserInfo");
				// The amount is truncated to whole units: "6.00" gives 6, and "6.50" also gives 6.
				miBuyInfo.setAmount((int) Float.parseFloat(payAmount));
				
				//extraInfo为额外参数
				Bundle bundle = new Bundle();
				bundle.putString("balance", json_info_data.optString("balance"));
				bundle.putString("vip", json_info_data.optString("vip"));
				bundle.putString("lv", json_info_data.optString("roleLevel"));
				// Empty role fields fall back to fixed display defaults, so every extra-info key
				// carries a value.
				bundle.putString("partyName", TextUtils.isEmpty(json_info_data.optString("partyName")) ? "无帮派" : json_info_data.optString("partyName"));
				bundle.putString("roleName", TextUtils.isEmpty(json_info_data.optString("roleName")) ? "学妹玩家" : json_info_data.optString("roleName"));
				bundle.putString("roleId", json_info_data.optString("roleId"));
				bundle.putString("serverName", TextUtils.isEmpty(json_info_data.optString("zoneName")) ? "1区" : json_info_data.optString("zoneName"));
				XinydUtils.logE("bundle ---> " + bundle.toString());
				miBuyInfo.setExtraInfo(bundle);
				
				// The payment result is only shown as a toast; this callback reports nothing to a
				// listener or to the server.
				MiCommplatform.getInstance().miUniPay(activity, miBuyInfo,
						new OnPayProcessListener() {

							@Override
							public void finishPayProcess(int code) {
								switch (code) {
								case 0:
									XinydToastUtil.showMessage(activity, XinydUtils.getWords("Stored value success"));
									break;
								case -18004:
									XinydToastUtil.showMessage(activity,"取消支付");
									XinydUtils.logE("MIUI pay cancel");
									break;
								case -18006:
									XinydToastUtil.showMessage(activity,"支付进行中...");
									break;
								case -18003:
									XinydToastUtil.showMessage(activity,"支付失败");
									XinydUtils.logE("MIUI pay failure");
									break;
								default:
									XinydToastUtil.showMessage(activity, XinydUtils.getWords("Stored value failure"));
									break;
								}
							}
						});
			}
		}).start();

	}

	/**
	 * Returns the server's raw reply, or an empty string when uid or the server id is empty or the
	 * request throws, so the caller must parse the reply and check error_code itself.
	 */
	private String queryPlayerInfoRequest(String uid, String serverID) {
	    String playerInfo = "";
	    HashMap<String, String> params = new HashMap<String, String>();
	    // 查询玩家角色信息
	    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(serverID)) {
	    	XinydUtils.logE("uid : " + uid + "   serverID : " + serverID);
	        return playerInfo;
	    }
	    params.put("uid", uid);
	    params.put("server_id", serverID);
	    
	      
	    try {
	        playerInfo = XinydUtils.makeRequest(Constant.platformURL, params, "query_player_info");
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return playerInfo;
	  }

	public void exit() {
		// Uses the shared Constant.activity rather than a parameter, so that field must be set
		// before exit is called.
		MiCommplatform.getInstance().miAppExit(Constant.activity,
				new OnExitListner() {

					@Override
					public void onExit(int code) {
						// Only this code kills the process; any other code returns and the game
						// keeps running.
						if (code == 10001) {
							// 游戏退出
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}
				});
	}

}
