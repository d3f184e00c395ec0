/*
 * Runs tasks on one shared cached pool, which reuses idle threads and creates new ones when none
 * are free.
 */
package com.rennonix.shipgirl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {
	private static final ExecutorService _pool = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		_pool.execute(runnable);
	}
}
