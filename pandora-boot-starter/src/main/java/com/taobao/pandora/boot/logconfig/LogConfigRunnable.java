/*
 * Runs one logging action, "init" or "destory", for LogConfigUtil and always counts down the
 * shared latch, so the waiting caller is released even if the action throws.
 */
package com.taobao.pandora.boot.logconfig;

import java.util.concurrent.CountDownLatch;

public class LogConfigRunnable implements Runnable {
	private CountDownLatch latch;
	private String action;

	public LogConfigRunnable(CountDownLatch latch, String action) {
		this.latch = latch;
		this.action = action;
	}

	public void run() {
		try {
			if ("init".equals(action)) {
				LogConfigUtil.initLoggingSystem();
			}
			// Any other action string runs nothing but still releases the latch.
			if ("destory".equals(action)){
				LogConfigUtil.destoryLoggingSystem();
			}
		} finally {
			this.latch.countDown();
		}
	}
}
