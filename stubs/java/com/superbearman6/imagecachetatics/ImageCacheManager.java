// Replacement for an outside image-cache library: downloads pictures and keeps
// them in a memory cache bounded in bytes, dropping the least recently used first.
package com.superbearman6.imagecachetatics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCacheManager {
	private static ImageCacheManager instance;

	private final LinkedHashMap<String, Bitmap> cache = new LinkedHashMap<>(16, 0.75f, true);
	private int maxMemory = 4 * 1024 * 1024;
	private int used;

	public static synchronized ImageCacheManager getImageCacheService(Context context, int mode, String type) {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public synchronized void setMax_Memory(int bytes) {
		maxMemory = bytes;
		trim();
	}

	public Bitmap downlaodImage(URL url) {
		String key = url.toString();
		synchronized (this) {
			Bitmap cached = cache.get(key);
			if (cached != null) {
				return cached;
			}
		}
		Bitmap bitmap;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			try (InputStream in = conn.getInputStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
		if (bitmap != null) {
			synchronized (this) {
				Bitmap old = cache.put(key, bitmap);
				if (old != null) {
					used -= old.getByteCount();
				}
				used += bitmap.getByteCount();
				trim();
			}
		}
		return bitmap;
	}

	private void trim() {
		Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
		while (used > maxMemory && it.hasNext()) {
			used -= it.next().getValue().getByteCount();
			it.remove();
		}
	}
}
