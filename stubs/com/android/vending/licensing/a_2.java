/*
 * Stand-in for the licensing library's obfuscator, which EulaActivity builds from the public key,
 * the package name and the device id and hands to k. It obfuscates nothing: k stores values as
 * they are.
 */
package com.android.vending.licensing;

public class a_2 {

	public a_2(byte[] publicKey, String packageName, String deviceId) {
	}
}
