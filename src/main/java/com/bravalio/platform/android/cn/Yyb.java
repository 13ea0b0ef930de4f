/*
 * Connects the game's login and payment flows to YSDK and to the game's own backend. init asks for
 * permissions and then, on the UI thread, starts YSDK and registers the user and crash listeners.
 * The public login waits for startup and shows the login-type chooser; the chosen type reaches the
 * static login, and YSDK answers in OnLoginNotify, where success runs letUserLogin to store the
 * credentials and log in to the backend. pay creates a backend order, makes sure a balance is
 * known, opens the YSDK recharge, waits for the cumulative recharge amount to change, and then
 * completes the order from the balance. The credential fields, balance, cumulative amounts and
 * order number are shared across these background threads.
 */
package com.bravalio.platform.android.cn;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept as one shared object so the state set during login is still there when pay runs.
 */
public class Yyb {
	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static Yyb instance;
	
	/**
	 * Filled by letUserLogin from the YSDK login record and read by makeCheckAccountRequest and
	 * balancePayRequest.
	 */
	private String openId;
	private String openKey;
	private String pf;
	private String pfKey;
	
	/**
	 * Set to "qq" or "weixin" by letUserLogin and sent to the backend as the account type; any
	 * other platform leaves the earlier value in place.
	 */
	private String account_type;
	
	/**
	 * -1 means no balance query has succeeded yet. Volatile because query threads write it while
	 * the pay thread polls it.
	 */
	private volatile int balance = -1;
	/**
	 * Cumulative recharge totals from the backend; isRechargeSucc treats a change between the
	 * "before" and "after" values as proof that a recharge has arrived.
	 */
	private volatile int save_amt_before_recharge = 0;
	private volatile int save_amt_after_recharge = 0;
	/**
	 * Order number from the latest successful pay request, sent back in balancePayRequest to
	 * complete that order.
	 */
	private String order_sn = "";
	
	/**
	 * Kept by the public login so letUserLogin can report the backend result later.
	 */
	private Xinyd.XydLoginListener loginListener;
	
	/**
	 * Creates the instance on first use; later calls return the same object.
	 */
	public static Yyb getInstance(){
		if(instance == null){
			instance = new Yyb();
		}
		return instance;
	}
	
	/**
	 * All YSDK setup waits for CNUtils.checkPermission to succeed; if permission is refused, YSDK
	 * is never started.
	 */
	public void init(final Activity activity){
		
		CNUtils.checkPermission(new Xinyd.OnRequestPermissionListener() {

			@Override
			public void onSuccess() {
				// The SDK start, intent handling and listener registration run on the UI thread
				// because the listeners below build dialogs and toasts from that activity.
				activity.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		                YSDKApi.onCreate(activity);

		                // Passes the launching intent to YSDK right after onCreate; later intents
		                // reach it through onNewIntent.
		                YSDKApi.handleIntent(activity.getIntent());


		                YSDKApi.setUserListener(new UserListener() {
		                    // Flag 3302 is ignored, flag 3303 asks the user which account to keep,
		                    // and every other flag logs out, which reopens the login chooser while
		                    // a login is in progress.
		                    public void OnWakeupNotify(WakeupRet ret) {
		                        int mflag = ret.flag;
		                        if (3302 == mflag) {
		                        } else if (mflag == 3303) {//异账号，需要弹出提示框，选择使用拉起账号或者本地账号
		                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
		                            builder.setTitle("异账号提示");
		                            builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
		                            builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int whichButton) {
		                                    XinydToastUtil.showMessage(activity, "选择使用本地账号");
		                                    // If YSDK cannot switch to the chosen account, the
		                                    // user is logged out and sent back to the chooser.
		                                    if (!YSDKApi.switchUser(false)) {
		                                        letUserLogout(activity);
		                                    }
		                                }
		                            });
		                            builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int whichButton) {
		                                    XinydToastUtil.showMessage(activity, "选择使用拉起账号");
		                                    if (!YSDKApi.switchUser(true)) {
		                                        letUserLogout(activity);
		                                    }
		                                }
		                            });
		                            builder.show();
		                        } else if (mflag == 3301) {
		                            letUserLogout(activity);
		                        } else {
		                            letUserLogout(activity);
		                        }
		                    }

		                    // Only builds a log string from the first person in the result; no
		                    // state of this class changes.
		                    public void OnRelationNotify(UserRelationRet relationRet) {
		                        String result = "";
		                        result += "flag:" + relationRet.flag + "\n";
		                        result += "msg:" + relationRet.msg + "\n";
		                        result += "platform:" + relationRet.platform + "\n";
		                        if (null != relationRet.persons && relationRet.persons.size() > 0) {
		                            PersonInfo info = relationRet.persons.firstElement();
		                            String nick_name = "nick_name: " + info.nickName + "\n";
		                            String open_id = "open_id: " + info.openId + "\n";
		                            String user_id = "userId: " + info.userId + "\n";
		                            String gender = "gender: " + info.gender + "\n";
		                            String picture_small = "picture_small: " + info.pictureSmall + "\n";
		                            String picture_middle = "picture_middle: " + info.pictureMiddle + "\n";
		                            String picture_large = "picture_large: " + info.pictureLarge + "\n";
		                            String province = "provice: " + info.province + "\n";
		                            String city = "city: " + info.city + "\n";
		                            String country = "country: " + info.country + "\n";
		                            result += "UserInfoResponse json: \n" +
		                                    nick_name + open_id + user_id + gender + picture_small + picture_middle + picture_large + province + city + country;
		                        } else {
		                            result += "relationRet.persons is bad";
		                        }
		                        XinydUtils.logE("OnRelationNotify --->" + result);
		                    }

		                    // Only flag 0 leads to letUserLogin. Each other flag ends in
		                    // letUserLogout, and the listed flags also log and show their own
		                    // message first.
		                    public void OnLoginNotify(UserLoginRet ret) {
		                        XinydUtils.logE("-----------登录进入回调-------------");
		                        switch (ret.flag) {
		                            case 0:
		                            	letUserLogin(activity);
		                                break;
		                            case 1001:
			                            XinydUtils.logE("用户取消授权，请重试");
			                            XinydToastUtil.showMessage(activity, "用户取消授权，请重试");
		                                letUserLogout(activity);
		                            	break;
		                            case 1002:
				                        XinydUtils.logE("QQ登录失败，请重试");
				                        XinydToastUtil.showMessage(activity, "QQ登录失败，请重试");
				                        letUserLogout(activity);
		                            	break;
		                            case 1003:
				                        XinydUtils.logE("QQ登录异常，请重试");
				                        XinydToastUtil.showMessage(activity, "QQ登录异常，请重试");
				                        letUserLogout(activity);
		                            	break;
		                            case 1004:
				                        XinydUtils.logE("手机未安装手Q，请安装后重试");
				                        XinydToastUtil.showMessage(activity, "手机未安装手Q，请安装后重试");
				                        letUserLogout(activity);
				                       break;
		                            case 1005:
				                        XinydUtils.logE("手机手Q版本太低，请升级后重试");
				                        XinydToastUtil.showMessage(activity, "手机手Q版本太低，请升级后重试");
				                        letUserLogout(activity);
				                        break;
		                            case 2000:
				                        XinydUtils.logE("手机未安装微信，请安装后重试");
				                        XinydToastUtil.showMessage(activity, "手机未安装微信，请安装后重试");
				                        letUserLogout(activity);
				                        break;
		                            case 2001:
				                        XinydUtils.logE("手机微信版本太低，请升级后重试");
				                        XinydToastUtil.showMessage(activity, "手机微信版本太低，请升级后重试");
				                        letUserLogout(activity);
				                        break;
		                            case 2002:
				                        XinydUtils.logE("用户取消授权，请重试");
				                        XinydToastUtil.showMessage(activity, "用户取消授权，请重试");
				                        letUserLogout(activity);
		                            	break;
		                            case 2003:
				                        XinydUtils.logE("用户拒绝了授权，请重试");
				                        XinydToastUtil.showMessage(activity, "用户拒绝了授权，请重试");
				                        letUserLogout(activity);
		                            	break;
		                            case 2004:
				                        XinydUtils.logE("微信登录失败，请重试");
				                        XinydToastUtil.showMessage(activity, "微信登录失败，请重试");
				                        letUserLogout(activity);
		                            	break;
		                            case 3101:
				                        XinydUtils.logE("您的账号没有进行实名认证，请实名认证后重试");
				                        XinydToastUtil.showMessage(activity, "您的账号没有进行实名认证，请实名认证后重试");
										letUserLogout(activity);
				                        break;
		                            case 3100:
				                        XinydUtils.logE("您尚未登录或者之前的登录已过期，请重试");
				                        XinydToastUtil.showMessage(activity, "您尚未登录或者之前的登录已过期，请重试");
				                        letUserLogout(activity);
				                        break;
		                            default:
		                                letUserLogout(activity);
		                                break;
		                        }
		                    }
		                });
		                
		                // Adds a timestamped text to crash reports; no extra binary data is
		                // attached.
		                YSDKApi.setBuglyListener(new BuglyListener() {
		                    public String OnCrashExtMessageNotify() {
		                        Date nowTime = new Date();
		                        SimpleDateFormat dataformat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		                        XinydUtils.logE("new Upload extra crashing message for bugly on" + " " + dataformat.format(nowTime));
		                        return "new Upload extra crashing message for bugly on" + " " + dataformat.format(nowTime);
		                    }

		                    public byte[] OnCrashExtDataNotify() {
		                        return null;
		                    }
		                });
		                Log.d("CNYyb", "******************yyb onCreate********************");
		            }
				});
			}

			// Closes the activity held in Constant, so the app does not go on without YSDK.
			@Override
			public void onFailed(int resultCode) {
				XinydUtils.logE("用户拒绝给权限");
				Constant.activity.finish();
			}
    		
    	});
	}
	
	/**
	 * Stores the listener now, but shows the chooser only after CNUtils reports that startup has
	 * finished.
	 */
	public void login(Xinyd.XydLoginListener loginListener){
		this.loginListener = loginListener;
		
		CNUtils.waitStartUpFinish(new CNUtils.StartUpFinishListener() {
			@Override
			public void onFinish() {
				Yyb.this.login(Constant.activity);
			}
		});
	}
	
	/**
	 * Sets login_flag before showing the chooser so that any logout or failure during this login
	 * brings the chooser back.
	 */
	private void login(final Activity activity){
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				login_flag = true;
				ChooseLoginTypeWindow mWindow = new ChooseLoginTypeWindow(activity);
				mWindow.showWindow(true);
			}
			
		});
	}
	
	/**
	 * True from the moment the chooser is shown until the backend login succeeds; letUserLogout
	 * reads it to decide whether to reopen the chooser.
	 */
	private boolean login_flag = false;

	/**
	 * Runs on a new thread because the order request blocks. Success goes on to a second thread
	 * for the recharge, and any failure shows the backend's error_msg or a default message.
	 */
	public void pay(final String serverID, final String payAmount, final String giftbagID, final String payMethodData){
		new Thread(new Runnable(){
			public void run(){
				// The loading dialog covers only the blocking order request and is closed before
				// the reply is parsed.
				DialogManager.showLoadingDialog(Constant.activity);
				String goodsInfo = CNUtils.makePayRequest(serverID, "tencent", "", payAmount, giftbagID, payMethodData);
				DialogManager.dismissLoadingDialog(Constant.activity);
				JSONObject json = null;
				JSONObject data = null;
				
				try{
					XinydUtils.logE("tencent goods info:" + goodsInfo);
					json = new JSONObject(goodsInfo);
					data = json.optJSONObject("data");
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// The order counts as created only if error_code is 0 and a data object is
				// present; a reply that is not JSON leaves json null and takes the failure branch.
				if(json!=null && json.optInt("error_code", -1) == 0 && data!=null){
					
					order_sn = data.optString("order_sn");
					// The backend amount is cut to a whole number; for example, "6.00" becomes
					// "6".
					final String finalPayAmount = String.valueOf((int)Float.parseFloat(data.optString("pay_amount")));
					final String finalGiftbagID = TextUtils.isEmpty(data.optString("giftbag_id"))?"":data.optString("giftbag_id");
					final String finalPayMethodData = TextUtils.isEmpty(data.optString("pay_method_data"))?"":data.optString("pay_method_data");
					XinydUtils.logE("serverID : " + 1 + " payAmount : " + finalPayAmount + " finalGiftbagID : " + giftbagID + " finalPayMethodData : " + payMethodData);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// With no known balance, a query is started and polled every 500 ms
							// for up to 10 seconds, which is 20 polls; if it is still -1, the
							// purchase stops before any recharge.
							if (balance == -1) {
								XinydUtils.logE("充值前没有查询到余额，再查一次...");
								getBalanceAndSaveAmt(false);

								int durationTime = 0;
								while (durationTime < 10 * 1000 && balance == -1) {
									try {
										Thread.sleep(500);
										durationTime += 500;
									} catch (InterruptedException e) {
										e.printStackTrace();
										break;
									}
								}

								if (balance == -1) {
									XinydToastUtil.showMessage(Constant.activity, "余额查询异常，请重新登录");
									return;
								}
							}
							// Loads the launcher icon by resource name and encodes it as PNG
							// bytes, which are passed to the recharge call as the app resource
							// data.
							Bitmap bmp = BitmapFactory.decodeResource(
									Constant.activity.getResources(),
									Constant.activity.getResources().getIdentifier(
											"ic_launcher",
											"drawable",
											Constant.activity.getPackageName()
									));
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
							byte[] appResData = baos.toByteArray();
							XinydUtils.logE("账户余额不足，唤起充值界面进行充值");
							// The recharge amount is ten times the order amount, so an order of 6
							// asks YSDK for "60", under zone "1".
							YSDKApi.recharge("1", String.valueOf(Integer.parseInt(finalPayAmount)* 10), false, appResData, finalPayMethodData, new PayListener() {
								@Override
								public void OnPayNotify(PayRet ret) {
									XinydUtils.logE("----进入支付回调----");
									// ret 0 means the call went through and payState gives the
									// outcome; otherwise flag gives the reason for the error.
									if (ret.ret == 0) {
										switch (ret.payState) {
											case -1:
												XinydUtils.logE("用户支付结果未知，建议查询余额：" + ret.toString());
												XinydToastUtil.showMessage(Constant.activity, "用户支付结果未知，建议查询余额");
												break;
											case 0:
												// isRechargeSucc blocks this callback thread for up
												// to about two minutes before the balance is
												// checked.
												isRechargeSucc();
												XinydUtils.logE("onPayNotify balance -------> " + balance);
												// For an order of 6, the balance must be at least 60
												// before the order is completed; payByBalance is
												// given server id "1", not the original serverID.
												if (balance >= Integer.parseInt(finalPayAmount) * 10) {
													payByBalance("1", finalPayAmount, finalGiftbagID, finalPayMethodData);
												} else {
													XinydToastUtil.showMessage(Constant.activity, "充值延迟，请一段时间后重新登录并进行购买");
												}
												break;
											case 1:
												XinydUtils.logE("用户取消支付：" + ret.toString());
												XinydToastUtil.showMessage(Constant.activity, "用户取消支付");
												break;
											case 2:
												XinydUtils.logE("支付异常：" + ret.toString());
												XinydToastUtil.showMessage(Constant.activity, "支付异常");
												break;
										}
									} else {
										// Any flag not listed falls to the generic payment error
										// message.
										switch (ret.flag) {
											case 4001:
												XinydUtils.logE("用户取消支付：" + ret.toString());
												XinydToastUtil.showMessage(Constant.activity, "用户取消支付");
												break;
											case 3100:
												XinydUtils.logE("登录态过期，请重新登录：" + ret.toString());
												XinydToastUtil.showMessage(Constant.activity, "登录态过期，请重新登录");
												break;
											case 4002:
												XinydUtils.logE("支付失败，参数错误" + ret.toString());
												XinydToastUtil.showMessage(Constant.activity, "支付失败，参数错误");
												break;
											default:
												XinydUtils.logE("支付异常" + ret.toString());
												XinydToastUtil.showMessage(Constant.activity, "支付异常");
												break;
										}
									}
								}
							});
						}
					}).start();
					
				}else{
					// The message is shown on the UI thread because this branch runs on the worker
					// thread.
					String msg = "";
					if(json!=null)
						msg = json.optString("error_msg");
					
					final String msg1 = msg;
					Constant.activity.runOnUiThread(new Runnable(){
						public void run(){
							XinydToastUtil.showMessage(Constant.activity, TextUtils.isEmpty(msg1)?"充值失败":msg1);
						}
					});
					
				}
			}
		}).start();
		
	}
	
	/**
	 * Type 0 asks for QQ and type 1 for WeChat; other values only log out. YSDK login is started
	 * only when getPlatform reports None. A record that already matches does nothing, and any
	 * other platform shows a toast asking the user to tap again.
	 */
	static void login(int loginType) {
        YSDKApi.logout();
        ePlatform ePlatformType = getPlatform();
        switch (loginType) {
            case 0:
                switch (ePlatformType) {
                    case None:
                    	XinydUtils.logE("-------QQ登录-------");
                        YSDKApi.login(ePlatform.QQ);
                        break;

                    case QQ:
                        break;

                    default:
    	                XinydToastUtil.showMessage(Constant.activity, "请重新点击QQ登录");
                        break;
                }

                break;

            case 1:
                switch (ePlatformType) {
                    case None:
                    	XinydUtils.logE("-------微信登录-------");
                        YSDKApi.login(ePlatform.WX);
                        break;

                    case WX:
                        break;

                    default:
                        XinydToastUtil.showMessage(Constant.activity, "请重新点击微信登录");
                        break;
                }

                break;
        }
    }

    /**
     * Returns the platform of the stored login record when its flag is 0, and ePlatform.None
     * otherwise.
     */
    public static ePlatform getPlatform() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);

        return ret.flag == 0 ? ePlatform.getEnum(ret.platform) : ePlatform.None;
    }

    /**
     * Every login failure ends here; while login_flag is set, it reopens the chooser, so the user
     * keeps choosing until a login succeeds.
     */
    void letUserLogout(Activity activity) {
        YSDKApi.logout();
        if (this.login_flag)
            this.login(activity);
    }

    /**
     * Called from OnLoginNotify with flag 0. It reads the YSDK login record again and reports
     * failure through loginListener if that record's ret is non-zero.
     */
    public void letUserLogin(Activity activity){
    	UserLoginRet ulRet = new UserLoginRet();
        YSDKApi.getLoginRecord(ulRet);
        if (ulRet.ret != 0) {
        	XinydToastUtil.showMessage(activity, "登录失败");
        	this.loginListener.onFail(-1, "login failed");
            return;
        }

        openId = ulRet.open_id;
        // On QQ the pay token is used as the openkey, and on WeChat the access token is.
        if (ulRet.platform == ePlatform.QQ.val()) {
        	account_type = "qq";
        	openKey = ulRet.getPayToken();
        } else if(ulRet.platform == ePlatform.WX.val()) {
        	account_type = "weixin";
        	openKey = ulRet.getAccessToken();
        }
        pf = ulRet.pf;
        pfKey = ulRet.pf_key;

        // Both tokens are sent whatever the platform, so the backend can pick the one it needs.
        final JSONObject json = new JSONObject();
        try {
			json.put("platform", account_type);
			json.put("openid", ulRet.open_id);
			json.put("access_token", ulRet.getAccessToken());
			json.put("pay_token", ulRet.getPayToken());
        } catch (Exception e) {
			e.printStackTrace();
		}
        
        // The backend login runs on its own thread. A non-empty user id starts a balance query,
        // reports completion and clears login_flag; an empty id reports failure. With no listener,
        // neither happens.
        new Thread() {
        	public void run(){
        		XinydUser user = CNUtils.makeLoginRequest("tencent", json);
        		if(!TextUtils.isEmpty(user.getUserId()) && loginListener != null){
        			getBalanceAndSaveAmt(false);
        			loginListener.onComplete(new XinydResponse(0, "", ""), user);
        			login_flag = false;
        		}
        		if(TextUtils.isEmpty(user.getUserId()) && loginListener != null){
        			loginListener.onFail(-1, "login failed");
        		}
        	}
        }.start();
    }

	/**
	 * Returns an empty string without any request if any credential is missing, for example before
	 * the first login. JSON parsing in getBalanceAndSaveAmt then fails, and balance is left
	 * unchanged.
	 */
	protected String makeCheckAccountRequest() {
		String result = "";
		HashMap<String, String> params = new HashMap<String, String>();
		if(TextUtils.isEmpty(openId) || TextUtils.isEmpty(openKey) || TextUtils.isEmpty(pf) || TextUtils.isEmpty(pfKey) || TextUtils.isEmpty(account_type)){
			return "";
		}
		params.put("openid", openId);
		params.put("openkey", openKey);
		params.put("pf", pf);
		params.put("pfkey", pfKey);
		params.put("account_type", account_type);
		// The timestamp is in whole seconds since the epoch.
		params.put("ts", String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));
		XinydUtils.logE("openid : " + openId + " pf : " + pf + " account_type : " + account_type);

		try{
			result = XinydUtils.makeRequest(Constant.platformURL, params, "query_tencent_money");
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	//查询余额和累计充值金额，isRecharge为true时记为充值后的累计金额
		protected void getBalanceAndSaveAmt(final boolean isRecharge) {
			// Each call starts its own thread and returns at once, so callers see the result only
			// by polling balance and the save_amt fields.
			new Thread() {
				public void run() {
					String userAccount = makeCheckAccountRequest();
					XinydUtils.logE("用户账户信息：----->" + userAccount);
					
					JSONObject json = null;
					JSONObject accountRes = null;
					
					try{
						json = new JSONObject(userAccount);
						accountRes = json.optJSONObject("data");
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// The fields change only when the reply has error_code 0 and a data object; a
					// missing balance or save_amt key becomes 0 through optInt.
					if(json!=null && accountRes!=null && json.optInt("error_code", -1)==0){
						balance = accountRes.optInt("balance");
						XinydUtils.logE("balance ---------->" + balance);
						if (isRecharge) {
							save_amt_after_recharge = accountRes.optInt("save_amt");
							XinydUtils.logE("save_amt_after_recharge ---------->" + save_amt_after_recharge);
						} else {
							save_amt_before_recharge = accountRes.optInt("save_amt");
							XinydUtils.logE("save_amt_before_recharge ---------->" + save_amt_before_recharge);
						}
					}
				}
			}.start();
		}
		
		
		/**
		 * Blocks the calling thread: it waits 3 seconds, then checks at about 3, 18, 33 and so on
		 * up to 108 seconds (8 checks), starting a new query after each miss, and gives up near
		 * the 2-minute mark.
		 */
		protected void isRechargeSucc() {
			getBalanceAndSaveAmt(true);
			XinydUtils.logE("--------isRecharge---------");
			try {
				float durationTime = 0;
				Thread.sleep(3 * 1000);
				durationTime += 3;
				while (durationTime < 2 * 60) {
					// Success needs a non-zero "after" total that differs from the "before" total.
					// The new total becomes the baseline and "after" is reset to 0, ready for the
					// next recharge.
					if (save_amt_after_recharge != save_amt_before_recharge && save_amt_after_recharge != 0) {
						save_amt_before_recharge = save_amt_after_recharge;
						save_amt_after_recharge = 0;
						XinydUtils.logE("累计金额改变，充值成功！");
						XinydUtils.logE("isRechargeSucc balance-----> " + balance);
 						XinydUtils.logE("isRechargeSucc save_amt-----> " + save_amt_before_recharge);
						return;
					}
					// The query runs on another thread, so its result is only seen at the next
					// check, 15 seconds later.
					getBalanceAndSaveAmt(true);
					Thread.sleep(15 * 1000);
					durationTime += 15;
				}
				XinydUtils.logE("2分钟查询余额结束");
				// Reached only after the time runs out; the calling thread then goes on to its own
				// balance check.
				XinydToastUtil.showMessage(Constant.activity, "充值延迟到账，请用户重新登录之后查看");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Builds the backend request that completes the order stored in order_sn. payMethodData is
		 * accepted but not added to the parameters.
		 */
		protected String balancePayRequest(String serverID, String paymentID,
				String currencyName, String payAmount, String giftbagID, String payMethodData) {
			String result = "";
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("uid", Constant.CURRENT_USER.getUserId());//用户ID
			params.put("server_id", serverID);//游戏服
			params.put("payment_id", paymentID);//支付ID
			params.put("currency_name", currencyName);//货币名
			params.put("amount", payAmount);//金额
			params.put("account_type", account_type);//账号类型（QQ、微信）
			params.put("package_name", Constant.packageName);//包名
			
			params.put("openid", openId); //openid 用户标识
			params.put("openkey", openKey); //openkey
			
			long ts = Calendar.getInstance().getTimeInMillis() / 1000;
			params.put("ts", String.valueOf(ts));
			
			params.put("pf", pf);
			params.put("pfkey", pfKey);
			params.put("order_sn", order_sn);//订单号
			// giftbag_id is sent only when it is not empty.
			if(!TextUtils.isEmpty(giftbagID)){
				params.put("giftbag_id", giftbagID);//礼包ID
			}
			// game_data is sent as a JSON string holding the channel id and, when set, the
			// purchase extra.
			JSONObject game_data = new JSONObject();
			try {
				game_data.put("sdk_id", String.valueOf(Constant.channelID));
				if (!TextUtils.isEmpty(Constant.purchaseExtra)) {
					game_data.put("extra", Constant.purchaseExtra);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("game_data", game_data.toString());//json格式
			
			try {
				result = XinydUtils.makeRequest(Constant.platformURL, params, "complete_tencent_order");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * Runs the request on its own thread. A reply with error_code 0 and initial_res needs no
		 * further action here; anything else shows the backend message or a localized default.
		 */
		protected void payByBalance(final String serverID, final String payAmount, final String giftbagID, final String payMethodData){
			new Thread() {
				public void run() {
					String res = balancePayRequest(serverID, "", "", payAmount, giftbagID, payMethodData);

					JSONObject json = null;
					JSONObject initialRes = null;
					
					try{
						XinydUtils.logE("cn goods info:" + res);
						json = new JSONObject(res);
						initialRes = json.optJSONObject("initial_res");
					}catch(Exception e){
						e.printStackTrace();
					}
					
					if(json!=null && json.optInt("error_code", -1) == 0 && initialRes!=null) {

					} else {
						String msg = "";
						if(json!=null)
							msg = json.optString("error_msg");
						
						final String msg1 = msg;
						Constant.activity.runOnUiThread(new Runnable(){
							public void run(){
								XinydToastUtil.showMessage(Constant.activity, TextUtils.isEmpty(msg1)?XinydUtils.getWords("Stored value failure"):msg1);
							}
						});
						
					}
				}
			}.start();
		}
    
    /**
     * Only logs out of YSDK; the stored credentials, balance and order number stay as they are.
     */
    public void logout(){
    	YSDKApi.logout();
    }
    
    /**
     * The lifecycle methods pass the calls to YSDK for the activity held in Constant, not for the
     * one given to init.
     */
    public void onResume(){
    	YSDKApi.onResume(Constant.activity);
    }
    public void onPause(){
    	YSDKApi.onPause(Constant.activity);
    }
    public void onStop(){
    	YSDKApi.onStop(Constant.activity);
    }
    public void onRestart(){
    	YSDKApi.onRestart(Constant.activity);
    }
    public void onDestroy(){
    	YSDKApi.onDestroy(Constant.activity);
    }
    /**
     * Passes activity results to YSDK so that it can finish login and payment flows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	YSDKApi.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Intents that arrive after launch go to YSDK, like the launching intent in init; this is how
     * wakeup notifications can reach OnWakeupNotify.
     */
    public void onNewIntent(Intent intent){
    	YSDKApi.handleIntent(intent);
    }
    
}
