/*
 * Stand-in for DBFlow's OperatorGroup (DBFlow is served by no reachable registry): conditions
 * joined with AND, rendered with placeholders and their values kept apart.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public final class OperatorGroup {

    private final List<Operator<?>> operators = new ArrayList<>();

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public OperatorGroup and(Operator<?> operator) {
        operators.add(operator);
        return this;
    }

    /**
     * This stub renders placeholders and keeps the values apart for getArgs, whereas DBFlow writes
     * the escaped values into the SQL text.
     */
    String getQuery() {
        final StringBuilder sql = new StringBuilder();
        for (Operator<?> operator : operators) {
            sql.append(sql.length() == 0 ? "" : " AND ").append(QueryBuilder.quoteIfNeeded(operator.column))
                    .append(operator.value == null ? " IS NULL" : "=?");
        }
        return sql.toString();
    }

    String[] getArgs() {
        final List<String> args = new ArrayList<>();
        for (Operator<?> operator : operators) {
            if (operator.value != null) {
                args.add(String.valueOf(operator.value));
            }
        }
        return args.toArray(new String[0]);
    }
}
