/*
 * Keeps one shared instance. startPay builds the order text on the caller's thread, runs the
 * blocking AlipayService.pay on the shared pool and posts the outcome back to the main looper.
 * There Main.payReturn gets 1 or 0, and a failed payment also shows a toast.
 */
package com.rennonix.shipgirl.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.alipay.AlipayService;
import com.rennonix.jianniangshoucang.R;
import com.rennonix.shipgirl.Lang;
import com.rennonix.shipgirl.Main;
import com.rennonix.shipgirl.ThreadPoolUtils;

/** Builds the player's orders, asks the billing service off the main thread and reports back to the game. */
public class PayCenter {
	private static PayCenter _instance = null;
	/**
	 * Static and overwritten on every getInstance call, so the toast uses the context from the
	 * latest call.
	 */
	private static Context _context = null;

	private final Handler _handler = new Handler(Looper.getMainLooper());
	/**
	 * Goes into each order as user=; the text "null" is used if setUserName was never called.
	 */
	private String _userName = null;

	public static PayCenter getInstance(Context context) {
		_context = context;
		if (_instance == null) {
			_instance = new PayCenter();
		}
		return _instance;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}

	public void startPay(int pay_count, String productid, String subject,
			String body, int num, int price) {
		// Values are joined unencoded: (1, "gem01", "Gems", "Pack", 2, 60) for ann gives
		// user=ann&pay_count=1&productid=gem01&subject=Gems&body=Pack&num=2&price=60.
		final String order = "user=" + _userName + "&pay_count=" + pay_count
				+ "&productid=" + productid + "&subject=" + subject
				+ "&body=" + body + "&num=" + num + "&price=" + price;
		Log.i("_KANCOLLE_", "pay order:" + order);
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				final boolean paid = AlipayService.pay(order);
				// pay blocks, so it runs off the main thread; posting to the main-looper handler
				// keeps Main.payReturn and the Toast on the main thread.
				_handler.post(new Runnable() {
					public void run() {
						payResult(paid);
					}
				});
			}
		});
	}

	private void payResult(boolean paid) {
		Log.i("_KANCOLLE_", "pay result:" + paid);
		if (paid) {
			Main.payReturn(1);
		} else {
			Main.payReturn(0);
			Toast.makeText(_context, Lang.getString(R.string.pay_cancel_alert),
					Toast.LENGTH_LONG).show();
		}
	}
}
