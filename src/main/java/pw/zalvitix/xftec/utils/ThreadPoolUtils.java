/*
 * Runs tasks on one cached pool shared by all callers; the pool reuses idle threads and creates
 * new ones when none are free.
 */
package pw.zalvitix.xftec.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务共用的线程池
 */
public class ThreadPoolUtils {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void execute(Runnable r) {
		POOL.execute(r);
	}
}
