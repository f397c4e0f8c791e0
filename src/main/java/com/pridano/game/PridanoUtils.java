/*
 * Static lookups for device and package facts: version name, ANDROID_ID, the CRC of one entry
 * inside the installed package file, and the locale's country. Version and CRC return an empty
 * string instead of throwing.
 */
package com.pridano.game;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PridanoUtils {

	/** The app's versionName. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The device's ANDROID_ID. */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The CRC-32 of the entry named path (such as classes.dex) in the app's own package file, or ""
	 * when it can't be read.
	 */
	public static String getDexCrc(Context context, String path) {
		try (ZipFile apk = new ZipFile(context.getPackageCodePath())) {
			ZipEntry entry = apk.getEntry(path);
			// Uses the CRC-32 recorded for the entry in the zip; a missing entry gives "".
			return entry == null ? "" : String.valueOf(entry.getCrc());
		} catch (Exception e) {
			return "";
		}
	}

	/** The default locale's country. */
	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}
}
