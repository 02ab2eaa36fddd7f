/*
 * Stand-in for the ad service (Google Mobile Ads), which no registry serves here. It holds only
 * the members this app calls; no ad is ever requested or shown.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
