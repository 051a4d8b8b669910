package com.elvonia.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The process's one Volley request queue, created on first use with the application context.
 */
public class VolleyRequestQueue {
	private static RequestQueue _queue;

	/**
	 * Synchronized so two threads cannot each create a queue.
	 */
	public static synchronized RequestQueue instance(Context context) {
		if (_queue == null) {
			// The application context keeps the queue from holding on to an activity.
			_queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return _queue;
	}
}
