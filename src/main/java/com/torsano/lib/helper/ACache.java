/*
 * Stores each key's value in a file under <cacheDir>/ACache named by the decimal string of
 * key.hashCode(), written and read with Java object streams. Every read, write and delete locks on
 * the ACache class, so separate instances made by get() do not interleave on the same file. Errors
 * are printed and swallowed: put() returns silently and reads fall back to null or the given
 * default.
 */
package com.torsano.lib.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable values kept as files under the cache dir, so they survive process restarts.
 */
public class ACache {

	private final File mDir;

	private ACache(File dir) {
		mDir = dir;
		mDir.mkdirs();
	}

	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		// For example, the key "a" hashes to 97, so its file is named "97".
		return new File(mDir, String.valueOf(key.hashCode()));
	}

	public void put(String key, Serializable value) {
		synchronized (ACache.class) {
			ObjectOutputStream out = null;
			try {
				out = new ObjectOutputStream(new FileOutputStream(file(key)));
				out.writeObject(value);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(out);
			}
		}
	}

	/**
	 * null when nothing is stored or the stored value cannot be read.
	 */
	public Object getAsObject(String key) {
		synchronized (ACache.class) {
			File file = file(key);
			if (!file.exists()) {
				return null;
			}
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(file));
				return in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				close(in);
			}
		}
	}

	public boolean getAsBoolean(String key, boolean defaultValue) {
		Object value = getAsObject(key);
		// A missing value, an unreadable one, or one that is not a Boolean all yield defaultValue.
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public boolean remove(String key) {
		synchronized (ACache.class) {
			return file(key).delete();
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
