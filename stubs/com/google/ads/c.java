/*
 * Stand-in for the ad library's ad request. No ad service is reached, so what the app puts in it
 * goes nowhere.
 */
package com.google.ads;

import java.util.Map;

public class c {

	public static final String a_3 = "TEST_EMULATOR";

	public void a(Map<String, Object> extras) {
	}

	public void a(String testDevice) {
	}
}
