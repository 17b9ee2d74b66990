/*
 * Serves as the launcher screen: three buttons each open one calculator screen (SubnetCidr,
 * IpNetwork or IpBinHexDec) as a new activity. It fills in the CalculatorActivity hooks but has no
 * inputs, outputs, saved state or context menus of its own, so those hooks are left empty.
 * setUpData must build the listeners before setUpListeners attaches them to the buttons.
 */
package com.welrivio.droid.ipcalcex;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;

import com.welrivio.droid.ipcalcex.free.R;

public class MainActivity extends CalculatorActivity {

	private View.OnClickListener subnetCidrListener;
	private View.OnClickListener ipNetworkListener;
	private View.OnClickListener ipBinHexDecListener;

	@Override
	protected void setUpViews() {
		// Nothing to do here
	}

	@Override
	protected void setUpData() {
		// Each listener takes its context from the clicked view, and the three differ only in the
		// activity class they start.
		subnetCidrListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), SubnetCidr.class));
			}
		};

		ipNetworkListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), IpNetwork.class));
			}
		};

		ipBinHexDecListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), IpBinHexDec.class));
			}
		};
	}

	@Override
	protected void setUpListeners() {
		findViewById(R.id.main_btn_subnetcidr).setOnClickListener(subnetCidrListener);
		findViewById(R.id.main_btn_ipnetwork).setOnClickListener(ipNetworkListener);
		findViewById(R.id.main_btn_ipbinhexdec).setOnClickListener(ipBinHexDecListener);
	}

	@Override
	protected void setUpMenus() {
		// Nothing to do here
	}

	@Override
	protected void clearInputs(boolean clearOutputs) {
		// Nothing to do here
	}

	@Override
	protected void saveState(Bundle outState) {
		// Nothing to do here
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		// Nothing to do here
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Nothing to do here
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.mainactivity);
		configureScrollBars(findViewById(R.id.view_main));
		// Home-as-up is off because this is the screen that the home action in CalculatorActivity
		// returns to.
		getActionBar().setDisplayHomeAsUpEnabled(false);
	}
}
