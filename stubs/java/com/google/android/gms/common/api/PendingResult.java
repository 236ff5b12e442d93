/*
 * Stand-in for Google Play services (common.api): the result of a call that is still running.
 * The real Play services run as a service on the device, which cannot be had here. Here the work runs on a
 * background thread as soon as the result is made; await() blocks until it is done, and setResultCallback delivers
 * the result on the main looper. A failed or timed-out call yields the failed result that the API making it gives.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class PendingResult<R extends Result> {

	/** The background threads that run the stand-in's calls (Play services' own process, on a device). */
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "play-services-standin");
			t.setDaemon(true);
			return t;
		}
	});

	private final FutureTask<R> task;

	/** Made by the stand-in's APIs only: starts the work at once. */
	protected PendingResult(Callable<R> work) {
		task = new FutureTask<R>(work);
		WORKERS.execute(task);
	}

	/** The result to hand out when the work failed or timed out. */
	protected abstract R createFailedResult(Status status);

	/**
	 * Blocks on any thread, the main one included; Play services throws IllegalStateException when
	 * await is called on the UI thread.
	 */
	public R await() {
		try {
			return task.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return createFailedResult(new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString()));
		} catch (ExecutionException e) {
			return createFailedResult(new Status(CommonStatusCodes.INTERNAL_ERROR, e.getCause().toString()));
		}
	}

	public R await(long time, TimeUnit unit) {
		try {
			return task.get(time, unit);
		} catch (TimeoutException e) {
			return createFailedResult(new Status(CommonStatusCodes.TIMEOUT));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return createFailedResult(new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString()));
		} catch (ExecutionException e) {
			return createFailedResult(new Status(CommonStatusCodes.INTERNAL_ERROR, e.getCause().toString()));
		}
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				final R result = await();
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		});
	}
}
