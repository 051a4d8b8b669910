package com.elvonia.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The image loader network images go through: the shared request queue and an in-memory LRU
 * cache of an eighth of the heap.
 */
public class VolleyImageLoader {
	private static ImageLoader _loader;

	public static void init(Context context) {
		int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
		_loader = new ImageLoader(VolleyRequestQueue.instance(context),
				new ImageLoader.ImageCache() {
					@Override
					public Bitmap getBitmap(String url) {
						return cache.get(url);
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						cache.put(url, bitmap);
					}
				});
	}

	public static ImageLoader imageLoader() {
		return _loader;
	}
}
