/*
 * Running it has no effect beyond the cost of scheduling it.
 */
package com.obvetro.meitubao.utils;

/**
 * 空任务，不执行任何操作
 */
public class PlaceholderTask implements Runnable {

	@Override
	public void run() {
	}
}
