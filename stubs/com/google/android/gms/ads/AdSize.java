// Stand-in for the ad service's banner size: the size of the empty banner that AdView shows.
package com.google.android.gms.ads;

public class AdSize {
	// The standard banner is 50 dp high
	public static final AdSize BANNER = new AdSize(50);

	final int height;

	/**
	 * Height only; the real AdSize also takes a width.
	 */
	public AdSize(int height) {
		this.height = height;
	}
}
