/*
 * Stand-in for Google Mobile Ads' AdRequest, which no registry here serves:
 * a request that carries nothing. Ads are not rebuilt.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
