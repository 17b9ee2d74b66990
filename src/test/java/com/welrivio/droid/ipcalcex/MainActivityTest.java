/*
 * Checks that each of the main screen's three buttons starts its calculator. Robolectric records
 * the intent instead of starting the screen, so assertStarts builds the named screen from that
 * intent and looks for that screen's own button, which shows its layout has loaded.
 */
package com.welrivio.droid.ipcalcex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welrivio.droid.ipcalcex.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachButtonStartsItsCalculator() {
		MainActivity main = Screens.start(MainActivity.class);

		assertStarts(main, R.id.main_btn_subnetcidr, SubnetCidr.class, R.id.subnetcidr_btn_calculate);
		assertStarts(main, R.id.main_btn_ipnetwork, IpNetwork.class, R.id.ipnetwork_btn_calculate);
		assertStarts(main, R.id.main_btn_ipbinhexdec, IpBinHexDec.class, R.id.ipbinhexdec_btn_convert);
	}

	private static void assertStarts(MainActivity main, int button, Class<? extends Activity> screen, int screenButton) {
		Screens.press(main, button);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Only the class name of the started component is compared, so the intent's extras and
		// flags are not checked.
		assertEquals(screen.getName(), intent.getComponent().getClassName());

		Activity started = Robolectric.buildActivity(screen, intent).setup().get();
		assertNotNull(started.findViewById(screenButton));
	}
}
