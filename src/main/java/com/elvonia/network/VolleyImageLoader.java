package com.elvonia.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView.ScaleType;

import com.android.volley.toolbox.ImageLoader;

/**
 * The image loader network images go through: the shared request queue and an in-memory LRU
 * cache of an eighth of the heap. A url that is a file path (a picked or cropped photo) is decoded
 * from disk instead of requested.
 */
public class VolleyImageLoader {
	private static ImageLoader _loader;

	public static void init(Context context) {
		// Cache size in KB: a 256 MB heap gives 262144 / 8 = 32768 KB.
		int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counted in KB to match the cache size; a 1080x1920 ARGB_8888 bitmap counts 8100
				// KB.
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
				}) {
			@Override
			public ImageContainer get(String requestUrl, ImageListener listener, int maxWidth,
					int maxHeight, ScaleType scaleType) {
				if (requestUrl == null || !requestUrl.startsWith("/")) {
					return super.get(requestUrl, listener, maxWidth, maxHeight, scaleType);
				}
				// A local picture skips the memory cache and is decoded again on the calling
				// thread every time.
				ImageContainer container = new ImageContainer(
						decodeFile(requestUrl, maxWidth, maxHeight), requestUrl, null, null);
				// Answered as immediate, before get returns, so the caller sees the bitmap at
				// once.
				listener.onResponse(container, true);
				return container;
			}
		};
	}

	/**
	 * Halves the picture while it still covers the view's size, as Volley's own sampling does for
	 * a fetched one; a size of 0 keeps the full picture.
	 */
	private static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For 4000x3000 into 900x600, the sample size becomes 4: 1000x750 still covers the view,
		// while 8 would give only 500x375.
		while (maxWidth > 0 && maxHeight > 0 && options.outWidth / (sample * 2) >= maxWidth
				&& options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Null until init has run.
	 */
	public static ImageLoader imageLoader() {
		return _loader;
	}
}
