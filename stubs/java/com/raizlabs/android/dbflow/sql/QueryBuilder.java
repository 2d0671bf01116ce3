/*
 * Stand-in for DBFlow's QueryBuilder (DBFlow is served by no reachable registry): only the quoting
 * of names with backticks.
 */
package com.raizlabs.android.dbflow.sql;

public final class QueryBuilder {

    private QueryBuilder() { }

    public static String quoteIfNeeded(String name) {
        if (name == null || (name.startsWith("`") && name.endsWith("`") && name.length() > 1)) {
            return name;
        }
        return '`' + name + '`';
    }
}
