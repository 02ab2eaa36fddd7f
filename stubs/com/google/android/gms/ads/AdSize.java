/*
 * Stand-in for the ad service (Google Mobile Ads), which no registry serves here. It holds only
 * the members this app calls; no ad is ever requested or shown.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
