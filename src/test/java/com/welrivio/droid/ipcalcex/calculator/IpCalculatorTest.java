/*
 * Tests IpCalculator directly, without a screen. It runs under Robolectric because getNote reads
 * strings from a Context. Calculators for masks, prefix lengths and networks pass through
 * calculated, which runs calculateNetwork before any getter reads them, while conversion tests
 * call calculateConversion instead. The cases sit at the edges: /0, /31, /32, an all-zero mask,
 * the largest 32-bit decimal, and text that is not a number.
 */
package com.welrivio.droid.ipcalcex.calculator;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welrivio.droid.ipcalcex.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IpCalculatorTest {

	/**
	 * calculateNetwork first calls calculate, so it also completes calculators built from a mask
	 * or prefix length alone, whose address stays 0.
	 */
	private static IpCalculator calculated(IpCalculator calculator) {
		calculator.calculateNetwork();
		return calculator;
	}

	@Test
	public void maskAndPrefixGiveEachOther() {
		IpCalculator fromMask = calculated(new IpCalculator(new int[] {255, 255, 240, 0}));
		assertEquals(20, fromMask.getCidr());
		assertEquals("0.0.15.255", fromMask.getWildcard());
		assertEquals("11111111-11111111-11110000-00000000", fromMask.getBinarySubnetMask("-"));

		// ALL_ONES shifted left by 32 − 26 = 6 and cut back to 32 bits is 0xFFFFFFC0, which is
		// 255.255.255.192.
		IpCalculator fromCidr = calculated(new IpCalculator(26));
		assertEquals("255.255.255.192", fromCidr.getSubnetMask());
		assertEquals("0.0.0.63", fromCidr.getWildcard());
		assertEquals("11111111 11111111 11111111 11000000", fromCidr.getBinarySubnetMask(" "));

		// For /0 the shift is 32, which moves every one above bit 31, so masking with ALL_ONES
		// leaves 0. For /32 the shift is 0 and leaves all ones, and an all-zero mask has a
		// bitCount of 0.
		IpCalculator slash0 = calculated(new IpCalculator(0));
		assertEquals("0.0.0.0", slash0.getSubnetMask());
		assertEquals("255.255.255.255", slash0.getWildcard());
		assertEquals("255.255.255.255", calculated(new IpCalculator(32)).getSubnetMask());
		assertEquals(0, calculated(new IpCalculator(new int[] {0, 0, 0, 0})).getCidr());
	}

	@Test
	public void hostCountsAndNotesAtTheEdges() {
		Context context = RuntimeEnvironment.getApplication();
		IpCalculator slash20 = calculated(new IpCalculator(20));
		// /20 gives 1L << 12 = 4096 addresses, or 4094 without network and broadcast; the note
		// uses the full count.
		assertEquals("4094", slash20.getNumHosts(true));
		assertEquals("4096", slash20.getNumHosts(false));
		assertEquals(context.getString(R.string.string_note_hosts, "4096"), slash20.getNote(context));

		// /0 gives 1L << 32 = 4294967296 addresses, a count that needs a long, minus 2 =
		// 4294967294.
		assertEquals("4294967294", calculated(new IpCalculator(0)).getNumHosts(true));
		assertEquals("2", calculated(new IpCalculator(30)).getNumHosts(true));

		// For /31, cidr < 31 is false, so no 2 is taken off and both addresses count, giving 2;
		// the note switches to the point-to-point text.
		IpCalculator slash31 = calculated(new IpCalculator(31));
		assertEquals("2", slash31.getNumHosts(true));
		assertEquals(context.getString(R.string.string_note_point_to_point), slash31.getNote(context));

		IpCalculator slash32 = calculated(new IpCalculator(32));
		assertEquals("1", slash32.getNumHosts(true));
		assertEquals(context.getString(R.string.string_note_single_host), slash32.getNote(context));
	}

	@Test
	public void networkRangeOfAnAddress() {
		IpCalculator network = calculated(new IpCalculator(12, new int[] {10, 20, 30, 40}));
		assertEquals("10.16.0.0", network.getNetworkAddress());
		assertEquals("10.16.0.1", network.getFirstHost());
		assertEquals("10.31.255.254", network.getLastHost());
		assertEquals("10.31.255.255", network.getBroadcastAddress());

		network = calculated(new IpCalculator(new int[] {255, 255, 255, 0}, new int[] {192, 168, 1, 10}));
		assertEquals("192.168.1.0", network.getNetworkAddress());
		assertEquals("192.168.1.255", network.getBroadcastAddress());

		// both addresses of a /31 are hosts, and the one address of a /32
		network = calculated(new IpCalculator(31, new int[] {10, 0, 0, 7}));
		assertEquals("10.0.0.6", network.getFirstHost());
		assertEquals("10.0.0.7", network.getLastHost());
		network = calculated(new IpCalculator(32, new int[] {10, 0, 0, 7}));
		assertEquals("10.0.0.7", network.getFirstHost());
		assertEquals("10.0.0.7", network.getLastHost());
	}

	@Test
	public void eachSourceConvertsToAllFour() {
		IpCalculator address = new IpCalculator(192, 168, 1, 1, null, null, null);
		address.calculateConversion();
		assertEquals("192.168.1.1", address.getIpAddress());
		assertEquals("11000000 10101000 00000001 00000001", address.getBinary(" "));
		// getHex formats the address as eight upper-case hex digits after the first prefix, then "
		// = " and the decimal after the second prefix, here empty.
		assertEquals("0xC0A80101 = 3232235777", address.getHex("0x", ""));
		assertEquals("3232235777", address.getDecimal());

		// Thirty-two binary digits ending 1010 parse to 10, which is 0.0.0.10.
		IpCalculator binary = new IpCalculator(null, null, null, null, "00000000000000000000000000001010", null, null);
		binary.calculateConversion();
		assertEquals("0.0.0.10", binary.getIpAddress());

		// Long.parseLong with radix 16 accepts lower-case digits, and 0x0A000001 = 167772161.
		IpCalculator hex = new IpCalculator(null, null, null, null, null, "0a000001", null);
		hex.calculateConversion();
		assertEquals("167772161", hex.getDecimal());

		IpCalculator decimal = new IpCalculator(null, null, null, null, null, null, 4294967295L);
		decimal.calculateConversion();
		assertEquals("255.255.255.255", decimal.getIpAddress());
		// toBinary sets bit 32 before converting and then drops that first digit, so the result
		// always has 32 digits; with an empty separator the four groups run together.
		assertEquals("11111111111111111111111111111111", decimal.getBinary(""));
	}

	@Test
	public void whatIsNotANumberParsesOutOfRange() {
		// Each parser turns a NumberFormatException into −1. Binary rejects the digit 2, hex
		// rejects the 0x prefix but takes mixed case, and "1e3" is not a decimal integer.
		// 4294967296 parses as is, so the parsers check no 32-bit range.
		assertEquals(26, IpCalculator.parseInteger("26"));
		assertEquals(-1, IpCalculator.parseInteger("abc"));
		assertEquals(-1, IpCalculator.parseInteger(""));
		assertEquals(-1, IpCalculator.parseBinary("102"));
		assertEquals(-1, IpCalculator.parseHex("0x0A"));
		assertEquals(255, IpCalculator.parseHex("fF"));
		assertEquals(Long.valueOf(4294967296L), IpCalculator.parseDecimal("4294967296"));
		assertEquals(Long.valueOf(-1), IpCalculator.parseDecimal("1e3"));
	}
}
