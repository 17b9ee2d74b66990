package com.welrivio.droid.ipcalcex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What a user does on a screen: type into a field, press a button, read a field, read a dialog.
 */
final class Screens {

	private Screens() {
	}

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void press(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static String read(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int rowId) {
		return activity.findViewById(rowId).getVisibility() == View.VISIBLE;
	}

	/**
	 * Checks that the dialog on top shows the given title and message, then closes it.
	 */
	static void assertDialog(Activity activity, int title, int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no dialog for " + activity.getString(message), dialog != null && dialog.isShowing());
		assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
	}
}
