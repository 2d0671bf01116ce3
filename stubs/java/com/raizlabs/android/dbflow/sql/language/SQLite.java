/*
 * Stand-in for DBFlow's SQLite query entry (DBFlow is served by no reachable registry): only the
 * count query that the generated adapter's exists() builds.
 */
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class SQLite {

    private SQLite() { }

    /**
     * Takes no columns and returns its own count query, unlike DBFlow, whose selectCountOf takes
     * the properties to count and returns a Select.
     */
    public static CountQuery selectCountOf() {
        return new CountQuery();
    }

    public static final class CountQuery {

        private String table;
        private OperatorGroup where = OperatorGroup.clause();

        public CountQuery from(Class<?> modelClass) {
            table = FlowManager.getModelAdapter(modelClass).getTableName();
            return this;
        }

        public CountQuery where(OperatorGroup group) {
            where = group;
            return this;
        }

        public boolean hasData(DatabaseWrapper wrapper) {
            final String condition = where.getQuery();
            final String sql = "SELECT COUNT(*) FROM " + table + (condition.isEmpty() ? "" : " WHERE " + condition);
            try (Cursor cursor = wrapper.rawQuery(sql, where.getArgs())) {
                return cursor.moveToFirst() && cursor.getLong(0) > 0;
            }
        }
    }
}
