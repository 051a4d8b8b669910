package org.afinal.simplecache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small replacement of the ASimpleCache single-file disk cache library, which is not served here.
 * Each key is kept as one file, holding the JSON text, in the "ACache" folder of the app's cache
 * dir, so values survive a restart. A missing or unreadable key reads as null.
 */
public class ACache {
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	/**
	 * A new instance each call, unlike ASimpleCache's shared one, so locks here guard one instance
	 * only.
	 */
	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		dir.mkdirs();
		return new ACache(dir);
	}

	public void put(String key, JSONArray value) {
		write(key, value.toString());
	}

	public void put(String key, JSONObject value) {
		write(key, value.toString());
	}

	public JSONArray getAsJSONArray(String key) {
		String text = read(key);
		if (text == null) {
			return null;
		}
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public JSONObject getAsJSONObject(String key) {
		String text = read(key);
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public boolean remove(String key) {
		return file(key).delete();
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	/**
	 * No size limit or eviction here, unlike ASimpleCache.
	 */
	private synchronized void write(String key, String text) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file(key));
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private synchronized String read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			byte[] data = new byte[(int) f.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return new String(data, 0, off, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
