package com.torsano.lib.helper;

public class OEFunction {

	static {
		// The library loads once with the class, so it is ready before any signParams call.
		System.loadLibrary("talleno");
	}

	public static native String signParams(String params, int op);

}
