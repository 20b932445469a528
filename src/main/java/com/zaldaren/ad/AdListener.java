/*
 * Implemented by callers of AdLayout; each method receives the layout that the outcome belongs to.
 */
package com.zaldaren.ad;

/**
 * Told whether an AdLayout got an ad.
 */
public interface AdListener {
	void onReceivedAd(AdLayout adLayout);

	void onFailedToReceiveAd(AdLayout adLayout);
}
