/*
 * Drives the screen that converts between a mask and a prefix length: calculate types both fields
 * and presses Calculate, then each test reads result fields or the dialog. The tests cover results
 * from a mask, the one-row binary in landscape, Enter in the prefix-length field acting like
 * Calculate, and separators other than dots. They then check one dialog per kind of bad input, and
 * Clear.
 */
package com.welrivio.droid.ipcalcex;

import static com.welrivio.droid.ipcalcex.Screens.assertDialog;
import static com.welrivio.droid.ipcalcex.Screens.press;
import static com.welrivio.droid.ipcalcex.Screens.read;
import static com.welrivio.droid.ipcalcex.Screens.shown;
import static com.welrivio.droid.ipcalcex.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.widget.EditText;

import com.welrivio.droid.ipcalcex.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SubnetCidrTest {

	private SubnetCidr screen;

	@Before
	public void start() {
		screen = Screens.start(SubnetCidr.class);
	}

	/**
	 * Both fields are typed on every call, so an empty string clears what an earlier call in the
	 * same test left.
	 */
	private void calculate(String mask, String cidr) {
		type(screen, R.id.subnetcidr_input_subnetmask, mask);
		type(screen, R.id.subnetcidr_input_cidr, cidr);
		press(screen, R.id.subnetcidr_btn_calculate);
	}

	@Test
	public void maskGivesCidrBinaryWildcardAndHosts() {
		calculate("255.255.240.0", "");

		assertEquals("/20", read(screen, R.id.subnetcidr_output_cidr));
		assertEquals("255.255.240.0", read(screen, R.id.subnetcidr_output_subnetmask));
		assertEquals("11111111 11111111", read(screen, R.id.subnetcidr_output_subnetmask_binary));
		assertEquals("11110000 00000000", read(screen, R.id.subnetcidr_output_subnetmask_binary_aux));
		assertEquals("0.0.15.255", read(screen, R.id.subnetcidr_output_wildcard));
		assertEquals("4094", read(screen, R.id.subnetcidr_output_num_hosts));
		assertEquals(screen.getString(R.string.string_note_hosts, "4096"), read(screen, R.id.subnetcidr_output_note));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheBinaryMaskOnOneRow() {
		// In landscape all 32 bits are on the first binary row and the second row is hidden.
		calculate("255.255.240.0", "");

		assertEquals("11111111 11111111 11110000 00000000", read(screen, R.id.subnetcidr_output_subnetmask_binary));
		assertFalse(shown(screen, R.id.rowSubnetCidrResultBinaryAux));
	}

	@Test
	public void enterInTheCidrFieldGivesTheMask() {
		// Enter is sent as a key down and then a key up, and Calculate is never pressed.
		type(screen, R.id.subnetcidr_input_cidr, "26");
		EditText cidr = screen.findViewById(R.id.subnetcidr_input_cidr);
		cidr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		cidr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

		// /26 leaves 6 host bits: 2^6 = 64 addresses and 62 hosts. The last mask octet is 11000000
		// = 192, and the wildcard's is 63.
		assertEquals("/26", read(screen, R.id.subnetcidr_output_cidr));
		assertEquals("255.255.255.192", read(screen, R.id.subnetcidr_output_subnetmask));
		assertEquals("11111111 11000000", read(screen, R.id.subnetcidr_output_subnetmask_binary_aux));
		assertEquals("0.0.0.63", read(screen, R.id.subnetcidr_output_wildcard));
		assertEquals("62", read(screen, R.id.subnetcidr_output_num_hosts));
	}

	@Test
	public void maskMayBeSeparatedBySpacesHyphensOrColons() {
		// Spaces, hyphens and colons are each accepted between the octets; the message on each
		// check names the mask that failed.
		for (String mask : new String[] {"255 255 255 0", "255-255-255-0", "255:255:255:0"}) {
			calculate(mask, "");
			assertEquals(mask, "/24", read(screen, R.id.subnetcidr_output_cidr));
			assertEquals(mask, "254", read(screen, R.id.subnetcidr_output_num_hosts));
		}
	}

	@Test
	public void eachInvalidInputShowsItsDialog() {
		// Both fields empty and a mask of only two octets get the same no-input dialog, not the
		// dialog for a bad mask.
		calculate("", "");
		assertDialog(screen, R.string.string_error_common_noinput_t, R.string.string_error_common_noinput_m);
		calculate("255.255", "");
		assertDialog(screen, R.string.string_error_common_noinput_t, R.string.string_error_common_noinput_m);
		calculate("255.255.250.0", "");
		assertDialog(screen, R.string.string_error_common_invalidsubnet_t, R.string.string_error_common_invalidsubnet_m);
		calculate("255.0.255.0", "");
		assertDialog(screen, R.string.string_error_common_invalidsubnet_t, R.string.string_error_common_invalidsubnet_trailing_m);
		// 33 is above 32, and text that is not a number gets the same dialog as an out-of-range
		// value.
		calculate("", "33");
		assertDialog(screen, R.string.string_error_common_invalidcidr_t, R.string.string_error_common_invalidcidr_m);
		calculate("", "abc");
		assertDialog(screen, R.string.string_error_common_invalidcidr_t, R.string.string_error_common_invalidcidr_m);
		// A mask and a prefix length given together count as two values.
		calculate("255.255.255.0", "24");
		assertDialog(screen, R.string.string_error_common_multiple_t, R.string.string_error_common_multiple_m);
	}

	@Test
	public void clearEmptiesInputsAndOutputs() {
		calculate("255.255.240.0", "");
		press(screen, R.id.subnetcidr_btn_clear);

		// The mask input is compared without trim, so it must be exactly empty, while the outputs
		// may keep whitespace.
		assertEquals("", read(screen, R.id.subnetcidr_input_subnetmask));
		for (int output : new int[] {R.id.subnetcidr_output_cidr, R.id.subnetcidr_output_subnetmask,
				R.id.subnetcidr_output_subnetmask_binary, R.id.subnetcidr_output_subnetmask_binary_aux,
				R.id.subnetcidr_output_wildcard, R.id.subnetcidr_output_num_hosts, R.id.subnetcidr_output_note}) {
			assertEquals("", read(screen, output).trim());
		}
		// Clear also hides the second binary row.
		assertFalse(shown(screen, R.id.rowSubnetCidrResultBinaryAux));
	}
}
