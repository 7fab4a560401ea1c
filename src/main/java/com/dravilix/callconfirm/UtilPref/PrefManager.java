/*
 * Reads and writes the app's settings through Android SharedPreferences. The exclude-people,
 * Bluetooth and password flags live in the default preferences under keys taken from string
 * resources. They hold the checked or unchecked resource text and read as unchecked when never
 * written. Other values, such as the stored password and boolean service states, go to a private
 * preferences file named after the app_name string, under whatever key the caller passes. Every
 * setter uses commit, so the write has reached disk before the method returns.
 */
package com.dravilix.callconfirm.UtilPref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravilix.callconfirm.R;

public class PrefManager {

	/*
	 * 
	 * Exclude Person
	 */

	public static void setPrefExcludePerson(Context context, String data) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		// The key comes from the exclude_pref resource, so renaming that string makes earlier
		// saved values unreachable.
		prefsEditor.putString(context.getString(R.string.exclude_pref), data);
		prefsEditor.commit();
	}

	public static String getPrefExcludePerson(Context context, String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns the unchecked text when nothing has been saved, so a fresh install reads as off
		// to callers comparing against checked.
		return prefs.getString(context.getString(R.string.exclude_pref),
				context.getString(R.string.unchecked));
	}

	/*
	 * 
	 * Bluetooth Device
	 */
	public static void setPrefBluetooth(Context context, String data) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(context.getString(R.string.bluetooth_pref), data);
		prefsEditor.commit();
	}

	public static String getPrefBluetooth(Context context, String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString(context.getString(R.string.bluetooth_pref),
				context.getString(R.string.unchecked));
	}

	/*
	 * 
	 * Password
	 */
	public static void updateSharedPreference(Context context, String key,
			String value) {
		// Unlike the flag methods, this uses a separate private file named by app_name, so values
		// stored here are not seen through the default preferences, and the reverse.
		SharedPreferences prefs = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getSharedPreference(Context context, String key,
			String defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		// Callers pass an empty default and treat an empty result as no password being set.
		return prefs.getString(key, defaultValue);
	}

	public static void setServiceStatus(Context context, String key,
			boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Booleans share the app_name file with the password strings, so a key must not be reused
		// across types; getBoolean on a key holding a string throws ClassCastException.
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getServicePreference(Context context, String key,
			boolean defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defaultValue);
	}

	public static void setPrefPassword(Context context, String data) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(context.getString(R.string.password_pref), data);
		prefsEditor.commit();
	}

	public static String getPrefPassword(Context context, String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString(context.getString(R.string.password_pref),
				context.getString(R.string.unchecked));

	}
}
