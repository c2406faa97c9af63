/*
 * Hosts the Unity game and connects its script calls to the DkPlatform SDK, the vibrator and
 * native dialogs. Public methods such as SdkLogin and SdkPay post work to the main thread, where
 * the SDK activity is launched. Each SDK callback parses a JSON reply and forwards a result to
 * Unity through sendMessage. onCreate starts NotificationService and initialises the SDK, which
 * has to happen before login or payment. onStart and onStop write an "active" flag to the "ZSLM"
 * preferences, and NotificationService polls that flag to decide whether to post or clear
 * notifications.
 */
package com.evvora.zslmDK;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerNativeActivity {
	private String TAG = "duoku";
	/**
	 * User id from the most recent login reply; it is empty until a login callback supplies
	 * user_id.
	 */
	private String uid = "";
	private static final String CONFIRM = "确认";
	private static final String QUIT = "取消";
	private Vibrator mVibrator;
	private String mObj;
	private String mMethod;
	private String mTittle;
	private String mTips;
	/**
	 * The button labels; ConfirmationBox puts CONFIRM and QUIT here when the caller passes null.
	 */
	private String mConfirm;
	private String mQuit;
	private NotificationManager mNotificationManager;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVibrator = (Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		// startService on a service that is already running does not create a second instance, so
		// the polling thread is created once per service lifetime.
		startService(new Intent(this, NotificationService.class));
		String appid = "YOUR_APP_ID";
		String appkey = "YOUR_APP_KEY";
		// This registers the settings and the suspend-window callback; login and pay assume it has
		// already run.
		doSdkInit(appid, appkey);    	
    }
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	DkPlatform.destroy(this);
    }
    @Override
    protected void onStart(){
    	super.onStart();
    	SharedPreferences sp = this.getSharedPreferences("ZSLM", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// When "active" is true, NotificationService's poll cancels notifications instead of
		// posting them; NotificationService never reads refresh_push.
		ed.putBoolean("active", true);
		ed.putBoolean("refresh_push", true);
		ed.commit();
		Log.i("Unity", "!! on start");  
		
	    // Clearing here removes notifications that were posted while the game was in the
	    // background, as soon as it becomes visible.
	    mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    if(mNotificationManager != null)
	    	mNotificationManager.cancelAll();
    }
    @Override
    protected void onStop(){
		Log.d("Unity", "!! on stop");  
    	SharedPreferences sp = this.getSharedPreferences("ZSLM", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// With "active" false, the service starts posting due reminders on its next one-second
		// poll; commit writes synchronously, so the flag is stored before the activity stops.
		ed.putBoolean("active", false);
		ed.commit();
    	super.onStop();
		Log.i("Unity", "!! on stop");  
    }
    public void SetSharedPreferences(String key, String value){
		Log.i("Unity", "!! set shared preferences , key = " +  key +
				", value= " +  value);
		// NotificationService reads push_count, title, timeN and descN from this same "ZSLM" file
		// with getString, so schedule entries must be stored through this string setter, with
		// timeN in seconds since the epoch.
		SharedPreferences sp = this.getSharedPreferences("ZSLM", MODE_PRIVATE);
		
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, value);
		ed.commit ();
    }
	protected void onResume() {
		super.onResume();	}

	
	private void sendMessage(String funcName, String param1) {
		System.out.println("funcName:" + funcName);
		// Messages go to the GameObject named "Main Camera", so funcName must match a method on a
		// script attached to it.
		UnityPlayer.UnitySendMessage("Main Camera", funcName, param1);
	}
		
	// 获取sdk uid
	public String SdkUid() {
		System.out.println("SdkUid");
		// Returns "" before any login and keeps the last user_id after logout.
		return uid;
	}
		
	// sdk初始化 (initialization already happens in onCreate)
	public void SdkInit(final String appid, final String appkey) {
		System.out.println("SdkInit!!");

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
		
	// sdk登录
	public void SdkLogin() {
		System.out.println("SdkLogin!!");
		// Posted to the main looper so the SDK activity is started from the UI thread, whichever
		// thread the caller uses.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				doSdkLogin();
			}
		});
	}
		
	// sdk登出
	public void SdkLogOut() {
		System.out.println("SdkLogOut!!");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				doSdkLogout();
			}
		});
	}
		
		// sdk支付
	public void SdkPay(final String billNo, final int money,
			final String productName, final String serverid) {
		System.out.println("SdkPay!!" + "--money:" + money);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				doSdkPay(billNo, money, productName, serverid);
			}
		});
	}
		
	//震动
	public void Shake(long milliseconds){
		// Depends on mVibrator from onCreate; the duration is passed straight to the vibrator.
		mVibrator.vibrate(milliseconds);
	}	
	//消息对话框
	public void ConfirmationBox(final String obj, final String method, final String tittle, final String tips, 
			final String confirm, final String quit){
		// Without a target object and method there is nowhere to send the answer, so no dialog is
		// shown.
		if(obj == null || method == null) return;
		mObj		= obj;
		mMethod	= method;
		mTittle		= tittle;
		mTips		= tips;
		if(confirm == null) mConfirm	= CONFIRM;
		else mConfirm	= confirm;
		if(quit == null) mQuit		= QUIT;
		else mQuit		= quit;
		runOnUiThread(new Runnable() {
			
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				if(mTittle != null)
					builder.setTitle(mTittle);
				if(mTips != null)
					builder.setMessage(mTips);
				
				builder.setPositiveButton(mConfirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The listeners use the captured obj and method rather than the fields,
						// and reply with "OK" or "Cancel".
						UnityPlayer.UnitySendMessage(obj, method ,"OK");  
					}
				});
				builder.setNegativeButton(mQuit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(obj, method , "Cancel");
					}
				});
				builder.create().show();
			}
					
		});
	}
	private void initApp(String appid, String appkey) {
		DkPlatformSettings settings = new DkPlatformSettings();
		settings.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		settings.setAppid(appid);
		settings.setAppkey(appkey);
		settings.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);

		DkPlatform.init(this, settings);
	}

		//多酷平台回调
	private void setDkSuspendWindowCallBack() {
		
		DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {
			
			@Override
			public void onResponse(String paramString) {
			
				// If the reply is not valid JSON or lacks state_code, the code stays 0 and nothing
				// is sent.
				int _stateCode = 0;
				try {
					JSONObject jobj = new JSONObject(paramString);
					_stateCode = jobj.getInt("state_code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 2005: user switched account
				if (_stateCode == 2005) {
					Log.d(TAG, "Change user! ");
					sendMessage("SwitchAccountSuccess", "");
					
				} 
			}
		});		
	}
	
	//初始化API
	protected void doSdkInit(String appid, String appkey) {
		initApp(appid, appkey);
		setDkSuspendWindowCallBack();
	}
		//调用登陆接口
	protected void doSdkLogin() {
		DkPlatform.invokeActivity(this, getLoginIntent(),
				new IDKSDKCallBack() {
					@Override
					public void onResponse(String paramString) {
						// state_code is read first, so if a later field is missing the state is
						// still set, while uid may keep its previous value and the session id
						// stays empty.
						int _loginState = 0;
						String _userSessionID = "";
						try {
							JSONObject jsonObj = new JSONObject(paramString);
							_loginState = jsonObj.getInt("state_code");
							jsonObj.getString("user_name");
							uid = jsonObj.getString("user_id");
							_userSessionID = jsonObj.getString("user_sessionid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Any other state code sends nothing to Unity; for example, state_code
						// 1106 sends LoginFail with "User cancelled login".
						if (1021 == _loginState) {
							Log.d(TAG, "LoginSuccess"); 
							sendMessage("LoginSuccess", _userSessionID);
						} else if (1106 == _loginState) {
							Log.e(TAG, "LoginFail, User cancelled login");
							sendMessage("LoginFail","User cancelled login");
						} else if (1004 == _loginState) {
							Log.e(TAG, "LoginFail, User login status invalid。Call for Logout");
							// An invalid login status is reported to Unity as LoginOutSuccess, not
							// LoginFail.
							sendMessage("LoginOutSuccess", "User login status invalid");
						}
					}
				});
	}
	public Intent getLoginIntent() {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 1001);
		Intent intent = new Intent(this, DKContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}


	protected void doSdkSwitchAccount() {
		// Logs the user out at the SDK before starting a fresh login flow.
		DkPlatform.doDKUserLogout();
		doSdkLogin();
	}
	protected void doSdkPay(String sCpOrderId, int iAmount, String sGoodsName,
			String sGameBi) {
		int iExchangeRatio = 1; // 充值比率
		// Argument mapping: SdkPay's billNo becomes cp_order_id, productName becomes
		// cp_gamebi_name and serverid becomes cp_pay_desc.
		DkPlatform.invokeActivity(this, getRechargeIntent(iAmount,
				iExchangeRatio, sGoodsName, sCpOrderId, sGameBi),
				new IDKSDKCallBack() {		
					@Override
					public void onResponse(String paramString) {
						Log.i(getClass().getName(), paramString);
						try {
							JSONObject jsonObject = new JSONObject(paramString);
							int mStateCode = jsonObject
									.getInt("state_code");
							// getString throws when message is absent, which skips the Unity
							// message; only state codes 0 and -1 produce PaySuccess or PayFail.
							jsonObject.getString("message");
							if (!jsonObject.isNull("cp_order_id")) {
								jsonObject.getString("cp_order_id");
							}
							if (mStateCode == 0) {
								Log.d(TAG, "PaySuccess!");
								sendMessage("PaySuccess", "");
							} else if (mStateCode == -1) {
								Log.e(TAG, "PayFail");
								sendMessage("PayFail", "");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	private Intent getRechargeIntent(int amount, int exchangeRatio,
			String strGamebiName, String strOrderId, String strPayDesc) {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 2001);
		// Amounts go into the bundle as strings, so money 6 with ratio 1 yields cp_amount "6" and
		// cp_exchange_ratio "1".
		bundle.putString("cp_amount", amount + "");
		bundle.putString("cp_exchange_ratio", exchangeRatio + "");
		bundle.putString("cp_order_id", strOrderId);
		bundle.putString("cp_pay_desc", strPayDesc);
		bundle.putString("cp_gamebi_name", strGamebiName);
		Intent intent = new Intent(this, DKPaycenterActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	 protected void doSdkLogout() {
	        // This logs out only at the SDK; uid is left unchanged and no message reaches Unity.
	        DkPlatform.doDKUserLogout();
	   }
}
