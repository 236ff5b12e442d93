/*
 * Stand-in for Google Play services (tasks): work that finishes later with a result or an exception.
 * The real Play services run on the device, which cannot be had here. This small real Task is made by
 * Tasks.call: the listeners are called on the main looper once it is done (at once, posted, if it already is).
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<Runnable> pending = new ArrayList<Runnable>();
	private boolean complete;
	private TResult result;
	private Exception exception;

	Task() {
	}

	synchronized void finish(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
		this.complete = true;
		for (Runnable r : pending) {
			main.post(r);
		}
		pending.clear();
	}

	private synchronized void whenDone(Runnable r) {
		if (complete) {
			main.post(r);
		} else {
			pending.add(r);
		}
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
		whenDone(new Runnable() {
			@Override
			public void run() {
				if (exception == null) {
					listener.onSuccess(result);
				}
			}
		});
		return this;
	}

	public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
		whenDone(new Runnable() {
			@Override
			public void run() {
				if (exception != null) {
					listener.onFailure(exception);
				}
			}
		});
		return this;
	}
}
