/*
 * Runs doPlatformBuyItem through PayCenter and checks what the game and the player see.
 * AlipayService's static _paid flag chooses whether the order is paid or unpaid.
 */
package com.rennonix.shipgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alipay.AlipayService;
import com.rennonix.jianniangshoucang.R;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends AppTestBase {

	@Test
	public void anUnpaidOrderReturnsZeroAndTellsThePlayer() throws Exception {
		Main main = signIn("ann");
		start.command("checkPlatformLoginParam");
		start.command("doPlatformBuyItem 1 gem01 2 60 Gems Pack");
		await(() -> logs("game").contains("payReturn(0)"));
		// The order text shows the argument mapping: "1 gem01 2 60 Gems Pack" becomes pay_count,
		// productid, num, price, subject, body.
		assertEquals(Arrays.asList("order user=ann&pay_count=1&productid=gem01&subject=Gems&body=Pack&num=2&price=60 unpaid"),
				logs("AlipayService"));
		assertEquals(main.getString(R.string.pay_cancel_alert), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPaidOrderReturnsOne() throws Exception {
		// _paid is set by reflection and reset in finally so later tests see unpaid orders again.
		Field paid = AlipayService.class.getDeclaredField("_paid");
		paid.setAccessible(true);
		paid.set(null, true);
		try {
			signIn("ann");
			start.command("doPlatformBuyItem 1 gem01 2 60 Gems Pack");
			await(() -> logs("game").contains("payReturn(1)"));
			// A paid order shows no toast.
			assertNull(ShadowToast.getLatestToast());
		} finally {
			paid.set(null, false);
		}
	}
}
