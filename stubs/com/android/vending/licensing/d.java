/*
 * Stand-in for the licensing library's default policy, used when the app names no policy class.
 */
package com.android.vending.licensing;

public class d implements j {
}
