/*
 * Static entry points that forward calls to the current Main activity and keep a little payment
 * state. Every forwarding method reads Main.getInstance(), so none of them should run before
 * Main.onCreate has set it. Payment takes several calls: payString and setPayType store the user
 * name and type, and pay then uses both.
 */
package com.rennonix.shipgirl;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class WorkerNativeCall {

	/**
	 * Set by payString and passed to Main.pay as its description argument.
	 */
	public static String userName = "";
	/**
	 * Zero means no type has been set; pay forwards only for values above zero.
	 */
	public static int payType = 0;
	private static String _messageParam = "";

	public static void testVV() {
		Log.e("Test", "test void void");
	}

	public static void testIV(int a) {
		Log.e("Test", "test int void" + a);
	}

	/**
	 * Returns the argument plus 1000, e.g. 5 gives 1005.
	 */
	public static int testII(int a) {
		Log.e("Test", "test int int");
		return a + 1000;
	}

	public static String testIS(int a) {
		Log.e("Test", "test int String");
		return "返回obj【String】类型：" + a;
	}

	public static void payString(String userName) {
		Log.e("Test.payString:", userName);
		WorkerNativeCall.userName = userName;
	}

	public static void setPayType(int type) {
		WorkerNativeCall.payType = type;
		Log.e("Test.setPayType:type ", "" + payType);
	}

	/**
	 * With payType at 0 or below, the call is only logged.
	 */
	public static void pay(int money) {
		Log.e("Test.pay:money ", "" + money);

		if(payType > 0){
			Main.getInstance().pay(payType, userName, money);
		}
	}

	public static void paySid(String sid) {
		Log.e("paySid ", sid);
	}

	public static void handleMessageParam(String messageParam) {
		_messageParam = messageParam;
		Log.i("messageParam", messageParam);
	}

	/**
	 * Only three exact strings trigger an action: two open fixed web pages in a viewer and one
	 * logs memory, while any other message is only logged. The message must be non-null because
	 * equals is called on it.
	 */
	public static void handleMessage(String message) {
		Log.i("kancoll.message", message);
		if (message.equals("OPEN_URL_ZAN")) {
			Intent intent = new Intent();
			intent.setData(Uri.parse("https://m.facebook.com/examplegamepage"));
			intent.setAction(Intent.ACTION_VIEW);// "android.intent.action.VIEW"
			Main.getInstance().startActivity(intent);
		} else if (message.equals("OPEN_URL_PINGLUN")) {
			Intent intent = new Intent();
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.rennonix.shipgirl"));
			intent.setAction(Intent.ACTION_VIEW);// "android.intent.action.VIEW"
			Main.getInstance().startActivity(intent);
		}  else if (message.equals("PRINT_MEM")) {
			Log.i("kancoll.message", "print memory");
			Main.getInstance().displayBriefMemory();

		}
	}

	public static void share() {
		Main.getInstance().share();
	}

	public static void getPhoneInfo() {
		Log.e("tag", "getPhoneInfo ");
		Main.getInstance().getPhoneInfo();
	}

	public static void checkPlatformLoginParam() {
		Log.i("_KANCOLLE_", "checkPlatformLoginParam in java");
		Main.getInstance().checkPlatformLoginParam();
	}

	public static void doPlatformBuyItem(int pay_count,String productid, int num,
			int price, String subject, String body) {
		Log.i("_KANCOLLE_", "doPlatformBuyItem in java");
		Main.getInstance().doPlatformBuyItem(pay_count,productid, num, price, subject,
				body);
	}

	public static void doPlatformLogout() {
		Main.getInstance().doPlatformLogout();
	}

	/**
	 * Restarts the app through rebootApk instead of calling Main.gotoLogin.
	 */
	public static void gotoLogin() {
		Main.getInstance().rebootApk();
	}

	public static void setReminder(String type, String event_title, String msg, int offset) {
	}

	public static void cancelReminder() {
	}

	public static void rebootApk() {
		Main.getInstance().rebootApk();
	}

	public static void rebootApkAlert() {
		Main.getInstance().rebootApkAlert();
	}

	public static void showInput(int x, int y, int width, int height) {
		Main.getInstance().showInput(x, y, width, height);
	}

	public static void removeInput() {
		Main.getInstance().removeInput();
	}

	public static void gotoInputActivity(String playerName) {
		Main.getInstance().gotoInputActivity(playerName);
	}

	public static void doActiveCheck() {
		Main.getInstance().doActiveCheck();
	}

	public static void doShowPublicNotice() {
	}

	/**
	 * Parses the url exactly as given and opens it with ACTION_VIEW from the Main activity.
	 */
	public static void openUrl(String url) {
		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		intent.setAction(Intent.ACTION_VIEW);// "android.intent.action.VIEW"
		Main.getInstance().startActivity(intent);
	}

	public static void getExternalPath() {
		Main.getInstance().getExternalPath();
	}

}
