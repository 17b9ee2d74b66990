/*
 * Covers behaviour shared by the three calculator screens: copying a result by long press, the
 * options menu and Up navigation, the help dialog's rate button, and keeping state across
 * rotation. Most tests start fresh screens. The rotation test keeps an ActivityController, so
 * configurationChange rebuilds the same screen under the qualifiers set in rotate, and the test
 * can check what survived the rebuild.
 */
package com.welrivio.droid.ipcalcex;

import static com.welrivio.droid.ipcalcex.Screens.press;
import static com.welrivio.droid.ipcalcex.Screens.read;
import static com.welrivio.droid.ipcalcex.Screens.shown;
import static com.welrivio.droid.ipcalcex.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welrivio.droid.ipcalcex.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SharedScreenJobsTest {

	/**
	 * Long-presses the view, checks the context menu's header and item, and chooses the item.
	 */
	private static void copy(Activity screen, int view, String expected) {
		// The long press must be handled, and the context menu it opens is then the latest alert
		// dialog; its title must be the text to copy and its first item the copy action.
		assertTrue(screen.findViewById(view).performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(expected, shadowOf(menu).getTitle().toString());
		assertEquals(screen.getString(R.string.string_menu_copy_to_clipboard),
				menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);

		// After the item is chosen, the clipboard's first item must hold the same text as the menu
		// header.
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void longPressCopiesAResult() {
		IpNetwork network = Screens.start(IpNetwork.class);
		type(network, R.id.ipnetwork_input_ipaddr, "10.20.30.40/12");
		press(network, R.id.ipnetwork_btn_calculate);
		copy(network, R.id.ipnetwork_output_broadcast_addr, "10.31.255.255");

		SubnetCidr subnet = Screens.start(SubnetCidr.class);
		type(subnet, R.id.subnetcidr_input_cidr, "20");
		press(subnet, R.id.subnetcidr_btn_calculate);
		// Although the second binary row shows only the last 16 bits in portrait, the copied text
		// is the whole 32-bit /20 mask.
		copy(subnet, R.id.subnetcidr_output_subnetmask_binary_aux, "11111111 11111111 11110000 00000000");
		copy(subnet, R.id.subnetcidr_output_wildcard, "0.0.15.255");

		IpBinHexDec conversion = Screens.start(IpBinHexDec.class);
		type(conversion, R.id.ipbinhexdec_input_dec, "3232235777");
		press(conversion, R.id.ipbinhexdec_btn_convert);
		copy(conversion, R.id.ipbinhexdec_output_bin, "11000000 10101000 00000001 00000001");
	}

	@Test
	public void optionsMenuSwitchesScreensAndGoesHome() {
		IpNetwork screen = Screens.start(IpNetwork.class);
		// The preferences item is hidden on calculator screens.
		assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.action_preferences).isVisible());

		int[] items = {R.id.action_subnetcidr, R.id.action_ipnetwork, R.id.action_ipbinhexdec};
		Class<?>[] screens = {SubnetCidr.class, IpNetwork.class, IpBinHexDec.class};
		// Each item starts its screen, including IpNetwork from IpNetwork itself; clickMenuItem
		// returns true only when the item was handled.
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(screen).clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}

		// Calculator screens show Up in the action bar, and Up starts the main screen with
		// FLAG_ACTIVITY_CLEAR_TOP set.
		assertTrue((screen.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		MainActivity main = Screens.start(MainActivity.class);
		// The main screen does not show Up.
		assertEquals(0, main.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Test
	public void helpAndAboutRatesTheAppInTheMarket() {
		SubnetCidr screen = Screens.start(SubnetCidr.class);
		// The help dialog is a plain Dialog, so it is found with ShadowDialog rather than
		// ShadowAlertDialog.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.action_helpabout));
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals(screen.getString(R.string.string_helpabout_title), shadowOf(help).getTitle().toString());

		help.findViewById(R.id.helpabout_rate_button).performClick();
		// Pressing the rate button closes the help dialog before the ACTION_VIEW intent with the
		// store's details link for this package is read.
		assertFalse(help.isShowing());
		Intent rate = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.welrivio.droid.ipcalcex.free"), rate.getData());
	}

	/**
	 * Returns the controller, not the activity, so rotate can later call configurationChange on
	 * it.
	 */
	private static <T extends Activity> ActivityController<T> calculated(Class<T> screen, int input, String text,
			int button) {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		type(controller.get(), input, text);
		press(controller.get(), button);
		return controller;
	}

	private static <T extends Activity> T rotate(ActivityController<T> controller, String orientation) {
		// The + prefix adds the orientation to the current qualifiers instead of replacing them;
		// the screen after configurationChange may be a new instance, so callers read from the
		// returned one.
		RuntimeEnvironment.setQualifiers(orientation);
		controller.configurationChange();
		return controller.get();
	}

	@Test
	public void rotationKeepsInputsAndOutputsWithoutRecalculating() {
		ActivityController<SubnetCidr> subnetController = calculated(SubnetCidr.class,
				R.id.subnetcidr_input_subnetmask, "255.255.240.0", R.id.subnetcidr_btn_calculate);
		// typed after the calculation, so the outputs must not follow it
		type(subnetController.get(), R.id.subnetcidr_input_subnetmask, "255.0.0.0");

		SubnetCidr subnet = rotate(subnetController, "+land");
		assertEquals("255.0.0.0", read(subnet, R.id.subnetcidr_input_subnetmask));
		assertEquals("/20", read(subnet, R.id.subnetcidr_output_cidr));
		assertEquals("11111111 11111111 11110000 00000000", read(subnet, R.id.subnetcidr_output_subnetmask_binary));
		assertFalse(shown(subnet, R.id.rowSubnetCidrResultBinaryAux));

		// Back in portrait the same result is split over two rows again, with 2^12 − 2 = 4094
		// hosts.
		subnet = rotate(subnetController, "+port");
		assertEquals("11111111 11111111", read(subnet, R.id.subnetcidr_output_subnetmask_binary));
		assertEquals("11110000 00000000", read(subnet, R.id.subnetcidr_output_subnetmask_binary_aux));
		assertTrue(shown(subnet, R.id.rowSubnetCidrResultBinaryAux));
		assertEquals("4094", read(subnet, R.id.subnetcidr_output_num_hosts));

		ActivityController<IpBinHexDec> conversionController = calculated(IpBinHexDec.class,
				R.id.ipbinhexdec_input_ipaddr, "192.168.1.1", R.id.ipbinhexdec_btn_convert);
		// The conversion screen keeps its results through both rotations in the same way.
		IpBinHexDec conversion = rotate(conversionController, "+land");
		assertEquals("11000000 10101000 00000001 00000001", read(conversion, R.id.ipbinhexdec_output_bin));
		assertFalse(shown(conversion, R.id.rowIpBinHexDecResultBinaryAux));

		conversion = rotate(conversionController, "+port");
		assertEquals("192.168.1.1", read(conversion, R.id.ipbinhexdec_input_ipaddr));
		assertEquals("00000001 00000001", read(conversion, R.id.ipbinhexdec_output_bin_aux));
		assertEquals("3232235777", read(conversion, R.id.ipbinhexdec_output_dec));

		// The network screen keeps the input with its /12 and the results derived from it.
		IpNetwork network = rotate(calculated(IpNetwork.class, R.id.ipnetwork_input_ipaddr, "10.20.30.40/12",
				R.id.ipnetwork_btn_calculate), "+land");
		assertEquals("10.20.30.40/12", read(network, R.id.ipnetwork_input_ipaddr));
		assertEquals("10.16.0.0/12", read(network, R.id.ipnetwork_output_network));
		assertEquals("10.31.255.255", read(network, R.id.ipnetwork_output_broadcast_addr));
	}
}
