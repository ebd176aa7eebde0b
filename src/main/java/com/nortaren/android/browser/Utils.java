/*
 * Small static helpers: a device description for feedback, a connectivity check, a dialog leading
 * to the wireless settings, a check for a bundled asset and a short toast.
 */
package com.nortaren.android.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.io.IOException;

/**
 * Helpers of the feedback survey.
 */
public class Utils {

	private Utils() {
	}

	/** The device model and Android version, for the feedback mail. */
	public static String getDeviceInfo() {
		// Two lines: manufacturer and model, then the release name and API level.
		return "Model: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: "
				+ Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}

	public static boolean isConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Offers to open the network settings. */
	public static void setNetworkMethod(final Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.str_network_setting_title)
				.setMessage(R.string.str_network_setting_message)
				.setPositiveButton(R.string.str_setting, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The positive button opens the system wireless settings; the negative one
						// only dismisses the dialog.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton(R.string.str_cancel, null).show();
	}

	/** The Google Market build carries the asset ReadMe. */
	public static boolean isGoogleMarket(Context context) {
		try {
			// The stream is opened only to test that the asset exists and closed at once; any
			// IOException, a missing file included, gives false.
			context.getAssets().open("ReadMe").close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
