/*
 * Tests WorkerNativeCall entry points and Main methods as the game reaches them through Start. It
 * covers the reboot alert and reboot ending the process exactly once each, URL and message
 * handling, pay reaching Main only for a nonzero pay type, and the self-test calls' answers.
 */
package com.rennonix.shipgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.lang.reflect.Field;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class NativeCallTest extends AppTestBase {
	/**
	 * Counts System.exit attempts across the test; runCountingExits adds to it.
	 */
	private int exits = 0;

	/** Runs the command with System.exit counted in place of ending the test JVM. */
	private void runCountingExits(String command) throws Exception {
		// checkPermission allows everything, so only exit is stopped; throwing from checkExit
		// keeps the test JVM alive.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exits++;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			start.command(command);
		} catch (Exception expected) {
			// what System.exit threw, straight or wrapped
		} finally {
			// Removed at once so the rest of the test runs without the manager.
			System.setSecurityManager(null);
		}
		// The exception cut command short before its own settle, so settle runs here.
		start.settle();
	}

	@Test
	public void rebootStartsTheLauncherAndEndsTheProcessOnce() throws Exception {
		signIn("ann");
		runCountingExits("rebootApkAlert");
		assertEquals("更新完成，請重新登入", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Pressing the dialog's button is what restarts at the launcher and exits, once.
		runCountingExits("enter");
		assertEquals(1, exits);
		assertTrue(start.front() instanceof KanLoginActivity);

		start.command("enter bob");
		runCountingExits("gotoLogin");
		// gotoLogin adds no exit; the second one comes only from rebootApk.
		runCountingExits("rebootApk");
		assertEquals(2, exits);
		assertTrue(start.front() instanceof KanLoginActivity);
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void messagesOpenTheirPagesOrAreLogged() throws Exception {
		signIn("ann");
		WorkerNativeCall.handleMessage("OPEN_URL_ZAN");
		assertEquals("https://m.facebook.com/examplegamepage", nextStarted().getDataString());
		WorkerNativeCall.handleMessage("OPEN_URL_PINGLUN");
		assertEquals("https://play.google.com/store/apps/details?id=com.rennonix.shipgirl",
				nextStarted().getDataString());
		WorkerNativeCall.openUrl("http://x.example/a");
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		WorkerNativeCall.handleMessage("OTHER");
		// An unknown message starts no activity.
		assertNull(nextStarted());

		WorkerNativeCall.handleMessage("PRINT_MEM");
		assertTrue(logs("_KANCOLL").contains("start mem check"));
		WorkerNativeCall.handleMessageParam("level=3");
		assertTrue(logs("messageParam").contains("level=3"));
	}

	@Test
	public void payReachesMainOnlyWithAPayType() throws Exception {
		// Main's static instance is cleared, so a pay that reaches Main throws
		// NullPointerException; type 0 must not reach it, type 2 must.
		Field instance = Main.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		WorkerNativeCall.payString("ann");
		WorkerNativeCall.setPayType(0);
		WorkerNativeCall.pay(60);
		WorkerNativeCall.setPayType(2);
		try {
			WorkerNativeCall.pay(60);
			throw new AssertionError("pay did not reach Main");
		} catch (NullPointerException reachedMissingMain) {
		} finally {
			// Pay type is reset so later tests start from 0.
			WorkerNativeCall.setPayType(0);
		}
	}

	@Test
	public void selfTestsAnswer() throws Exception {
		start.launch();
		assertNull(start.command("testVV"));
		assertNull(start.command("testIV 1"));
		// testII answers 1000 plus its argument: 5 gives 1005.
		assertEquals(1005, start.command("testII 5"));
		assertEquals("返回obj【String】类型：3", start.command("testIS 3"));
	}
}
