/*
 * Stand-in for DBFlow's Property (DBFlow is served by no reachable registry): a typed column that
 * makes "column = value" conditions.
 */
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {

    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    public Operator<T> eq(T value) {
        return new Operator<>(columnName, value);
    }
}
