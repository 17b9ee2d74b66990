/*
 * Drives the network screen: calculate types the address, mask and prefix-length fields and
 * presses Calculate, and assertOutputs compares result fields in the order of OUTPUTS. The tests
 * cover results from a mask, from a prefix length written after the address with a slash, and from
 * one typed in its own field. They then check one error dialog per kind of bad input, and show
 * that neither an emptied field nor Clear leaves values from an earlier calculation on screen.
 */
package com.welrivio.droid.ipcalcex;

import static com.welrivio.droid.ipcalcex.Screens.assertDialog;
import static com.welrivio.droid.ipcalcex.Screens.press;
import static com.welrivio.droid.ipcalcex.Screens.read;
import static com.welrivio.droid.ipcalcex.Screens.type;
import static org.junit.Assert.assertEquals;

import com.welrivio.droid.ipcalcex.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpNetworkTest {

	private static final int[] OUTPUTS = {R.id.ipnetwork_output_network, R.id.ipnetwork_output_subnetmask,
			R.id.ipnetwork_output_wildcard, R.id.ipnetwork_output_num_hosts, R.id.ipnetwork_output_network_addr,
			R.id.ipnetwork_output_first_host, R.id.ipnetwork_output_last_host,
			R.id.ipnetwork_output_broadcast_addr};

	private IpNetwork screen;

	@Before
	public void start() {
		screen = Screens.start(IpNetwork.class);
	}

	/**
	 * All three fields are typed on every call, so an empty string really clears what an earlier
	 * call in the same test left.
	 */
	private void calculate(String address, String mask, String cidr) {
		type(screen, R.id.ipnetwork_input_ipaddr, address);
		type(screen, R.id.ipnetwork_input_subnetmask, mask);
		type(screen, R.id.ipnetwork_input_cidr, cidr);
		press(screen, R.id.ipnetwork_btn_calculate);
	}

	private void assertOutputs(String... expected) {
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], read(screen, OUTPUTS[i]));
		}
	}

	@Test
	public void addressAndMaskGiveTheNetwork() {
		calculate("192.168.1.10", "255.255.255.0", "");

		// A /24 has 2^8 = 256 addresses. The hosts field shows 254 without the network and
		// broadcast addresses, while the note gets the full 256. The wildcard is the mask
		// inverted.
		assertOutputs("192.168.1.0/24", "255.255.255.0", "0.0.0.255", "254", "192.168.1.0", "192.168.1.1",
				"192.168.1.254", "192.168.1.255");
		assertEquals(screen.getString(R.string.string_note_hosts, "256"), read(screen, R.id.ipnetwork_output_note));
	}

	@Test
	public void prefixLengthAfterTheAddressOrCidrGiveTheNetwork() {
		calculate("10.20.30.40/12", "", "");
		assertOutputs("10.16.0.0/12", "255.240.0.0", "0.15.255.255", "1048574", "10.16.0.0", "10.16.0.1",
				"10.31.255.254", "10.31.255.255");

		calculate("172.16.5.4", "", "30");
		assertOutputs("172.16.5.4/30", "255.255.255.252", "0.0.0.3", "2", "172.16.5.4", "172.16.5.5",
				"172.16.5.6", "172.16.5.7");
	}

	@Test
	public void eachInvalidInputShowsItsDialog() {
		// The dialogs in order: a mask or prefix length missing, the address missing, an octet
		// above 255, two kinds of bad mask, a prefix length above 32 in its field or after the
		// slash, and both a mask and a prefix length given.
		calculate("192.168.1.10", "", "");
		assertDialog(screen, R.string.string_error_ipnetwork_nosubnet_t, R.string.string_error_ipnetwork_nosubnet_m);
		calculate("", "255.255.255.0", "");
		assertDialog(screen, R.string.string_error_ipnetwork_noip_t, R.string.string_error_ipnetwork_noip_m);
		calculate("300.1.1.1", "", "24");
		assertDialog(screen, R.string.string_error_ipnetwork_invalidip_t, R.string.string_error_ipnetwork_invalidip_m);
		calculate("192.168.1.10", "255.255.250.0", "");
		assertDialog(screen, R.string.string_error_common_invalidsubnet_t, R.string.string_error_common_invalidsubnet_m);
		calculate("192.168.1.10", "255.0.255.0", "");
		assertDialog(screen, R.string.string_error_common_invalidsubnet_t, R.string.string_error_common_invalidsubnet_trailing_m);
		calculate("192.168.1.10", "", "40");
		assertDialog(screen, R.string.string_error_common_invalidcidr_t, R.string.string_error_common_invalidcidr_m);
		calculate("192.168.1.10/40", "", "");
		assertDialog(screen, R.string.string_error_common_invalidcidr_t, R.string.string_error_common_invalidcidr_m);
		calculate("192.168.1.10", "255.255.255.0", "24");
		assertDialog(screen, R.string.string_error_common_multiple_t, R.string.string_error_common_multiple_m);
	}

	@Test
	public void emptiedFieldsKeepNothingFromTheLastCalculation() {
		calculate("192.168.1.10", "255.255.255.0", "");
		type(screen, R.id.ipnetwork_input_subnetmask, "");
		type(screen, R.id.ipnetwork_input_cidr, "16");
		press(screen, R.id.ipnetwork_btn_calculate);
		assertOutputs("192.168.0.0/16");

		type(screen, R.id.ipnetwork_input_ipaddr, "");
		press(screen, R.id.ipnetwork_btn_calculate);
		// After the address is emptied, the dialog for a missing address shows, so the earlier
		// address is not reused either.
		assertDialog(screen, R.string.string_error_ipnetwork_noip_t, R.string.string_error_ipnetwork_noip_m);
	}

	@Test
	public void clearEmptiesInputsAndOutputs() {
		calculate("192.168.1.10", "255.255.255.0", "");
		press(screen, R.id.ipnetwork_btn_clear);

		for (int field : new int[] {R.id.ipnetwork_input_ipaddr, R.id.ipnetwork_input_subnetmask,
				R.id.ipnetwork_input_cidr, R.id.ipnetwork_output_note}) {
			assertEquals("", read(screen, field).trim());
		}
		for (int output : OUTPUTS) {
			assertEquals("", read(screen, output).trim());
		}
	}
}
