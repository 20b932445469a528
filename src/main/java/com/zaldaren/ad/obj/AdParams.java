/*
 * Holds the refresh interval from the params service; it is zero until setRefreshRate is called.
 */
package com.zaldaren.ad.obj;

/**
 * Settings from the params service.
 */
public class AdParams {
	/** Seconds between two ads. */
	private int refreshRate;

	public int getRefreshRate() {
		return refreshRate;
	}

	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}
}
