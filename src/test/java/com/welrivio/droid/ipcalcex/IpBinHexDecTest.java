/*
 * Drives the conversion screen under Robolectric the way a user would: convert types into the
 * address, binary, hex and decimal inputs and presses Convert, and the tests read the output
 * fields back as text. Each test gets a fresh screen from start, but successive convert calls
 * within one test reuse the same screen, which the tests on dialogs and on an emptied address rely
 * on. Without the land qualifier the 32-bit binary is split over two output rows of 16 bits each,
 * and the landscape test checks it joined on one row.
 */
package com.welrivio.droid.ipcalcex;

import static com.welrivio.droid.ipcalcex.Screens.assertDialog;
import static com.welrivio.droid.ipcalcex.Screens.press;
import static com.welrivio.droid.ipcalcex.Screens.read;
import static com.welrivio.droid.ipcalcex.Screens.shown;
import static com.welrivio.droid.ipcalcex.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welrivio.droid.ipcalcex.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class IpBinHexDecTest {

	/**
	 * The order matters: convert pairs the i-th string it is given with the i-th field here, so
	 * callers name inputs by position and pass "" to skip one.
	 */
	private static final int[] INPUTS = {R.id.ipbinhexdec_input_ipaddr, R.id.ipbinhexdec_input_bin,
			R.id.ipbinhexdec_input_hex, R.id.ipbinhexdec_input_dec};

	private IpBinHexDec screen;

	@Before
	public void start() {
		screen = Screens.start(IpBinHexDec.class);
	}

	/**
	 * Types the address, binary, hex and decimal inputs in that order, then presses Convert.
	 */
	private void convert(String... inputs) {
		// Every field is typed, including those past the strings given, which get ""; otherwise
		// text left by an earlier convert in the same test would stay in its field and count as a
		// second value. For example, convert("", "1010") empties the address, types 1010 as
		// binary, and empties hex and decimal.
		for (int i = 0; i < INPUTS.length; i++) {
			type(screen, INPUTS[i], i < inputs.length ? inputs[i] : "");
		}
		press(screen, R.id.ipbinhexdec_btn_convert);
	}

	private String hexDigits() {
		// The hex output starts with the screen's hex prefix and continues after a space with more
		// text; removing the prefix and everything from the first space leaves only the eight
		// digits.
		return read(screen, R.id.ipbinhexdec_output_hex).replaceFirst(screen.getHexPrefix(), "")
				.replaceAll(" .*", "");
	}

	@Test
	public void addressConvertsToBinaryHexAndDecimal() {
		convert("192.168.1.1");

		assertEquals("192.168.1.1", read(screen, R.id.ipbinhexdec_output_ipaddr));
		assertEquals("11000000 10101000", read(screen, R.id.ipbinhexdec_output_bin));
		assertEquals("00000001 00000001", read(screen, R.id.ipbinhexdec_output_bin_aux));
		assertEquals("C0A80101", hexDigits());
		assertEquals("3232235777", read(screen, R.id.ipbinhexdec_output_dec));
	}

	@Test
	public void binaryHexAndDecimalConvertBack() {
		// A binary value shorter than 32 digits fills the low bits, so 1010 is 10, shown as
		// 0.0.0.10.
		convert("", "1010");
		assertEquals("0.0.0.10", read(screen, R.id.ipbinhexdec_output_ipaddr));
		assertEquals("10", read(screen, R.id.ipbinhexdec_output_dec));

		// As this assertion shows, the screen accepts dots between the four binary octets.
		convert("", "11000000.10101000.00000001.00000001");
		assertEquals("192.168.1.1", read(screen, R.id.ipbinhexdec_output_ipaddr));

		// Three spellings of the same value are accepted: colons between bytes, lower-case digits,
		// and a missing leading zero; 0x0A000001 = 10·2^24 + 1 = 167772161.
		for (String hex : new String[] {"0A:00:00:01", "0a000001", "A000001"}) {
			convert("", "", hex);
			assertEquals(hex, "10.0.0.1", read(screen, R.id.ipbinhexdec_output_ipaddr));
			assertEquals(hex, "167772161", read(screen, R.id.ipbinhexdec_output_dec));
		}

		// 4294967295 is 2^32 − 1, the largest 32-bit value, so every bit is one.
		convert("", "", "", "4294967295");
		assertEquals("255.255.255.255", read(screen, R.id.ipbinhexdec_output_ipaddr));
		assertEquals("11111111 11111111", read(screen, R.id.ipbinhexdec_output_bin_aux));
		assertEquals("FFFFFFFF", hexDigits());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheBinaryOnOneRow() {
		convert("192.168.1.1");

		// In landscape the first binary row holds all 32 bits and the second row is hidden.
		assertEquals("11000000 10101000 00000001 00000001", read(screen, R.id.ipbinhexdec_output_bin));
		assertFalse(shown(screen, R.id.rowIpBinHexDecResultBinaryAux));
	}

	@Test
	public void noneOrTwoValuesShowTheirDialog() {
		// With no strings, convert empties all four fields, so no value is given.
		convert();
		assertDialog(screen, R.string.string_error_common_noinput_t, R.string.string_error_common_noinput_m);
		// An address and a decimal together count as two values.
		convert("10.0.0.1", "", "", "5");
		assertDialog(screen, R.string.string_error_common_multiple_t, R.string.string_error_common_multiple_m);
		// values out of range or with bad digits count as not given
		convert("", "", "", "4294967296");
		assertDialog(screen, R.string.string_error_common_noinput_t, R.string.string_error_common_noinput_m);
		// The digit 2 is not a binary digit.
		convert("", "102");
		assertDialog(screen, R.string.string_error_common_noinput_t, R.string.string_error_common_noinput_m);
		// This hex value has nine digits.
		convert("", "", "0A0000011");
		assertDialog(screen, R.string.string_error_common_noinput_t, R.string.string_error_common_noinput_m);
		// 256 is above the largest octet, 255.
		convert("256.0.0.1");
		assertDialog(screen, R.string.string_error_common_noinput_t, R.string.string_error_common_noinput_m);
	}

	@Test
	public void emptiedAddressKeepsNothingFromTheLastConversion() {
		convert("10.0.0.1");
		convert("", "", "", "5");

		assertEquals("0.0.0.5", read(screen, R.id.ipbinhexdec_output_ipaddr));
	}

	@Test
	public void clearEmptiesInputsAndOutputs() {
		convert("192.168.1.1");
		press(screen, R.id.ipbinhexdec_btn_clear);

		for (int field : new int[] {R.id.ipbinhexdec_input_ipaddr, R.id.ipbinhexdec_input_bin,
				R.id.ipbinhexdec_input_hex, R.id.ipbinhexdec_input_dec, R.id.ipbinhexdec_output_ipaddr,
				R.id.ipbinhexdec_output_bin, R.id.ipbinhexdec_output_bin_aux, R.id.ipbinhexdec_output_hex,
				R.id.ipbinhexdec_output_dec}) {
			// trim allows for whitespace left in a field after Clear; only its visible text has to
			// be empty.
			assertEquals("", read(screen, field).trim());
		}
		// Clear also hides the second binary row.
		assertFalse(shown(screen, R.id.rowIpBinHexDecResultBinaryAux));
	}
}
