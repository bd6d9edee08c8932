// Stand-in for the ad SDK: shows and fetches no ads.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
