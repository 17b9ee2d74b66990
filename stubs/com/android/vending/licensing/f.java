/*
 * Stand-in for the licensing library's callback: a() allows, b() refuses, a(a) reports an
 * application error.
 */
package com.android.vending.licensing;

public interface f {

	enum a {
	}

	void a();

	void b();

	void a(a errorCode);
}
