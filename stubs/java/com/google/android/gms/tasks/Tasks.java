/*
 * Stand-in for Google Play services (tasks): runs work on an executor as a Task.
 * The real Play services run on the device, which cannot be had here.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Tasks {

	private Tasks() {
	}

	public static <TResult> Task<TResult> call(Executor executor, final Callable<TResult> callable) {
		final Task<TResult> task = new Task<TResult>();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.finish(callable.call(), null);
				} catch (Exception e) {
					task.finish(null, e);
				}
			}
		});
		return task;
	}
}
