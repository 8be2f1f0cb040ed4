// Stand-in for the ad SDK's AdRequest (no ad service is reached here).
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public AdRequest() {
	}

	/** Test devices matter only to a real ad service; the stand-in keeps none. */
	public void addTestDevice(String device) {
	}
}
