/*
 * Wraps one named SharedPreferences file and hands out one cached wrapper for each file name. The
 * wrappers are held through soft references, so the garbage collector may drop a wrapper that is
 * not in use and a later call builds a new one. A write picks the editor method from the runtime
 * type of the value and commits synchronously. A read picks the getter from the type of the
 * default value. A wrapper built without a context has no preferences, so each of its methods does
 * nothing or returns null or false.
 */
package com.torsano.lib.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SpfUtils {

	public static final String SPF_DEFAULT_NAME = "torsano";

	private static Map<String, SoftReference<SpfUtils>> mSpfUtils = new HashMap<String, SoftReference<SpfUtils>>();

	private SharedPreferences mSpf;

	private SpfUtils(Context ctx) {
		this(ctx, null);
	}

	private SpfUtils(Context ctx, String name) {
		if (ctx != null)
			mSpf = ctx.getSharedPreferences(getSpfName(ctx, name),
					Context.MODE_PRIVATE);
	}

	public static SpfUtils getInstance(Context context) {
		return SpfUtils.getInstance(context, null);
	}

	private static String getSpfName(Context context, String name) {
		return TextUtils.isEmpty(name) ? SpfUtils.SPF_DEFAULT_NAME : name;
	}

	/**
	 * A null or empty name resolves to the default name, so getInstance(ctx), getInstance(ctx,
	 * null) and getInstance(ctx, "") share one wrapper while it stays reachable. The class lock
	 * stops two threads from creating wrappers for the same name at the same time.
	 */
	public static SpfUtils getInstance(Context context, String name) {
		SoftReference<SpfUtils> mapObj = null;
		SpfUtils spfUtils = null;
		name = getSpfName(context, name);

		synchronized (SpfUtils.class) {
			mapObj = mSpfUtils == null ? null : mSpfUtils.get(name);
			spfUtils = mapObj == null ? null : mapObj.get();
			if (spfUtils == null) {
				spfUtils = new SpfUtils(context, name);
				mSpfUtils.put(name, new SoftReference<SpfUtils>(spfUtils));
			}
		}
		return spfUtils;
	}

	public SharedPreferences getSpf() {
		return mSpf;
	}

	/* 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法 */
	public void put(String key, Object object) {
		if (mSpf != null) {
			SharedPreferences.Editor editor = mSpf.edit();
			if (object instanceof String) {
				editor.putString(key, (String) object);
			} else if (object instanceof Integer) {
				editor.putInt(key, (Integer) object);
			} else if (object instanceof Boolean) {
				editor.putBoolean(key, (Boolean) object);
			} else if (object instanceof Float) {
				editor.putFloat(key, (Float) object);
			} else if (object instanceof Long) {
				editor.putLong(key, (Long) object);
			} else if (object == null) {
				editor.remove(key);
			} else {
				editor.putString(key, object.toString());
			}
			boolean flag = editor.commit();
			Lg.d("spfUtils put" + " result = " + flag);
		}
	}

	/* 获取保存的数据，我们可以根据我们预计得到的数据类型进行保存 */
	public Object get(String key, Object defaultObject) {

		Object result = null;
		if (mSpf != null) {
			if (defaultObject instanceof String) {
				result = mSpf.getString(key, (String) defaultObject);
			} else if (defaultObject instanceof Integer) {
				result = mSpf.getInt(key, (Integer) defaultObject);
			} else if (defaultObject instanceof Boolean) {
				result = mSpf.getBoolean(key, (Boolean) defaultObject);
			} else if (defaultObject instanceof Float) {
				result = mSpf.getFloat(key, (Float) defaultObject);
			} else if (defaultObject instanceof Long) {
				result = mSpf.getLong(key, (Long) defaultObject);
			}
		}

		return result;
	}

	/* 移除某个key值已经对应的值 */
	public void remove(String key) {
		if (mSpf != null) {
			SharedPreferences.Editor editor = mSpf.edit();
			editor.remove(key);
			editor.commit();
		}
	}

	public void clear() {
		if (mSpf != null) {
			SharedPreferences.Editor editor = mSpf.edit();
			editor.clear();
			editor.commit();
		}
	}

	/* 查询某个key是否存在 */
	public boolean contains(String key) {
		return mSpf == null ? false : mSpf.contains(key);
	}

	/* 返回所有的键值对 */
	public Map<String, ?> getAll() {
		return mSpf == null ? null : mSpf.getAll();
	}
}
