/*
 * Abstract base activity that makes the user accept an end-user license agreement for each app
 * version, then runs an optional license check, analytics and an ad banner before handing control
 * to subclass hooks. onCreate loads the package version and optionally turns on an indeterminate
 * progress bar. It then either compares the stored accepted-EULA version with the current version
 * code or goes straight to initializeApp. Accepting the EULA dialog records the version code and
 * continues to initializeApp, while declining or cancelling finishes the activity. The lifecycle
 * overrides, all but onDestroy final, forward to subclass hooks such as pauseTasks, resumeTasks,
 * saveState and restoreState.
 */
package com.welrivio.droid.eula.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.licensing.e;
import com.android.vending.licensing.j;
import com.android.vending.licensing.k;
import com.google.a.a.a.f;
import com.google.ads.c;
import com.google.ads.d;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public abstract class EulaActivity extends Activity {

	private k eulaStore;
	private f tracker;
	private e licenseChecker;
	private Handler handler;
	
	/**
	 * Holds the preference key as bytes. getEulaKey rebuilds a new String from them on every call,
	 * using the default charset in both directions.
	 */
	private static final byte[] eulaKeyBytes = "eula.accepted".getBytes();

	protected abstract byte[] getPublicKey();
	protected abstract boolean useAdMob();
	
	protected abstract boolean showIndeterminateProgress();
	protected abstract boolean requiresEula();
	
	protected abstract int getAnalyticsDispatchMode();
	protected abstract String getAnalyticsAccountId();
		
	protected abstract boolean shouldCheckLicense();
	protected abstract Class<?> getPolicyClass();
	protected abstract Class<?>[] getPolicyParamTypes();
	protected abstract Object[] getPolicyParams();

	protected abstract boolean isLogging();

	private static String getEulaKey() {
		return new String(eulaKeyBytes);
	}
	
	protected final Uri getMarketUri() {
		String marketLink = "";

		// Target market is fixed: 1 = Google Play, 2 = Amazon Appstore
		switch (1) {
			case 1:
				marketLink = "market://details?id=" + getPackageName();
				break;
			case 2:
				marketLink = "amzn://apps/android?p=" + getPackageName();
				break;
			default:
				break;
		}

		return Uri.parse(marketLink);
	}

	private void showAdMob() {
		// Every failure inside the try is caught and only logged, so a broken ad setup never stops
		// initializeApp from reaching onContentReady.
		if (useAdMob()) {
			Log.d(getLogTag(), "Attempting to display AdMob AdView");
			try {
				int bannerHeight = getAdViewHeight();
				// A zero or negative getAdViewHeight result skips the banner. A positive value
				// only enables it, because the layout below uses fixed 480 by 75 pixel parameters
				// instead of the height.
				if (bannerHeight > 0) {
					RelativeLayout layout = new RelativeLayout(this);
					com.google.ads.e ad = new com.google.ads.e(this, d.a, 
							"YOUR_AD_UNIT_ID");
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(480, 75);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					layout.addView(ad, params);

					// addContentView adds the banner on top of whatever initLayout already set,
					// which is why showAdMob runs after the setup hooks.
					addContentView(layout, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

					c request = new c();

					Map<String, Object> extras = new HashMap<String, Object>(6);
					extras.put("color_bg", "AAAAFF");
					extras.put("color_bg_top", "FFFFFF");
					extras.put("color_border", "FFFFFF");
					extras.put("color_link", "000080");
					extras.put("color_text", "808080");
					extras.put("color_url", "008000");
					request.a(extras);

					// The test-device settings are only added to the request when logging is on.
					if (isLogging()) {
						Log.i(getLogTag(), "Adding Test Device to AdRequest");
						request.a(c.a_3);
						request.a("YOUR_TEST_DEVICE_ID");
					}

					ad.a(request);

					Log.i(getLogTag(), "AdView added to layout");
				} else {
					Log.w(getLogTag(), "AdMob enabled, but view is invalid: " + bannerHeight);
				}
			} catch (Exception e) {
				Log.e(getLogTag(), "Failed to display AdMob", e);
			}
		} else {
			Log.d(getLogTag(), "useAdMob returned false");
		}
	}

	protected abstract int getAdViewHeight();

	protected final void checkLicense() {
		if (isLogging()) {
			Log.i(getLogTag(), "Package Checking License: " + getPackageName());
			Log.i(getLogTag(), "this class: " + getClass().getName());
			Log.i(getLogTag(), "deviceId: " + getAndroidDeviceId());
		}

		j policy = null;
		try {
			// The policy is built by reflection: the constructor whose parameter types match
			// getPolicyParamTypes is looked up and called with getPolicyParams. Both arrays must
			// agree in length and order, or one of the caught exceptions leaves policy null.
			Constructor<?> c = getPolicyClass().getConstructor(getPolicyParamTypes());
			policy = (j) c.newInstance(getPolicyParams());
		} catch (NoSuchMethodException | InvocationTargetException |
				InstantiationException | IllegalAccessException e) {
			Log.e(getLogTag(), "Invalid license policy class and parameters specified", e);
		}

		// The Handler binds to the thread that calls checkLicense, here the one running onCreate,
		// and LicenseCallback later posts the invalid-license action to it.
		handler = new Handler();

		if (policy == null) {
			// Fall back to a default policy
			Log.e(getLogTag(), "Cannot validate license as the required Policy " +
					"is available or inaccessible");
			policy = new com.android.vending.licensing.d();
		}

		licenseChecker = new e(this, policy, "YOUR_BASE64_LICENSE_PUBLIC_KEY");
		licenseChecker.a(new LicenseCallback());
	}

	private void handleInvalidLicense() {
		if (isLogging()) {
			Log.i(getLogTag(), "In invalidLicenseAction()");

			// Only when logging is on and no device id can be read does the method return early.
			// The activity then keeps running, with no toast and no store page.
			if (getAndroidDeviceId() == null) {
				return;
			}
		}

		try {
			Toast.makeText(this, getInvalidLicenseMessage(), Toast.LENGTH_LONG).show();
			startActivity(new Intent(Intent.ACTION_VIEW).setData(getMarketUri()));
		} finally {
			finish();
		}
	}

	protected abstract String getInvalidLicenseMessage();

	private class LicenseCallback implements com.android.vending.licensing.f {
		@Override
		public void a() {
			// Each callback does nothing once the activity is finishing, so results arriving after
			// the user has left do not show toasts or open the store.
			if (!isFinishing()) {
				handleLicenseResult(true);
			}
		}

		@Override
		public void b() {
			if (!isFinishing()) {
				handleLicenseResult(false);
			}
		}

		@Override
		public void a(com.android.vending.licensing.f.a errorCode) {
			if (!isFinishing()) {
				showLicenseError(errorCode);
			}
		}

		private void handleLicenseResult(boolean result) {
			if (result) {
				if (isLogging()) {
					Log.i(getLogTag(), "License is valid");
				}
			} else {
				Log.e(getLogTag(), "License is not valid");

				// The invalid case is posted rather than run directly, so handleInvalidLicense,
				// which shows a toast and starts an activity, runs on the handler's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleInvalidLicense();
					}
				});
			}
		}
	}

	protected final int getScreenOrientation() {
		int orientation = getResources().getConfiguration().orientation;

		// The screen size decides only when the configuration reports no orientation. For example,
		// 800 by 480 gives landscape, 480 by 800 gives portrait, and 600 by 600 gives square.
		// display must already be set, as initializeApp and onRestoreInstanceState do.
		if (orientation == Configuration.ORIENTATION_UNDEFINED) {
			int width = display.getWidth();
			int height = display.getHeight();

			if (width > height) {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			} else if (width < height) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_SQUARE;
			}
		}

		return orientation;
	}

	protected abstract void restoreState(Bundle bundle);
	protected abstract void resumeTasks();
	protected abstract void saveState(Bundle bundle);
	protected abstract void pauseTasks();
	protected abstract void onContentReady(Bundle restoreState);

	private void showLicenseError(Enum errorCode) {
		if (isLogging()) {
			Log.e(getLogTag(), "Application Error returned from LicenseCheckerCallback");
			Log.e(getLogTag(), "\tname(): " + errorCode.name());
			Log.e(getLogTag(), "\ttoString(): " + errorCode.toString());
		}

		Toast.makeText(this, "Application Error: " + errorCode,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * The dialog cannot be cancelled with back or an outside touch; only the single button
	 * dismisses it.
	 */
	protected final void showDialog(CharSequence title, CharSequence message, int buttonText) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(
						buttonText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}
				)
				.show();
	}

	protected final void initializeApp(Bundle restoreState) {
		if (shouldCheckLicense()) {
			checkLicense();
		}
		
		// display is captured before the setup hooks, so subclasses may call getScreenOrientation
		// or configureScrollBars from them.
		display = getWindowManager().getDefaultDisplay();

		// A dispatch mode of 0 or less disables analytics, which turns trackDefaultEvent and
		// trackPageView into no-ops and keeps onDestroy away from the tracker.
		analyticsEnabled = getAnalyticsDispatchMode() > 0;
		startAnalytics();
		
		initLayout();
		setUpViews();
		setUpData();
		setUpListeners();
		setUpMenus();
		showAdMob();
		onContentReady(restoreState);
	}

	protected abstract void setUpMenus();
	protected abstract void setUpListeners();
	protected abstract void setUpData();
	protected abstract void setUpViews();
	protected abstract void initLayout();

	protected boolean analyticsEnabled;
	protected boolean realTimeDispatch;
	
	private void startAnalytics() {
		if (analyticsEnabled) {
			if (isLogging()) {
				Log.d(getLogTag(), "Starting Google Analytics");
			}

			tracker = f.a();
			// versionName and versionCode were filled by loadPackageInfo in onCreate before any
			// path reaches here.
			tracker.a(versionName, String.valueOf(versionCode));

			if (isLogging()) {
				tracker.a(isLogging());
			}

			switch (getAnalyticsDispatchMode()) {
				// Mode 3 sets realTimeDispatch and then makes the same call as mode 1. Mode 2
				// passes 30 as an extra argument. Any other positive mode, such as 4, is only
				// logged, and the default events below are still tracked.
				case 3:
					realTimeDispatch = true;
					// Fall through
				case 1:
					tracker.a(getAnalyticsAccountId(), this);
					break;
				case 2:
					tracker.a(getAnalyticsAccountId(), 30, this);
					break;
				default:
					Log.e(getLogTag(), "Illegal Google Analytics Dispatch Mode encountered: " +
							getAnalyticsDispatchMode());
				break;
			}

			// Default values for GA...
			trackDefaultEvent("Device Info", "API Level", Integer.toString(Build.VERSION.SDK_INT));
			trackDefaultEvent("Device Info", "Manufacturer", Build.MANUFACTURER);
			trackDefaultEvent("Device Info", "Model", Build.MODEL);
			trackDefaultEvent("App Info", "Licensed", Boolean.toString(shouldCheckLicense()));
			trackDefaultEvent("App Info", "Version Code", Integer.toString(versionCode));
			trackDefaultEvent("App Info", "Version Name", versionName);
			trackPageView(this.getClass().getSimpleName());
		} else {
			if (isLogging()) {
				Log.d(getLogTag(), "useGoogleAnalytics returned false");
			}
		}
	}

	private void trackEvent(String category, String action, String label, int value) {
		if (isLogging()) {
			Log.d(getLogTag(), "Tracking Event: " + category + ", " + action + ", " + label + ", " + value);
		}

		tracker.a(category, action, label, value);

		if (realTimeDispatch) {
			if (isLogging()) {
				Log.d(getLogTag(), "Real time dispatch of Analytics");
			}
			tracker.b();
		}
	}
	
	/**
	 * Analytics events tracked through this method always carry the value 0.
	 */
	protected void trackDefaultEvent(String category, String action, String label) {
		if (analyticsEnabled) {
			trackEvent(category, action, label, 0);
		}
	}

	protected void trackPageView(String pageName) {
		if (analyticsEnabled) {
			if (isLogging()) {
				Log.d(getLogTag(), "Tracking Page View: " + pageName);
			}

			tracker.a(pageName);

			// With realTimeDispatch set, that is dispatch mode 3, every page view and event is
			// followed at once by tracker.b().
			if (realTimeDispatch) {
				if (isLogging()) {
					Log.d(getLogTag(), "Real time dispatch of Analytics");
				}
				tracker.b();
			}
		}
	}

	/**
	 * copyText is what the context menu item with id 0 puts on the clipboard; subclasses set it.
	 */
	protected String copyText;
	protected int versionCode;
	protected String versionName;
	protected Display display;

	private void loadPackageInfo() {
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			versionName = info.versionName;
			versionCode = info.versionCode;

			Log.d(getLogTag(), "Read PackageInfo. Version Name: " + versionName + ". Version Code: " + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(getLogTag(), "Failed to find PackageInfo for package name: " + getPackageName());
			// When the package lookup fails, these fallbacks mean versionName is no longer null,
			// so onCreate never retries the lookup.
			versionName = "unknown";
			versionCode = -1;
		}
	}

	protected void configureScrollBars(View view) {
		// Uses horizontal false, so on a square screen the scroll bars are left as they are.
		configureScrollBars(view, false, false);
	};

	protected void configureScrollBars(View view, boolean horizontal, boolean showHorizontal) {
		int orientation = getScreenOrientation();

		// Landscape enables only the vertical bar and portrait only the horizontal one. A square
		// screen changes anything only when horizontal is true, and showHorizontal then picks
		// which single bar is shown.
		switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				view.setHorizontalScrollBarEnabled(false);
				view.setVerticalScrollBarEnabled(true);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				view.setHorizontalScrollBarEnabled(true);
				view.setVerticalScrollBarEnabled(false);
				break;
			case Configuration.ORIENTATION_SQUARE:
				if (horizontal) {
					if (showHorizontal) {
						view.setHorizontalScrollBarEnabled(true);
						view.setVerticalScrollBarEnabled(false);
					} else {
						view.setHorizontalScrollBarEnabled(false);
						view.setVerticalScrollBarEnabled(true);
					}
				}
				break;
			default:
				Log.w(getLogTag(), "Orientation not defined: " + getScreenOrientation() + ", not setting scroll bars");
				break;
		}
	}

	private CharSequence readEulaText() {
		BufferedReader in = null;
		String line;
		StringBuilder buffer = null;
		
		try {
			in = new BufferedReader(new InputStreamReader(getAssets().open(getEulaAssetPath())), 512);
			buffer = new StringBuilder();

			while ((line = in.readLine()) != null) {
				// A newline is appended after every line, so the text ends with one even if the
				// asset's last line has none.
				buffer.append(line).append('\n');
			}
		} catch (Exception e) {
			Log.e(getLogTag(), "Unable to display assets/" + getEulaAssetPath(), e);
			// On any read failure the dialog shows the string from getEulaFailedResId instead of
			// the agreement.
			return getString(getEulaFailedResId());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
					// Ignore
				}
			}
		}
		return buffer;
	}

	protected abstract String getEulaAssetPath();
	protected abstract int getEulaTitleResId();
	protected abstract int getPositiveButtonResId();
	protected abstract int getNegativeButtonResId();
	protected abstract int getEulaFailedResId();

	protected abstract String getLogTag();

	private void loadEulaStore(Bundle restoreState) {
		eulaStore = new k(
				PreferenceManager.getDefaultSharedPreferences(this),
				new com.android.vending.licensing.a_2(getPublicKey(), getPackageName(), getAndroidDeviceId()));

		// The value for the EULA key is requested with "-1" as the second argument, and
		// parseEulaVersion turns anything unparsable into -1. That never equals a real version
		// code of 0 or more, so the dialog appears then.
		int savedEulaVersion = parseEulaVersion(eulaStore.b(getEulaKey(), "-1"));

		// Show the EULA whenever the accepted version differs from the current version code
		if (versionCode != savedEulaVersion) {
			Log.d(getLogTag(), "Saved Eula Accepted Version: " + eulaStore.b(getEulaKey(), "-1") +
					" and Current Version: " + versionCode);
			showEulaDialog(restoreState);
		} else {
			initializeApp(restoreState);
		}
	}

	private int parseEulaVersion(String eulaVersion) {
		int version = -1;

		try {
			version = Integer.parseInt(eulaVersion);
		} catch (NumberFormatException e) {
			Log.e(getLogTag(), "EULA Version is invalid: " + eulaVersion);
			version = Integer.parseInt("-1");
		}

		return version;
	}

	private void showEulaDialog(final Bundle restoreState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getEulaTitleResId());
		// The dialog is cancelable, but the cancel listener below finishes the activity, so back
		// acts like the negative button.
		builder.setCancelable(true);
		builder.setPositiveButton(getPositiveButtonResId(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Store PackageInfo's version code to indicate that the user has accepted the EULA for this version
				eulaStore.a(getEulaKey(), Integer.toString(versionCode));
				// initializeApp is reached only after the version code has been passed to
				// eulaStore and eulaStore.a() has been called, so the next onCreate skips the
				// dialog for this version.
				eulaStore.a();

				if (isLogging()) {
					Log.i(getLogTag(), "Set " + getEulaKey() + " to: " + versionCode);
				}
				initializeApp(restoreState);
			}
		});
		builder.setNegativeButton(getNegativeButtonResId(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.setMessage(readEulaText());

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public String getAndroidDeviceId() {
		// ANDROID_ID is preferred and read twice. Build.SERIAL is used only when the setting
		// returns null.
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) != null ?
				Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) :
				Build.SERIAL;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int copy = 0;
		boolean result = false;

		switch (item.getItemId()) {
			// Only item id 0 copies copyText to the clipboard as plain text with no label; any
			// other item goes to the superclass.
			case copy:
				ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				ClipData cd = ClipData.newPlainText(null, copyText);
				cm.setPrimaryClip(cd);
				result = true;
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
		}

		return result;
	}

	@Override
    protected final void onCreate(Bundle restoreState) {
        super.onCreate(restoreState);

        // The package info is read only while versionName is unset; after a failed read it holds
        // "unknown".
        if (versionName == null) {
        	loadPackageInfo();
        }

        if (showIndeterminateProgress()) {
	        // requestWindowFeature is called before any content is set, which is when the platform
	        // accepts window features; initLayout runs later.
	        boolean result = requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

	        if (isLogging()) {
		        Log.i(getLogTag(), "showIndeterminateProgress() returned true, request for Window.FEATURE_INDETERMINATE_PROGRESS returned: " + result);
	        }

	        if (result) {
	        	setProgressBarIndeterminateVisibility(true);
	        } else {
	        	Log.w(getLogTag(), "Request for Window.FEATURE_INDETERMINATE_PROGRESS returned false");
	        }
        }

        // When a EULA is required, initializeApp is delayed until the user accepts. If the user
        // declines, it never runs in this instance.
        if (requiresEula()) {
        	loadEulaStore(restoreState);
        } else {
        	initializeApp(restoreState);
        }
    }

	@Override
	protected final void onRestart() {
		// resumeTasks runs before the superclass's onRestart, and only when a stopped activity is
		// restarted, not on its first start.
		resumeTasks();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// licenseChecker exists only if checkLicense ran, and the tracker only if analytics was
		// enabled. That is why both are checked before use.
		if (licenseChecker != null) {
			licenseChecker.a();
		}
		
		if (analyticsEnabled) {
			if (isLogging()) {
				Log.d(getLogTag(), "Dispatching Analytics from onDestroy()");
			}

			tracker.b();
			tracker.d();
		}
	}

	@Override
	protected final void onPause() {
		super.onPause();
		pauseTasks();
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState(outState);
	}

	@Override
	protected final void onRestoreInstanceState(Bundle state) {
		// display is refreshed before restoreState so the subclass can work out the orientation
		// while restoring.
		display = getWindowManager().getDefaultDisplay();
		restoreState(state);
		super.onRestoreInstanceState(state);
	}

}
