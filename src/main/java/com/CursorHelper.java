package com;

import android.database.Cursor;

public class CursorHelper {

    /**
     * The current row's "_id", which appended to a media store content URI names that row.
     */
    public static String getUri(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("_id"));
    }
}
