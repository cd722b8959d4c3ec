package com.torsano.lib;

/**
 * Receives a shake event together with a float degree value.
 */
public interface ShakeListener {
	void onShake(float degree);
}
