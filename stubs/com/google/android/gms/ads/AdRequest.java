/*
 * Stand-in for the ad service's request: built and handed to AdView.loadAd, carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
