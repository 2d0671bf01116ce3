/*
 * Stand-in for DBFlow's FlowCursor (DBFlow is served by no reachable registry): a cursor read by
 * column name, where a missing column or NULL gives the default.
 */
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class FlowCursor extends CursorWrapper {

    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    public Long getLongOrDefault(String columnName, Long defValue) {
        final int index = getColumnIndex(columnName);
        return index < 0 || isNull(index) ? defValue : getLong(index);
    }

    public String getStringOrDefault(String columnName) {
        final int index = getColumnIndex(columnName);
        return index < 0 || isNull(index) ? null : getString(index);
    }
}
