/*
 * Stand-in for the licensing library's license checker. No license server can be reached, so every
 * check is refused: a(f) answers its callback's refusal.
 */
package com.android.vending.licensing;

import android.content.Context;

public class e {

	public e(Context context, j policy, String publicKey) {
	}

	public void a(f callback) {
		callback.b();
	}

	public void a() {
		// nothing to release
	}
}
