/*
 * Drives the app through Start as the native game would: game calls are made by name with
 * start.command, and their effects are read from logs tagged "game", "PushAgent" and the analytics
 * tag. It covers sign-in, what Main hands the game at start, the keep-screen-on flag and wake lock
 * across pause, logout back to login, floating input views and the background-state answer.
 */
package com.rennonix.shipgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.PowerManager;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

public class GameStartTest extends AppTestBase {

	@Test
	public void theLauncherSignsInOnlyANonEmptyAccount() throws Exception {
		start.launch();
		// An empty account stays on the login screen and registers no push alias.
		start.command("enter");
		assertTrue(start.front() instanceof KanLoginActivity);
		assertEquals(Collections.emptyList(), logs("PushAgent"));

		start.command("enter ann");
		Main main = (Main) start.front();
		assertEquals("ann", main.getIntent().getStringExtra("UserID"));
		assertTrue(main.getIntent().getStringExtra("Token").length() > 0);
		// await lets background work and the main looper run until the alias log line appears.
		await(() -> logs("PushAgent").contains("addAlias ann SINA_WEIBO"));
	}

	@Test
	public void gameStartLoadsTheGameAndHandsItTheLogin() throws Exception {
		Main main = signIn("ann");
		assertTrue(Cocos2dxHelper.getLoadedSo());
		// Keep-screen-on is a window flag, so it is checked by masking the window's attribute
		// flags.
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		start.command("checkPlatformLoginParam");
		start.command("getPhoneInfo");
		start.command("getExternalPath");

		String token = main.getIntent().getStringExtra("Token");
		// The game receives the account, the token from Main's intent, a null and a fixed game
		// name, and these are the first three game calls in order.
		assertEquals("setPlatformLoginParam(ann, " + token + ", null, ShipGirls)", logs("game").get(0));
		assertTrue(logs("game").get(1).matches(
				"reportPhoneInfo\\(DeviceId=.*&PackageName=com.rennonix.jianniangshoucang\\)"));
		assertEquals("setExternalPath(" + main.getFilesDir().getAbsolutePath() + ")", logs("game").get(2));
	}

	@Test
	public void withoutLoginExtrasNothingIsPassed() throws Exception {
		start.launch();
		// Opens Main directly, with no UserID or Token extras.
		start.front().startActivity(new android.content.Intent(start.front(), Main.class));
		start.settle();
		start.command("checkPlatformLoginParam");
		// With no login extras, checkPlatformLoginParam passes nothing to the game.
		assertEquals(Collections.emptyList(), logs("game"));
	}

	@Test
	public void theWakeLockIsHeldOnlyWhileResumed() throws Exception {
		signIn("ann");
		// The latest wake lock is the one taken on resume; opening the name screen pauses Main and
		// must release it.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		start.command("gotoInputActivity Ann");
		assertFalse(lock.isHeld());
		// Page start and resume come first; page end and pause follow when the name screen covers
		// Main.
		assertEquals(Arrays.asList("onPageStart Main", "onResume Main", "onPageEnd Main", "onPause Main"),
				logs("MobclickAgent"));
	}

	@Test
	public void logoutReturnsToTheLoginScreen() throws Exception {
		Main main = signIn("ann");
		start.command("doPlatformLogout");
		assertTrue(start.front() instanceof KanLoginActivity);
		// Logout finishes Main, and the settle inside command destroys it.
		assertTrue(main.isDestroyed());

		start.command("enter bob");
		main = (Main) start.front();
		// gotoLogin is called directly rather than through command, so settle must run before the
		// login screen opens and Main is destroyed.
		main.gotoLogin();
		start.settle();
		assertTrue(start.front() instanceof KanLoginActivity);
		assertTrue(main.isDestroyed());
	}

	@Test
	public void inputFieldsComeAndGoFromTheWindow() throws Exception {
		signIn("ann");
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// Each floating input adds one root view to the window manager, so the count before and
		// after shows whether it was removed.
		int before = windows.getViewRootNames().length;
		start.command("showInput 0 0 200 40");
		String[] names = windows.getViewRootNames();
		assertTrue(windows.getRootView(names[names.length - 1]) instanceof EditText);
		start.command("removeInput");
		// A second removeInput with nothing shown must be harmless and leave the count unchanged.
		start.command("removeInput");
		assertEquals(before, windows.getViewRootNames().length);

		start.command("showInputLayer");
		names = windows.getViewRootNames();
		TextView label = (TextView) windows.getRootView(names[names.length - 1]);
		// The input layer is a TextView root identified by its content description.
		assertEquals("ALL--IN--HERE", label.getContentDescription());
	}

	@Test
	public void backgroundStateFollowsTheProcessList() throws Exception {
		Main main = signIn("ann");
		// Expected answers: 1 with the default process list, 0 once this package's process is
		// listed as cached, and -1 once no listed process has this package's name.
		assertEquals(1, start.command("getBackgroundState"));
		RunningAppProcessInfo process = new RunningAppProcessInfo(main.getPackageName(), 1, null);
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(main.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(process));
		assertEquals(0, start.command("getBackgroundState"));
		process.processName = "other.app";
		shadowOf(main.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(process));
		assertEquals(-1, start.command("getBackgroundState"));
	}
}
