/*
 * Converts between a subnet mask and a CIDR prefix, with the user filling in exactly one of the
 * two fields. A Calculate press or Enter in either field runs calculate. That method has
 * parseInputs parse both fields into maskOctets and cidrPrefix, and validateInputs turns
 * them into a result code. A success code builds a new IpCalculator for showResults, and any other
 * code shows an error dialog. The binary mask is split over two rows in portrait or square and
 * kept on one row in landscape, and saveState and restoreState carry inputs and outputs across a
 * rotation, re-splitting or re-joining that text as needed.
 */
package com.welrivio.droid.ipcalcex;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivio.droid.ipcalcex.calculator.IpCalculator;
import com.welrivio.droid.ipcalcex.free.R;

import java.util.Iterator;
import java.util.Map;

public class SubnetCidr extends CalculatorActivity {

	private EditText subnetMaskInput;
	private EditText cidrInput;

	private TextView cidrOutput;
	private TextView subnetMaskOutput;
	private TextView binaryMaskOutput;
	private TextView binaryAuxOutput;
	private TextView wildcardOutput;
	private TextView numHostsOutput;
	private TextView noteOutput;

	private TextView.OnEditorActionListener editorActionListener;
	private View.OnClickListener calculateListener;
	private View.OnClickListener clearListener;

	/**
	 * Four mask octets parsed from the mask field, or null when that field is empty or does not
	 * split into exactly four parts; rebuilt on every parseInputs call.
	 */
	private int[] maskOctets;
	/**
	 * Number parsed from the CIDR field, or null when that field is empty after trimming.
	 */
	private Integer cidrPrefix;

	/**
	 * Runs one calculation: parse, validate, then show either the results or an error dialog. The
	 * calculator field is replaced only on success, so after an error it still holds the previous
	 * calculation.
	 */
	private void calculate() {
		boolean success = false;
		String dialogTitle = null, dialogMessage = null;

		// Parsing must come first because validateInputs reads only maskOctets and cidrPrefix,
		// never the text fields.
		parseInputs();

		switch (validateInputs()) {
			case 2:
				// cidrOnly/fromCidr
				calculator = new IpCalculator(cidrPrefix);
				success = true;
				break;
			case 1:
				// maskOnly/fromMask
				calculator = new IpCalculator(maskOctets);
				success = true;
				break;
			case -1:
				// error: both fields empty
				dialogTitle = getResources().getString(R.string.string_error_common_noinput_t);
				dialogMessage = getResources().getString(R.string.string_error_common_noinput_m);
				break;
			case -2:
				// error: invalid octets in the subnet mask input
				dialogTitle = getResources().getString(R.string.string_error_common_invalidsubnet_t);
				dialogMessage = getResources().getString(R.string.string_error_common_invalidsubnet_m);
				break;
			case -3:
				// error: invalid subnet mask input (bad octet followed by non-zero octets)
				dialogTitle = getResources().getString(R.string.string_error_common_invalidsubnet_t);
				dialogMessage = getResources().getString(R.string.string_error_common_invalidsubnet_trailing_m);
				break;
			case -4:
				// error: CIDR out of range
				dialogTitle = getResources().getString(R.string.string_error_common_invalidcidr_t);
				dialogMessage = getResources().getString(R.string.string_error_common_invalidcidr_m);
				break;
			case -5:
				// error: both fields given
				dialogTitle = getResources().getString(R.string.string_error_common_multiple_t);
				dialogMessage = getResources().getString(R.string.string_error_common_multiple_m);
				break;
			default:
				// someone messed up the return codes
				dialogTitle = getResources().getString(R.string.string_error_common_undefined_t);
				dialogMessage = getResources().getString(R.string.string_error_common_undefined_m);
				break;
		}

		// Only the two success codes set success, so dialogTitle and dialogMessage are
		// always non-null when the dialog branch runs.
		if (success) {
			showResults();
		} else {
			showDialog(dialogTitle, dialogMessage, R.string.string_common_btn_ok);
		}
	}

	/**
	 * Turns the raw text of both input fields into maskOctets and cidrPrefix without checking
	 * their values. Each text is trimmed first, so leading or trailing whitespace is never taken
	 * for a space separator.
	 */
	private void parseInputs() {
		String maskAux = subnetMaskInput.getText().toString().trim();
		Iterator<Map.Entry<String, String>> separatorsSetIterator;
		Map.Entry<String, String> currentSeparatorCharacter;

		// Reset so that octets from an earlier calculation never survive an empty or malformed new
		// input.
		maskOctets = null;

		// try to split the input sub into octets - whitespace, period, colon or hyphen separated
		if (maskAux.length() > 0) {
			// Every separator found in the text is tried, using its regex form from the separators
			// map for split. A split that yields four parts overwrites maskOctets, and a split
			// with any other count leaves it unchanged.
			separatorsSetIterator = separators.entrySet().iterator();
			while (separatorsSetIterator.hasNext()) {
				currentSeparatorCharacter = separatorsSetIterator.next();
				if (maskAux.indexOf(currentSeparatorCharacter.getKey()) > -1) {
					String[] maskOctetsAux = maskAux.split(currentSeparatorCharacter.getValue());
					// Any other part count, for example three parts from "255.255.0", leaves
					// maskOctets null, and validateInputs then treats the mask as not given.
					if (maskOctetsAux.length == 4) {
						maskOctets = new int[4];
						maskOctets[0] = IpCalculator.parseInteger(maskOctetsAux[0]);
						maskOctets[1] = IpCalculator.parseInteger(maskOctetsAux[1]);
						maskOctets[2] = IpCalculator.parseInteger(maskOctetsAux[2]);
						maskOctets[3] = IpCalculator.parseInteger(maskOctetsAux[3]);
					}
				}
			}
		}

		// the CIDR input has no separators
		maskAux = cidrInput.getText().toString().trim();
		if (maskAux.length() > 0) {
			cidrPrefix = IpCalculator.parseInteger(maskAux);
		} else {
			// Null rather than a number marks the CIDR field as not given.
			cidrPrefix = null;
		}
	}

	private int validateInputs() {
		// 1 = mask only, 2 = CIDR only, negative = error
		boolean cidrOnly = false,
		        maskOnly = false;

		if (maskOctets != null) {
			for (int maskOctet : maskOctets) {
				// no valid octet should be anything other than 0, 128 192, 224, 240, 248, 252, 254 or 255
				// the valid non-consecutive octet shall be followed by an all zeroed octets
				if (maskOctet != 0 && maskOctet != 255 && maskOctet != 254 && maskOctet != 252 && maskOctet != 248 &&
						maskOctet != 240 && maskOctet != 224 && maskOctet != 192 && maskOctet != 128) {
					return -2;
				}
			}

			// abiding by imposed constraints, octets not 0 or 255 can only be followed by octets with value 0 (e.g.: 255.252.0.0 is valid but 255.253.0.128 is not)
			if (maskOctets[0] != 255) {
				if (maskOctets[1] == 0 && maskOctets[2] == 0 && maskOctets[3] == 0) {
					maskOnly = true;
				} else {
					return -3;
				}
			} else if (maskOctets[1] != 255) {
				if (maskOctets[2] == 0 && maskOctets[3] == 0) {
					maskOnly = true;
				} else {
					return -3;
				}
			} else if (maskOctets[2] != 255) {
				if (maskOctets[3] == 0) {
					maskOnly = true;
				} else {
					return -3;
				}
			} else {
				// The first three octets are all 255, so any last octet that passed the value
				// check is valid, for example 255.255.255.252.
				maskOnly = true;
			}
		} else {
			maskOnly = false;
		}

		if (cidrPrefix != null) {
			// Both /0 and /32 are accepted; 33 or a negative number leaves cidrOnly false and is
			// rejected just below with -4.
			if (cidrPrefix >= 0 && cidrPrefix <= 32) {
				cidrOnly = true;
			}
		} else {
			cidrOnly = false;
		}

		// discard invalid CIDR
		if (cidrPrefix != null && !cidrOnly) {
			return -4;
		}

		if (!maskOnly && !cidrOnly) {
			return -1; // both inputs empty
		} else if (maskOnly && !cidrOnly) {
			return 1; // only valid mask
		} else if (!maskOnly && cidrOnly) {
			return 2; // cidr is valid; user wants to generate mask
		} else {
			return -5; // both mask and cidr given
		}
	}

	/**
	 * Runs the calculation and writes every result view. calculate() must run before any getter
	 * reads results, and calculate calls this only after assigning a calculator for valid input.
	 */
	private void showResults() {
		calculator.calculate();

		cidrOutput.setText("/" + calculator.getCidr());
		subnetMaskOutput.setText(calculator.getSubnetMask());
		// The binary rows are filled only while hideBinaryMask() is false; otherwise the whole binary
		// row is hidden.
		if (!hideBinaryMask()) {
			switch (getScreenOrientation()) {
				case Configuration.ORIENTATION_PORTRAIT:
				// no break
				case Configuration.ORIENTATION_SQUARE:
					// In portrait or square, the binary mask built with getSeparator() between
					// groups is cut in two by splitBinary, and the aux row is shown to hold
					// the second half.
					String[] binaryParts = splitBinary(calculator.getBinarySubnetMask(getSeparator()));
					binaryMaskOutput.setText(binaryParts[0]);
					binaryAuxOutput.setText(binaryParts[1]);

					findViewById(R.id.rowSubnetCidrResultBinaryAux).setVisibility(View.VISIBLE);
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					// Landscape keeps the whole binary mask on one row, so the aux row is hidden.
					binaryMaskOutput.setText(calculator.getBinarySubnetMask(getSeparator()));
					findViewById(R.id.rowSubnetCidrResultBinaryAux).setVisibility(View.GONE);
					break;
				default:
					// it should never get here!
					Log.e(getLogTag(), "Unexpected Configuration returned from getOrientation: " + getScreenOrientation());
					break;
			}
		} else {
			findViewById(R.id.rowSubnetCidrResultBinary).setVisibility(View.GONE);
		}
		wildcardOutput.setText(calculator.getWildcard());
		numHostsOutput.setText(calculator.getNumHosts(true));
		noteOutput.setText(calculator.getNote(this));
	}

	@Override
	protected void setUpViews() {
		subnetMaskInput = findViewById(R.id.subnetcidr_input_subnetmask);
		cidrInput = findViewById(R.id.subnetcidr_input_cidr);

		cidrOutput = findViewById(R.id.subnetcidr_output_cidr);
		subnetMaskOutput = findViewById(R.id.subnetcidr_output_subnetmask);
		binaryMaskOutput = findViewById(R.id.subnetcidr_output_subnetmask_binary);
		binaryAuxOutput = findViewById(R.id.subnetcidr_output_subnetmask_binary_aux);
		wildcardOutput = findViewById(R.id.subnetcidr_output_wildcard);
		numHostsOutput = findViewById(R.id.subnetcidr_output_num_hosts);
		noteOutput = findViewById(R.id.subnetcidr_output_note);
	}

	@Override
	protected void setUpData() {
		// Calculates only for IME_NULL and only on key release, so one Enter press never
		// calculates twice. event is read only after actionId has matched. Returning true consumes
		// every editor action from both fields.
		editorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
					calculate();
				}
				return true;
			}
		};

		calculateListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calculate();
			}
		};

		clearListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearInputs(true);
			}
		};
	}

	@Override
	protected void setUpListeners() {
		subnetMaskInput.setOnEditorActionListener(editorActionListener);
		cidrInput.setOnEditorActionListener(editorActionListener);

		findViewById(R.id.subnetcidr_btn_calculate).setOnClickListener(calculateListener);
		findViewById(R.id.subnetcidr_btn_clear).setOnClickListener(clearListener);
	}

	@Override
	protected void setUpMenus() {
		// Every output view gets the same context menu, built in onCreateContextMenu.
		registerForContextMenu(cidrOutput);
		registerForContextMenu(subnetMaskOutput);
		registerForContextMenu(binaryMaskOutput);
		registerForContextMenu(binaryAuxOutput);
		registerForContextMenu(wildcardOutput);
		registerForContextMenu(numHostsOutput);
		registerForContextMenu(noteOutput);
	}

	@Override
	protected void clearInputs(boolean clearOutputs) {
		maskOctets = null;
		cidrPrefix = null;

		subnetMaskInput.setText("");
		cidrInput.setText("");

		if (clearOutputs) {
			// Outputs are blanked with a single space; saveState trims the mask output, so a lone
			// space still counts as no results to restore.
			cidrOutput.setText(" ");
			subnetMaskOutput.setText(" ");
			binaryMaskOutput.setText(" ");
			binaryAuxOutput.setText(" ");
			findViewById(R.id.rowSubnetCidrResultBinaryAux).setVisibility(View.GONE);
			wildcardOutput.setText(" ");
			numHostsOutput.setText(" ");
			noteOutput.setText(" ");
		}
	}

	@Override
	protected void saveState(Bundle outState) {
		// Both raw inputs and all output texts are saved as shown, and showOut is true only when
		// the mask output holds non-blank text.
		outState.putString("inMask", subnetMaskInput.getText().toString());
		outState.putString("inCidr", cidrInput.getText().toString());

		outState.putBoolean("showOut", subnetMaskOutput.getText().toString().trim().length() > 0);
		outState.putString("outCidr", cidrOutput.getText().toString());
		outState.putString("outMask", subnetMaskOutput.getText().toString());
		outState.putString("outMaskBin", binaryMaskOutput.getText().toString());
		// showBinAux records whether the binary mask was saved split over two views, which tells
		// restoreState whether to split or join it for the new orientation.
		outState.putBoolean("showBinAux", findViewById(R.id.rowSubnetCidrResultBinaryAux).getVisibility() == View.VISIBLE);
		outState.putString("outMaskBinAux", binaryAuxOutput.getText().toString());
		outState.putString("outWildcard", wildcardOutput.getText().toString());
		outState.putString("outNumHosts", numHostsOutput.getText().toString());
		outState.putString("outNote", noteOutput.getText().toString());
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		// Restores the inputs as typed, and the outputs only when showOut is set. It rebuilds the
		// saved layout for the current orientation rather than recalculating.
		subnetMaskInput.setText(savedInstanceState.getString("inMask"));
		cidrInput.setText(savedInstanceState.getString("inCidr"));

		if (savedInstanceState.getBoolean("showOut")) {
			cidrOutput.setText(savedInstanceState.getString("outCidr"));
			subnetMaskOutput.setText(savedInstanceState.getString("outMask"));

			if (!hideBinaryMask()) {
				binaryMaskOutput.setText(savedInstanceState.getString("outMaskBin"));

				switch (getScreenOrientation()) {
					case Configuration.ORIENTATION_PORTRAIT:
						// no break
					case Configuration.ORIENTATION_SQUARE:
						// A mask saved split (from portrait) is restored as its two parts. A mask
						// saved whole (from landscape) is split again by splitBinary; for
						// example, four 8-digit groups become the first two groups and the last
						// two.
						if (savedInstanceState.getBoolean("showBinAux")) {
							binaryAuxOutput.setText(savedInstanceState.getString("outMaskBinAux"));
						} else {
							String[] binaryTextParts = splitBinary(binaryMaskOutput.getText().toString());
							binaryMaskOutput.setText(binaryTextParts[0]);
							binaryAuxOutput.setText(binaryTextParts[1]);
						}

						findViewById(R.id.rowSubnetCidrResultBinaryAux).setVisibility(View.VISIBLE);
						break;

					case Configuration.ORIENTATION_LANDSCAPE:
						// Two saved parts are rejoined with getSeparator() between them, matching
						// the single-row layout that showResults uses in landscape.
						if (savedInstanceState.getBoolean("showBinAux")) {
							binaryMaskOutput.setText(binaryMaskOutput.getText().toString() + getSeparator() + savedInstanceState.getString("outMaskBinAux"));
						}

						findViewById(R.id.rowSubnetCidrResultBinaryAux).setVisibility(View.GONE);
						break;
					default:
						// it should never get here!
						Log.e(getLogTag(), "Unexpected Configuration returned from getOrientation: " + getScreenOrientation());
						break;
				}
			} else {
				findViewById(R.id.rowSubnetCidrResultBinary).setVisibility(View.GONE);
			}

			wildcardOutput.setText(savedInstanceState.getString("outWildcard"));
			numHostsOutput.setText(savedInstanceState.getString("outNumHosts"));
			noteOutput.setText(savedInstanceState.getString("outNote"));
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		// Only TextViews are registered for this menu, so the cast holds.
		TextView targetView = (TextView) view;

		// While the aux row is visible, the binary mask is split over two views, so a long-press
		// on either view copies the whole mask joined with getSeparator().
		if ((binaryMaskOutput.equals(targetView) || binaryAuxOutput.equals(targetView)) &&
				findViewById(R.id.rowSubnetCidrResultBinaryAux).getVisibility() == View.VISIBLE) {
			copyText = binaryMaskOutput.getText() + getSeparator() + binaryAuxOutput.getText();
		} else {
			copyText = targetView.getText().toString();
		}

		// Item id 0 is the id that onContextItemSelected in CalculatorActivity handles by putting
		// copyText on the clipboard, and the header shows the text that will be copied.
		contextMenu.setHeaderTitle(copyText).add(Menu.NONE, 0, Menu.NONE, R.string.string_menu_copy_to_clipboard);
	}

	@Override
	protected void initLayout() {
		// The up button is enabled here, and CalculatorActivity handles it by returning to
		// MainActivity.
		setContentView(R.layout.subnetcidr);
		configureScrollBars(findViewById(R.id.view_subnetcidr));
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
