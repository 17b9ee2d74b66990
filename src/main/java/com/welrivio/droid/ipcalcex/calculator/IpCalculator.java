/*
 * The calculation behind the three calculator screens, on 32-bit IPv4 values held in a long. A
 * screen builds it from validated input, runs calculate, calculateNetwork or calculateConversion,
 * and then reads the results as text through the getters.
 */
package com.welrivio.droid.ipcalcex.calculator;

import android.content.Context;

import com.welrivio.droid.ipcalcex.free.R;

public class IpCalculator {

	private static final long ALL_ONES = 0xFFFFFFFFL;

	/**
	 * The prefix length, null until calculate derives it from the mask.
	 */
	private Integer cidr;
	private long mask;
	private long address;

	private String binaryInput;
	private String hexInput;
	private Long decimalInput;

	private long network;
	private long broadcast;

	public IpCalculator(int[] maskOctets) {
		mask = toValue(maskOctets);
	}

	public IpCalculator(int cidr) {
		this.cidr = cidr;
	}

	public IpCalculator(int[] maskOctets, int[] addressOctets) {
		this(maskOctets);
		address = toValue(addressOctets);
	}

	public IpCalculator(int cidr, int[] addressOctets) {
		this(cidr);
		address = toValue(addressOctets);
	}

	/**
	 * Takes one value to convert: the four octets of an address, or a binary, hex or decimal value;
	 * the others are null.
	 */
	public IpCalculator(Integer octet0, Integer octet1, Integer octet2, Integer octet3, String binary, String hex,
			Long decimal) {
		if (octet0 != null) {
			address = toValue(new int[] {octet0, octet1, octet2, octet3});
		}
		binaryInput = binary;
		hexInput = hex;
		decimalInput = decimal;
	}

	/**
	 * A text that is not a number gives -1, which every range check rejects.
	 */
	public static int parseInteger(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static Long parseDecimal(String text) {
		return parseLong(text, 10);
	}

	public static long parseBinary(String text) {
		return parseLong(text, 2);
	}

	public static long parseHex(String text) {
		return parseLong(text, 16);
	}

	private static long parseLong(String text, int radix) {
		try {
			return Long.parseLong(text, radix);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Completes the mask and the prefix length, whichever of the two was given.
	 */
	public void calculate() {
		if (cidr == null) {
			cidr = Long.bitCount(mask);
		} else {
			mask = ALL_ONES << (32 - cidr) & ALL_ONES;
		}
	}

	public void calculateNetwork() {
		calculate();
		network = address & mask;
		broadcast = network | ~mask & ALL_ONES;
	}

	public void calculateConversion() {
		if (binaryInput != null) {
			address = parseBinary(binaryInput);
		} else if (hexInput != null) {
			address = parseHex(hexInput);
		} else if (decimalInput != null) {
			address = decimalInput;
		}
	}

	public int getCidr() {
		return cidr;
	}

	public String getSubnetMask() {
		return toDotted(mask);
	}

	public String getBinarySubnetMask(String separator) {
		return toBinary(mask, separator);
	}

	public String getWildcard() {
		return toDotted(~mask & ALL_ONES);
	}

	/**
	 * With usableOnly, the network and broadcast addresses are left out, except in a /31, whose two
	 * addresses are both hosts of a point-to-point link, and a /32, whose one address is the host.
	 */
	public String getNumHosts(boolean usableOnly) {
		long addresses = 1L << (32 - cidr);
		return Long.toString(usableOnly && cidr < 31 ? addresses - 2 : addresses);
	}

	public String getNote(Context context) {
		switch (cidr) {
			case 31:
				return context.getString(R.string.string_note_point_to_point);
			case 32:
				return context.getString(R.string.string_note_single_host);
			default:
				return context.getString(R.string.string_note_hosts, getNumHosts(false));
		}
	}

	public String getNetworkAddress() {
		return toDotted(network);
	}

	public String getFirstHost() {
		return toDotted(cidr < 31 ? network + 1 : network);
	}

	public String getLastHost() {
		return toDotted(cidr < 31 ? broadcast - 1 : broadcast);
	}

	public String getBroadcastAddress() {
		return toDotted(broadcast);
	}

	public String getIpAddress() {
		return toDotted(address);
	}

	public String getBinary(String separator) {
		return toBinary(address, separator);
	}

	/**
	 * The value as eight hex digits after hexPrefix, then the same value in decimal after decPrefix.
	 */
	public String getHex(String hexPrefix, String decPrefix) {
		return hexPrefix + String.format("%08X", address) + " = " + decPrefix + address;
	}

	public String getDecimal() {
		return Long.toString(address);
	}

	private static long toValue(int[] octets) {
		return (long) octets[0] << 24 | octets[1] << 16 | octets[2] << 8 | octets[3];
	}

	private static String toDotted(long value) {
		return (value >>> 24) + "." + (value >>> 16 & 255) + "." + (value >>> 8 & 255) + "." + (value & 255);
	}

	private static String toBinary(long value, String separator) {
		String bits = Long.toBinaryString(value | 1L << 32).substring(1);
		return bits.substring(0, 8) + separator + bits.substring(8, 16) + separator + bits.substring(16, 24)
				+ separator + bits.substring(24);
	}
}
