/*
 * Acts as the media content provider for tests that record. It keeps each inserted row and one
 * temp file per row in two static lists that share an index. insert returns a URI whose id is that
 * index, openFile and update look the row up by it, and query echoes the id back. onCreate clears
 * both lists, so each registration of the provider starts empty.
 */
package com.rennedor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's media store for tests: Robolectric's own refuses the file path (_data) that the app
 * registers with a recording. Each insert is kept with a file that receives the copied bytes.
 */
public class MediaStoreHost extends ContentProvider {
	public static final List<ContentValues> inserted = new ArrayList<ContentValues>();
	public static final List<File> files = new ArrayList<File>();

	@Override
	public boolean onCreate() {
		inserted.clear();
		files.clear();
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Copies the values, so later changes to the caller's object do not alter the stored row.
		inserted.add(new ContentValues(values));
		try {
			files.add(File.createTempFile("media", null));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// The id is the position of the row just added: the first insert gets 0, the second 1.
		return ContentUris.withAppendedId(uri, inserted.size() - 1);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Opens that row's temp file in the mode the caller asks for, so the app's writes land
		// there.
		return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Merges the new values into the stored row and always reports one row changed.
		inserted.get((int) ContentUris.parseId(uri)).putAll(values);
		return 1;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
		cursor.addRow(new Object[] { ContentUris.parseId(uri) });
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
