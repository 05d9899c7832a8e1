/*
 * Media store for the tests, registered under the media authority in each test's setup. Rows live
 * in a static list: a row's id is its 1-based position and its _data is the stored path.
 * Collection queries filter by the first selection argument and item Uris match by id. Delete
 * blanks the slot, so the ids of the other rows stay unchanged.
 */
package de.cynotix.fbsnapper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's media store for the tests: image rows of _id and _data, the file path.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Static, so add works without a provider instance. onCreate empties it, so tests register the
     * provider before adding rows.
     */
    static final List<String> paths = new ArrayList<>();

    /** Adds a row for the file and returns its media-store Uri. */
    static Uri add(String path) {
        paths.add(path);
        // The id is the list size after adding, so the first row in a test gets id 1 and the
        // second gets id 2.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
    }

    @Override
    public boolean onCreate() {
        paths.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int id = 1; id <= paths.size(); id++) {
            String path = paths.get(id - 1);
            // A Uri ending in media is the collection, and any other Uri is an item. For example,
            // after adding a.png and b.png, querying item 2 yields only the row (2, b.png).
            boolean wanted = uri.getLastPathSegment().equals("media") ? selectionArgs == null || selectionArgs[0].equals(path)
                    : ContentUris.parseId(uri) == id;
            if (path != null && wanted) {
                cursor.addRow(new Object[] {id, path});
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int id = (int) ContentUris.parseId(uri);
        // The first delete of a row returns 1. A repeat returns 0 because the slot already holds
        // null.
        return paths.set(id - 1, null) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
