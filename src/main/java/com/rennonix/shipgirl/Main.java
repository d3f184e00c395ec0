/*
 * Hosts the game's native activity and serves as its Java-side bridge. onCreate records the single
 * instance, builds a main-thread handler, collects device info and the files directory, and loads
 * the native library before the native activity starts. The static native methods hand values back
 * to the engine. The public instance methods do the platform work the engine asks for: login and
 * logout, purchases through the payment center, push messages, overlay text input and restarts.
 * Some results wait in fields until a later call pushes them out, such as the phone info string,
 * the files path and a created player name.
 */
package com.rennonix.shipgirl;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.rennonix.jianniangshoucang.R;
import com.rennonix.shipgirl.alipay.PayCenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.xmlpull.v1.XmlPullParser;

public class Main extends NativeActivity {
	/**
	 * Callback that receives a boolean payload-verification result.
	 */
	public interface verifyPayloadHandler {
		void result(Boolean result);
	}

	static final String TAG = "ShipGirls";
	static final int RC_REQUEST = 10001;
	private static final int REQUEST_CODE_PLAYER_NAME = 101;
	private static final int CODE_REBOOT_APK_ALERT = 102;

	/**
	 * Set in onCreate and null until then, so any caller of getInstance must run after onCreate.
	 */
	private static Main _instance = null;
	/**
	 * Query-style string built once in onCreate by GetPhoneInfoString and sent later by
	 * getPhoneInfo.
	 */
	private String _phoneInfo = null;
	private String _externalPath = null;
	/**
	 * Name returned by the create-player activity, held until doActiveCheck passes it on and
	 * clears it.
	 */
	private String _playerName = null;

	/**
	 * The text field currently attached as a window overlay, or null when none is shown.
	 */
	private EditText _editText = null;

	private ArrayList _reminderIDList = new ArrayList();

	/**
	 * Latches on the first rebootApk call so the restart runs only once.
	 */
	private Boolean _calledReboot = false;

	private String _pageName = "Main";

	/**
	 * Created in onCreate on the thread running it, so messages posted from other threads are
	 * handled on that thread.
	 */
	private Handler _handler = null;

	public static Main getInstance() {
		return _instance;
	}

	public void onResume() {
		Log.i("_KANCOLLE_", "java.Main.onResume");
		super.onResume();
		MobclickAgent.onPageStart(_pageName); // 统计页面
		MobclickAgent.onResume(this);

		if (Config.KEEP_SCREEN_ON) {
			// A new lock is created and acquired on each resume, and onPause releases it, pairing
			// each acquire with one release.
			wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
					.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
							"ShipGirls");
			wakeLock.acquire();
		}
	}

	public void onPause() {
		Log.i("_KANCOLLE_", "java.Main.onPause");
		super.onPause();
		MobclickAgent.onPageEnd(_pageName); // 统计页面
		MobclickAgent.onPause(this);

		// The null check covers a pause that arrives before any resume has acquired a lock.
		if (Config.KEEP_SCREEN_ON && wakeLock != null) {
			wakeLock.release();
		}
	}

	protected void onDestroy() {
		super.onDestroy();// 不写log

	}

	void setWaitScreen(boolean set) {
	}

	private PowerManager.WakeLock wakeLock = null;

	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {

		if (Config.KEEP_SCREEN_ON) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		if (Config.UMENG_MESSAGE_ENABLE) {
			PushAgent.getInstance(this).onAppStart();
			String token = PushAgent.getInstance(this).getRegistrationId();
			Log.i("_KANCOLLE_", "main. umeng token:" + token);
			KanMessage.getInstance(this).setDeviceToken(token);
		}
		_instance = this;

		// The no-argument Handler binds to the current thread's looper, so the dialog below is
		// built on the thread running onCreate even when rebootApkAlert is called from another
		// thread.
		_handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CODE_REBOOT_APK_ALERT:
					String msgText = "更新完成，請重新登入";
					new AlertDialog.Builder(Main.this)
							.setTitle(msgText)
							.setPositiveButton("確定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Tapping the button restarts the app through
											// rebootApk.
											rebootApk();
										}
									}).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		_phoneInfo = GetPhoneInfoString();
		Log.i("phone_info", _phoneInfo);

		File filesDir = getFilesDir();
		_externalPath = filesDir.getAbsolutePath();

		// Loads the native library only when the helper reports it is not loaded yet; a failure is
		// logged and startup continues.
		if (!Cocos2dxHelper.getLoadedSo()) {
			// 加载c++运行环境
			try {
				Cocos2dxHelper.tryLoadSoSimple(this);
			} catch (Exception e) {
				Log.i("Main.Error", "");
				e.printStackTrace();
			}
		}

		// Called last so the native library is already in place when NativeActivity starts its
		// native code.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reads one byte at a time until read returns -1, then decodes the buffer with the platform
	 * default charset; an empty stream gives an empty string, and the stream is left open.
	 */
	public String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int n; (n = in.read()) != -1;) {
			out.write(n);
		}
		return out.toString();
	}

	/**
	 * Logs the message as an error and also shows it to the user in an alert.
	 */
	void complain(String message) {
		Log.e(TAG, "**** IABHelper Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * The neutral button has no listener, so it only dismisses the dialog.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	public static native void payReturn(int ret);

	public static native void shareReturn(int ret);

	public static native void setExternalPath(String value);

	public static native void reportPhoneInfo(String value);

	public static native void setPlatformLoginParam(String param1,
			String param2, String param3, String param4);

	public static native void inputPlayerNameReturn(String name);

	/**
	 * Reads login values from the intent that started this activity. Nothing is forwarded unless
	 * both UserID and Token are present, though LoginVer may still be null. When they are present,
	 * UserID becomes the payment center's user name, and all four values go to the engine together
	 * with the app name from resources.
	 */
	public void checkPlatformLoginParam() {
		Intent intent = getIntent();
		String UserID = intent.getStringExtra("UserID");
		String Token = intent.getStringExtra("Token");
		String LoginVer = intent.getStringExtra("LoginVer");
		if (UserID == null || Token == null) {
		} else {
			String AppName = getString(R.string.app_name);
			Log.i("_KANCOLLE_", "account:" + UserID + ","
					+ LoginVer + "," + AppName);
			PayCenter.getInstance(this).setUserName(UserID);
			setPlatformLoginParam(UserID, Token, LoginVer, AppName);
		}

	}

	/**
	 * Joins telephony and build fields into one query-style string whose first key has no leading
	 * ampersand, e.g. "DeviceId=...&DeviceSoftwareVersion=...&...&PackageName=...". Values are not
	 * URL-encoded, and a null value appears as the text "null".
	 */
	private String GetPhoneInfoString() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);

		String DeviceId = "DeviceId=" + tm.getDeviceId();
		String DeviceSoftwareVersion = "&DeviceSoftwareVersion="
				+ tm.getDeviceSoftwareVersion();
		String NetworkCountryIso = "&NetworkCountryIso="
				+ tm.getNetworkCountryIso();
		String NetworkOperator = "&NetworkOperator=" + tm.getNetworkOperator();
		String NetworkOperatorName = "&NetworkOperatorName="
				+ tm.getNetworkOperatorName();
		String NetworkType = "&NetworkType=" + tm.getNetworkType();
		String PhoneType = "&PhoneType=" + tm.getPhoneType();
		String SimCountryIso = "&SimCountryIso=" + tm.getSimCountryIso();
		String SimOperator = "&SimOperator=" + tm.getSimOperator();
		String SimOperatorName = "&SimOperatorName=" + tm.getSimOperatorName();
		String SimSerialNumber = "&SimSerialNumber=" + tm.getSimSerialNumber();
		String SimState = "&SimState=" + tm.getSimState();
		String SubscriberId = "&SubscriberId=" + tm.getSubscriberId();

		String Model = "&Model=" + android.os.Build.MODEL;
		String SDK = "&SDK=" + android.os.Build.VERSION.SDK;
		String OSVersion = "&OSVersion=" + android.os.Build.VERSION.RELEASE;
		String Brand = "&Brand=" + android.os.Build.BRAND;
		String Manufacturer = "&Manufacturer=" + android.os.Build.MANUFACTURER;
		String PkgName = "&PackageName=" + getPackageName();

		String ret = DeviceId + DeviceSoftwareVersion + NetworkCountryIso
				+ NetworkOperator + NetworkOperatorName + NetworkType
				+ PhoneType + SimCountryIso + SimOperator + SimOperatorName
				+ SimSerialNumber + SimState + SubscriberId + Model + SDK
				+ OSVersion + Brand + Manufacturer + PkgName;

		return ret;
	}

	/**
	 * Handles only the create-player request. A missing intent, missing extras or missing type
	 * ends quietly, and only the type "create_player" stores the name for doActiveCheck.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "Main.onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);
		if (requestCode == REQUEST_CODE_PLAYER_NAME) {
			if (data == null) {
				return;
			}
			Bundle bData = data.getExtras();
			if (bData == null) {
				return;
			}
			String type = bData.getString("type");
			if (type == null) {
				return;
			}
			if (type.equals("create_player")) {
				_playerName = bData.getString("player_name");
				Log.i("_KANCOLLE", _playerName);

			}
		}
	}

	/**
	 * Sends the string collected in onCreate to the engine without recomputing it.
	 */
	public void getPhoneInfo() {
		reportPhoneInfo(_phoneInfo);
	}

	public void pay(final int type, final String desc, final int price) {

	}

	public void share() {

	}

	public void doPlatformLogout() {
		Intent intent = new Intent();
		intent.setClass(this, KanLoginActivity.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Forwards the order to the payment center, which takes subject and body before num and price.
	 */
	public void doPlatformBuyItem(int pay_count, String productid, int num,
			int price, String subject, String body) {
		Log.i("_KANCOLLE_", " main buy ");
		PayCenter.getInstance(this).startPay(pay_count, productid, subject,
				body, num, price);
	}

	/**
	 * availMem is in bytes, and shifting right by 10 divides by 1024, so 2,097,152 bytes is logged
	 * as 2048k.
	 */
	public void displayBriefMemory() {
		String tag = "_KANCOLL";
		Log.i(tag, "start mem check");
		ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		Log.i(tag, "系统剩余内存:" + (info.availMem >> 10) + "k/");
		Log.i(tag, "系统是否处于低内存运行：" + info.lowMemory);
		Log.i(tag, "当系统剩余内存低于" + info.threshold + "时就看成低内存运行");
		Log.i(tag, info.toString());
	}

	public void gotoLogin() {
		Intent intent = new Intent();
		intent.setClass(this, KanLoginActivity.class);
		startActivity(intent);
		this.finish();
	}

	public void cancelReminder() {
	}

	private void initCalendars() {

	}

	public void setReminder(String title, String msg, int offset_sec) {
	}

	/**
	 * Removes any earlier overlay first, so at most one field is attached. The plain-text field is
	 * then added as its own window with the given size and position.
	 */
	public void showInput(int x, int y, int width, int height) {
		removeInput();
		EditText editText = new EditText(this);
		editText.setBackgroundColor(Color.BLUE);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
		wl.height = height;
		wl.width = width;
		wl.x = x;
		wl.y = y;

		getWindowManager().addView(editText, wl);

		_editText = editText;
		_editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				_editText.getText().toString();
			}
		});
	}

	/**
	 * The reply comes back to onActivityResult under REQUEST_CODE_PLAYER_NAME.
	 */
	public void gotoInputActivity(String playerName) {

		Bundle data = new Bundle();
		data.putString("player_name", playerName);

		Intent intent = new Intent();
		intent.putExtras(data);
		intent.setClass(this, CreatePlayerActivity.class);
		startActivityForResult(
				intent,
				REQUEST_CODE_PLAYER_NAME
		);

	}

	/**
	 * Adds a wrap-content text view as a separate window; removeInput does not remove it.
	 */
	public void showInputLayer() {
		XmlPullParser parser = getResources().getXml(R.layout.create_player);
		Xml.asAttributeSet(parser);

		TextView textView = new TextView(this);
		textView.setContentDescription("ALL--IN--HERE");
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindowManager().addView(textView, p);
	}

	/**
	 * With no field shown, this only resets the field to null.
	 */
	public void removeInput() {
		if (_editText != null) {
			getWindowManager().removeView(_editText);
		}
		_editText = null;
	}

	/**
	 * Posts a message instead of showing the dialog directly, so the dialog is built on the
	 * handler's thread; if onCreate has not run yet, the request is dropped.
	 */
	public void rebootApkAlert() {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = CODE_REBOOT_APK_ALERT;
			_handler.sendMessage(msg);
		}
	}

	/**
	 * Starts the app's own launch intent with NEW_TASK and CLEAR_TOP, then ends the process with
	 * System.exit so the launch begins in a fresh process; the latch turns later calls into
	 * no-ops.
	 */
	public void rebootApk() {
		if (!_calledReboot) {
			_calledReboot = true;
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			System.exit(0);

		}
	}

	/**
	 * Delivers a pending name once: the field is cleared after the hand-off, so a second call with
	 * no new result sends nothing.
	 */
	public void doActiveCheck() {
		if (_playerName != null) {
			inputPlayerNameReturn(_playerName);
			_playerName = null;
		}
	}

	/**
	 * Sends the internal files directory path captured in onCreate.
	 */
	public void getExternalPath() {
		setExternalPath(_externalPath);
	}

	/**
	 * time_out is converted to its decimal text before being handed on, e.g. 300 becomes "300".
	 */
	public void sendUmengMessage(String title, int time_out, String desc,
			String msg) {
		KanMessage.getInstance(this).sendMessage(title, time_out + "", desc,
				msg);

	}

	public void removeUmengMessage() {
		KanMessage.getInstance(this).removeAllMessages();

	}

	/**
	 * The message is dropped if onCreate has not created the handler yet.
	 */
	public void sendMessageToHandler(Message msg) {
		if (_handler != null) {
			_handler.sendMessage(msg);
		}
	}

	/**
	 * Returns 1 when this package's process is in the foreground, 0 when it is found at any other
	 * importance, and -1 when no running process has the package name; only the first match is
	 * checked.
	 */
	public int getBackgroundState(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获得系统里正在运行的所有进程
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();

		int ret = -1;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				ret = (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) ? 1
						: 0;
				break;
			}
		}
		return ret;
	}

}
