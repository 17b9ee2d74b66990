/*
 * Stand-in for the licensing library's policy type, which the license checker consults.
 */
package com.android.vending.licensing;

public interface j {
}
