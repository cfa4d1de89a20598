/*
 * Test content provider whose answers come only from three static fields, shared by every
 * instance, which a test sets before the code under test reads them. Every query gets a one-row
 * cursor with a single "orientation" column, whatever URI, projection or selection is given.
 * Inserts, deletes and updates change nothing.
 */
package com.tortarel.hatsmustachephotoeditor.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** Stands in for the device's media store: serves one photo file, its MIME type and orientation. */
public class PhotoProvider extends ContentProvider {
    static File photo;
    static String type;
    static int orientation;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"orientation"});
        cursor.addRow(new Object[]{orientation});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return type;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored, so even a write request gets a read-only descriptor.
        return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
