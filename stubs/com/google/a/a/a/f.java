/*
 * Stand-in for the analytics library's tracker. No analytics service is reached: every call is
 * accepted and nothing is sent.
 */
package com.google.a.a.a;

import android.content.Context;

public class f {

	private static final f instance = new f();

	public static f a() {
		return instance;
	}

	public void a(String productName, String productVersion) {
	}

	public void a(boolean debug) {
	}

	public void a(String accountId, Context context) {
	}

	public void a(String accountId, int dispatchPeriod, Context context) {
	}

	public void a(String category, String action, String label, int value) {
	}

	public void a(String pageName) {
	}

	public void b() {
	}

	public void d() {
	}
}
