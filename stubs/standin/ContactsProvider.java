/*
 * Stand-in for Android's Contacts provider, which Robolectric does not have.
 * It answers ContactsContract.PhoneLookup by number from the contacts put
 * into it with insert() (PhoneLookup.DISPLAY_NAME, NUMBER and PHOTO_URI).
 * Tests register it with Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

	private final List<ContentValues> mContacts = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		mContacts.add(values);
		return ContentUris.withAppendedId(uri, mContacts.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!uri.getPathSegments().get(0).equals(PhoneLookup.CONTENT_FILTER_URI.getLastPathSegment())) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int id = 1; id <= mContacts.size(); id++) {
			ContentValues contact = mContacts.get(id - 1);
			// Matches the number only as an exact string, unlike Android's PhoneLookup, which also
			// matches numbers written differently, such as with spaces.
			if (uri.getLastPathSegment().equals(contact.getAsString(PhoneLookup.NUMBER))) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = projection[i].equals(PhoneLookup._ID) ? id : contact.get(projection[i]);
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
