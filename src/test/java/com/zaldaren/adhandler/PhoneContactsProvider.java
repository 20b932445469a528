/*
 * Answers contacts queries from an in-memory list of name rows and makes up a blank PNG for each
 * photo lookup instead of storing image data. A test registers it under the contacts authority,
 * chains add calls, and the code under test then reads it through ContactsContract URIs. query
 * chooses between the name rows and a photo by the URI's path segments alone.
 */
package com.zaldaren.adhandler;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Plays the phone's contacts provider for the tests and the example host: the name rows
 * (ContactsContract.Data: _id, contact id, given name, photo id), the photo of contacts/CONTACT_ID/photo
 * and the photo of data/PHOTO_ID; a contact's photo is as many pixels wide as the contact has rows before it, plus one.
 */
public class PhoneContactsProvider extends ContentProvider {
    /**
     * Each row holds _id, contact id, given name, photo id and MIME type, in the order of the name
     * cursor's columns.
     */
    private final List<Object[]> rows = new ArrayList<Object[]>();

    /** Registers a new provider under the contacts authority. */
    public static PhoneContactsProvider register() {
        return Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** Adds a name row; photoId null for a contact without a photo. */
    public PhoneContactsProvider add(String givenName, String photoId) {
        // The default contact id is the row's 1-based position: the third row added gets "3".
        return add(String.valueOf(rows.size() + 1), givenName, photoId);
    }

    /** Adds a name row of the given contact; the row's own data id is apart from the contact id. */
    public PhoneContactsProvider add(String contactId, String givenName, String photoId) {
        // The data _id is 1000 plus the row's position, so the first row's _id is 1000 while its
        // default contact id is "1".
        rows.add(new Object[] { 1000 + rows.size(), contactId, givenName, photoId,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // One segment "data" means the name rows; otherwise a path such as contacts/7/photo is
        // matched against the contact id and data/40 against the photo id.
        List<String> path = uri.getPathSegments();
        if (path.size() == 1 && path.get(0).equals("data")) {
            MatrixCursor names = new MatrixCursor(new String[] { ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID,
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.Data.PHOTO_ID,
                    ContactsContract.Data.MIMETYPE });
            // Every row is returned; projection, selection and sort order are not applied.
            for (Object[] row : rows) names.addRow(row);
            return names;
        }
        MatrixCursor photo = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO });
        for (Object[] row : rows) {
            // Picks column 1 for contacts paths and column 3 for the rest; String.equals against a
            // null photo id is false, so a contact without a photo never gets one.
            if (path.size() > 1 && path.get(1).equals(row[path.get(0).equals("contacts") ? 1 : 3])) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // Width is the row's index plus one and height is 8, so the first row's photo is 1
                // pixel wide; only the first matching row is used, and with no match the cursor is
                // empty.
                Bitmap.createBitmap(rows.indexOf(row) + 1, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                photo.addRow(new Object[] { png.toByteArray() });
                break;
            }
        }
        return photo;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
