/*
 * Stand-in for the ad service (Google Mobile Ads), which no registry serves here. It holds only
 * the members this app calls; no ad is ever requested or shown.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
