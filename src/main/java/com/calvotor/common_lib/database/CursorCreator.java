package com.calvotor.common_lib.database;

import android.database.Cursor;

/**
 * Builds one object from the cursor's current row, for ModelCursor.
 */
public interface CursorCreator<T> {
    T createFromCursor(Cursor cursor, String className);

    String getClassName();
}
