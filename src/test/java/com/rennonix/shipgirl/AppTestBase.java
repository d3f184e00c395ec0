package com.rennonix.shipgirl;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Runs the app from its launcher under the start's host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected final Start start = new Start();

	/** Starts the app and signs the account in on the login screen. */
	protected Main signIn(String account) throws Exception {
		start.launch();
		start.command("enter " + account);
		return (Main) start.front();
	}

	/** The messages logged under the tag, in order; "game" holds what the native game received. */
	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Lets background threads and the main looper run until the condition holds. */
	protected void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			start.settle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
