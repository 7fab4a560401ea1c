/*
 * Looks up a phone number through the contacts PhoneLookup filter and returns the photo URI of the
 * first matching contact, or null.
 */
package com.dravilix.callconfirm.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class UiUtiltity {

	/**
	 * Get the photo Uri of the contact with this number, or null
	 */
	public static Uri getContactImageByNumber(Context context, String number) {
		// The number is encoded as a single path segment, so characters such as '+' or '#' stay
		// inside it.
		Uri lookupUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		Cursor cur = context.getContentResolver().query(lookupUri,
				new String[] { ContactsContract.PhoneLookup.PHOTO_URI }, null,
				null, null);
		try {
			// Only the first row is read. No match, or a match without a photo, falls through to
			// null.
			if (cur.moveToFirst() && cur.getString(0) != null) {
				return Uri.parse(cur.getString(0));
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return null;
	}
}
