/*
 * Stand-in for the ad library's ad size.
 */
package com.google.ads;

public class d {

	public static final d a = new d();
}
