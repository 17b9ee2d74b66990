/*
 * Stand-in for the ad library's ad view: an empty View that loads and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class e extends View {

	public e(Activity activity, d size, String adUnitId) {
		super(activity);
	}

	public void a(c request) {
		// no ad service to load from
	}
}
