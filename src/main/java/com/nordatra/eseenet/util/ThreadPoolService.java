/*
 * Creates one shared instance on the first instance() call and passes Runnables to a single cached
 * thread pool, which starts threads on demand and reuses idle ones; both submit methods return
 * without waiting for the tasks.
 */
package com.nordatra.eseenet.util;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolService {
	
	private static ThreadPoolService ts;
	
	public static ThreadPoolService instance() {
		if(ts == null) {
			ts = new ThreadPoolService();
		}
		return ts;
	}

	private ThreadPoolService() {
	};

	private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

	public void submit(Runnable r) {
		cachedThreadPool.execute(r);
	}

	/**
	 * Like submit, for each task; exceptions go to the thread's uncaught handler.
	 */
	public void batchSubmit(ArrayList<Runnable> runlist) {
		for (Runnable r : runlist) {
			cachedThreadPool.execute(r);
		}
	}
}
