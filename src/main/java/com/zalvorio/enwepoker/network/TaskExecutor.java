/*
 * Runs request tasks on one shared five-thread pool; tasks beyond five wait in its queue.
 */
package com.zalvorio.enwepoker.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求的启动服务
 */
public class TaskExecutor {
	private static ExecutorService executor = Executors.newFixedThreadPool(5);

	public static void execute(BaseRequestTask task) {
		executor.submit(task);
	}
}
