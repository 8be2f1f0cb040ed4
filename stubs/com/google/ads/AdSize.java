// Stand-in for the ad SDK's AdSize (no ad service is reached here): only the banner's height.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(50);

	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
