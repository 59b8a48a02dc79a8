/*
 * Polls a remote image task's status every 5 seconds on a shared scheduled executor and reports
 * each result to a listener. Only one poll runs at a time: a new start cancels the previous future
 * and replaces the static taskId and listener that the running task reads. Polling stops itself on
 * SUCCESS, FAILED or an AppException.
 */
package com.obvetro.meitubao.utils;

import android.content.Context;

import com.obvetro.meitubao.utils.networkutil.AppException;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskPoller {

	public static  ScheduledFuture<?> future;
	public static String taskId;
	public static  TaskListener listener;

	public static void startPolling(Context context, final String taskId,  final TaskListener listener) {
		if (future != null) {
			future.cancel(true);
		}
		// The one-element array lets the anonymous Runnable cancel its own future, which is
		// assigned only after scheduling returns.
		final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
		TaskPoller.taskId = taskId;
		TaskPoller.listener = listener;
		// The first check runs 5 seconds after scheduling, and each later one 5 seconds after the
		// previous one ends; callbacks run on the executor's thread.
		self[0] = future = AppExecutors.getInstance().getScheduledExecutor().scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {

					TextToImageInfo textToImageInfo = MeituApi.getInstance().getAgeResult(taskId);

					if (textToImageInfo.getStatus().equals("FAILED")) {
						self[0].cancel(true);
						TaskPoller.getListener().onFailed(TaskPoller.getTaskId());
					} else if (textToImageInfo.getStatus().equals("PENDING")) {
						TaskPoller.getListener().onPending(textToImageInfo.getPosition(), TaskPoller.getTaskId());
					}else if(textToImageInfo.getStatus().equals("STARTED")){
						TaskPoller.getListener().onProgress(TaskPoller.getTaskId());
					}else if(textToImageInfo.getStatus().equals("RETRY")){
						TaskPoller.getListener().onProgress(TaskPoller.getTaskId());
					}else if (textToImageInfo.getStatus().equals("SUCCESS")) {
						self[0].cancel(true);
						TaskPoller.getListener().onSuccess(textToImageInfo, TaskPoller.getTaskId());
					}


				} catch (AppException e) {
					self[0].cancel(true);
					TaskPoller.getListener().onFailed(TaskPoller.getTaskId());
					e.printStackTrace();
				}
			}
		}, 5, 5, TimeUnit.SECONDS);
	}

	public static ScheduledFuture getFuture() {
		return future;
	}

	public static String getTaskId() {
		return taskId;
	}

	public static TaskListener getListener() {
		return listener;
	}

	public interface TaskListener {
		void onProgress(String taskId);

		void onPending(int position,String taskId);

		void onSuccess(TextToImageInfo ossTaskListResult,String taskId);

		void onFailed(String taskId);
	}

}
