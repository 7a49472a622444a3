/*
 * Stand-in for the contacts app (outside the app): a content provider for the contacts authority
 * that serves the e-mail addresses added to it, and the answer to the app's pick request with the
 * address the user picked.
 */
package jp.co.obronor.PC7DMM.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ContactsApp extends ContentProvider {
	private static final List<String> emails = new ArrayList<String>();

	public static void install() {
		emails.clear();
		Robolectric.setupContentProvider(ContactsApp.class, ContactsContract.AUTHORITY);
	}

	public static void add(String address) {
		emails.add(address);
	}

	/** The result the contacts app returns when the user picks this address. */
	public static Intent picked(String address) {
		return new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, emails.indexOf(address) + 1));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {Email._ID, Email.DATA});
		int id = (int) ContentUris.parseId(uri);
		if (id >= 1 && id <= emails.size()) {
			cursor.addRow(new Object[] {id, emails.get(id - 1)});
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return Email.CONTENT_ITEM_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
