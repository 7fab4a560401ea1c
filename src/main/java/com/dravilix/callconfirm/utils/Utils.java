/*
 * Static helpers for the contacts provider and the dialer. getDetailOfCaller runs a phone lookup
 * on a number to get a name and contact id, then uses that id to load the contact's photo.
 * contactExists runs the same kind of lookup and reports only whether any row came back. makeCall
 * first saves a true flag in the app's shared preferences and then starts a call intent for the
 * number.
 */
package com.dravilix.callconfirm.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dravilix.callconfirm.R;
import com.dravilix.callconfirm.model.ContactsData;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/**
	 * Get details of Caller from Contact List
	 */
	public static ContactsData getDetailOfCaller(Context context, String incomingnumber) {

		// Returned even when no contact matches, so the caller gets an object with no name or
		// image set.
		ContactsData contact = new ContactsData();
		String contact_id = null;

		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingnumber));
		Cursor cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null, null, null);

		try
		{
			if (cursor.moveToFirst()) {

				// When several contacts match, each row overwrites the previous one, so the id
				// comes from the last row and the name from the last row with a non-null name.
				do {
					contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));

					String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
					if (contactName != null) {
						contact.setName(contactName);
					}

				} while (cursor.moveToNext());

			}
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The photo is loaded only when the lookup found a row.
		if (contact_id != null) {
			Uri my_contact_Uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact_id);
			InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), my_contact_Uri);

			if (photo_stream != null) {
				BufferedInputStream buf = new BufferedInputStream(photo_stream);
				Bitmap my_btmp = BitmapFactory.decodeStream(buf);

				// decodeStream returns null for data it cannot decode, and the image then stays
				// unset.
				if (my_btmp != null) {
					contact.setImg(my_btmp);
				}
				try {
					buf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return contact;
	}

	public static boolean contactExists(Context context, String number) {
		Uri lookupUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		String[] mPhoneNumberProjection = {
				ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.NUMBER,
				ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor cur = context.getContentResolver().query(lookupUri,
				mPhoneNumberProjection, null, null, null);
		try {
			// Any row means the number matches a contact; the finally block closes the cursor on
			// both paths.
			if (cur.moveToFirst()) {
				return true;
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return false;
	}

	 public static void makeCall(Context context, String number)
	  {
		 	SharedPreferences mPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPref.edit();
			// commit writes the flag synchronously, so it is stored before the call activity
			// starts.
			editor.putBoolean(context.getString(R.string.allow), true);
			editor.commit();
		 
		  	Intent callIntent = new Intent(Intent.ACTION_CALL);
		    // This flag is needed to start an activity from a context that is not itself an
		    // Activity.
		    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    // For example, "5551234" becomes "tel:5551234".
		    String uriString = "tel:" + number;
		    callIntent.setData(Uri.parse(uriString));
		    context.startActivity(callIntent);
		  
	  }
	
}
