/*
 * These defaults stay when a value is not set: refresh rate 30 seconds, every other number zero,
 * the flags false and optional null.
 */
package com.zaldaren.adhandler.obj;

/**
 * The "extra" settings of the configuration.
 */
public class Extra {
	/** Seconds between two banner requests. */
	public int refreshRate = 30;
	public int adsFreeRate;
	public boolean testMode;
	/** Rotate the network list on every reset of the rollover. */
	public boolean rotation;
	public int toaster;
	public String optional;
}
