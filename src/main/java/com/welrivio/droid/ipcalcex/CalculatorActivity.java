/*
 * Base for the calculator screens. It fixes the EulaActivity hooks (no ads, no license check, no
 * EULA requirement, logging off) and supplies what the screens share. The shared parts are the
 * separator table for splitting mask input, the calculator field, a helper that cuts binary mask
 * text in two, clipboard copying of copyText, and an options menu that switches screens, goes home
 * or shows a help dialog. Subclasses supply layout, views, listeners, menus and state handling
 * through the abstract hooks.
 */
package com.welrivio.droid.ipcalcex;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.welrivio.droid.eula.base.EulaActivity;
import com.welrivio.droid.ipcalcex.calculator.IpCalculator;
import com.welrivio.droid.ipcalcex.free.R;

import java.util.HashMap;

public abstract class CalculatorActivity extends EulaActivity {

	static final HashMap<String, String> separators = new HashMap<String, String>(4);

	static {
		separators.put(" ", " ");   // whitespace separator
		separators.put(".", "\\."); // period separator
		separators.put(":", ":");   // colon separator
		separators.put("-", "-");   // hyphen separator
	}

	/**
	 * Assigned by a subclass only after its inputs validate, and read when results are displayed.
	 */
	IpCalculator calculator;

	abstract protected void clearInputs(boolean clearOutputs);

	// split the binary text into its first and second half
	String[] splitBinary(String binaryText) {
		String[] result = new String[2];
		int textLength = getSeparator().length();

		// With getSeparator() a single space, the first part is characters 0 to 16 and the second
		// starts at index 18, skipping the separator at 17. For example, "11111111 11111111
		// 11111111 00000000" becomes "11111111 11111111" and "11111111 00000000". Input must be at
		// least 18 characters long, or substring throws.
		result[0] = binaryText.substring(0, textLength + 16).trim();
		result[1] = binaryText.substring(textLength * 2 + 16).trim();

		return result;
	}

	@Override
	protected boolean useAdMob() {
		return false;
	}

	@Override
	protected int getAdViewHeight() {
		// nothing to do here
		return 0;
	}

	@Override
	protected void onContentReady(final Bundle savedInstanceState) {
		// Nothing to do here
	}

	@Override
	protected int getAnalyticsDispatchMode() {
		return 0;
	}

	@Override
	protected String getAnalyticsAccountId() {
		return "fake.analytics.profile";
	}

	@Override
	protected boolean isLogging() {
		return false;
	}

	@Override
	protected String getLogTag() {
		return "IPCalcExFree";
	}

	@Override
	protected boolean showIndeterminateProgress() {
		return false;
	}

	@Override
	protected void pauseTasks() {
		// not implemented
	}

	@Override
	protected void resumeTasks() {
		// not implemented
	}

	@Override
	protected boolean requiresEula() {
		return false;
	}

	/**
	 * SubnetCidr fills its binary mask rows only while this returns false.
	 */
	final boolean hideBinaryMask() {
		return false;
	}

	final boolean isFreeVersion() {
		return true;
	}

	/**
	 * Used as the separator between binary groups, and its length sets the split points in
	 * splitBinary.
	 */
	String getSeparator() {
		return " ";
	}

	String getColonSeparator() {
		return ":";
	}

	String getHexPrefix() {
		return "0x";
	}

	String getDecPrefix() {
		return "";
	}

	@Override
	protected String getEulaAssetPath() {
		return "EULA";
	}

	@Override
	protected int getEulaFailedResId() {
		return R.string.string_eula_url;
	}

	@Override
	protected int getEulaTitleResId() {
		return R.string.string_eula_title;
	}

	@Override
	protected int getPositiveButtonResId() {
		return R.string.string_eula_accept;
	}

	@Override
	protected int getNegativeButtonResId() {
		return R.string.string_eula_refuse;
	}

	@Override
	protected boolean shouldCheckLicense() {
		return false;
	}

	@Override
	protected String getInvalidLicenseMessage() {
		return getString(R.string.string_invalid_license);
	}

	@Override
	protected Class<?> getPolicyClass() {
		return null;
	}

	@Override
	protected Class<?>[] getPolicyParamTypes() {
		return null;
	}

	@Override
	protected Object[] getPolicyParams() {
		return null;
	}

	@Override
	protected byte[] getPublicKey() {
		return null;
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Id 0 copies copyText as plain text with no label and consumes the item; any other id
		// goes to the superclass.
		switch (item.getItemId()) {
			case 0:
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(null, copyText));
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final Intent intent;
		final Dialog dlg;

		switch (item.getItemId()) {
			case R.id.action_subnetcidr:
				intent = new Intent(this, SubnetCidr.class);
				startActivity(intent);
				return true;

			case R.id.action_ipnetwork:
				intent = new Intent(this, IpNetwork.class);
				startActivity(intent);
				return true;

			case R.id.action_ipbinhexdec:
				intent = new Intent(this, IpBinHexDec.class);
				startActivity(intent);
				return true;

			case R.id.action_preferences:
				return super.onOptionsItemSelected(item);

			// If MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the screens
			// on top of it instead of adding another one above them.
			case android.R.id.home:
				intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;

			case R.id.action_helpabout:
				// A new dialog is built on every selection; its rate button dismisses the dialog
				// before opening getMarketUri() with a view intent.
				dlg = new Dialog(this);
				dlg.setContentView(R.layout.helpabout);
				dlg.setTitle(R.string.string_helpabout_title);

				dlg.findViewById(R.id.helpabout_rate_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						CalculatorActivity.this.startActivity(new Intent(Intent.ACTION_VIEW).setData(getMarketUri()));
					}
				});
				dlg.show();

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// no preferences in this app
		menu.findItem(R.id.action_preferences).setVisible(false);

		// let super take care of the rest
		return super.onPrepareOptionsMenu(menu);
	}
}
