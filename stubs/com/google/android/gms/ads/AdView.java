/*
 * Stand-in for the ad service (Google Mobile Ads), which no registry serves here. It holds only
 * the members this app calls; no ad is ever requested or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty banner: it loads nothing. */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}
}
