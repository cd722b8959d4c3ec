package com.torsano.lib.helper;

import java.util.Map;
import java.util.TreeMap;

public class SecurityUtils {

	/**
	 * Signs the parameters through the native library: "k1=v1&k2=v2..." sorted by key, a null value
	 * as "", is what OEFunction gets.
	 */
	public static String signParams(Map<String, String> params, int op) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		return OEFunction.signParams(sb.toString(), op);
	}
}
