/*
 * Starts one HandlerThread when the class loads and never quits it; all callers share its queue,
 * so posting a marker and waiting for it shows that earlier work has run.
 */
package com.tellavel.tools.puzzlealarm.others;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs posted work, one piece after another, on a background thread.
 */
public class AsyncHandler {

	private static final Handler handler;

	static {
		HandlerThread thread = new HandlerThread("AsyncHandler");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static void post(Runnable r) {
		handler.post(r);
	}
}
