/*
 * Builds the preferences screen through a full Robolectric lifecycle and checks that it has a
 * preference manager.
 */
package com.welrivio.droid.ipcalcex;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void openedScreenCanShowPreferences() {
		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();

		assertNotNull(screen.getPreferenceManager());
	}
}
