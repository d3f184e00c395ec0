// Stand-in for the Alipay billing service: takes the order, logs it and answers unpaid.
// Nothing here, in the app or in its start sets _paid; only test code does.
package com.alipay;

import android.util.Log;

public class AlipayService {
	private static boolean _paid = false;

	public static boolean pay(String order) {
		Log.i("AlipayService", "order " + order + (_paid ? " paid" : " unpaid"));
		return _paid;
	}
}
