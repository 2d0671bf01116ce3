/*
 * Stand-in for DBFlow's Operator (DBFlow is served by no reachable registry): one "column = ?"
 * condition with its value.
 */
package com.raizlabs.android.dbflow.sql.language;

public final class Operator<T> {

    final String column;
    final T value;

    public Operator(String column, T value) {
        this.column = column;
        this.value = value;
    }
}
