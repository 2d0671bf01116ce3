/*
 * Stand-in for DBFlow's ModelAdapter (DBFlow is served by no reachable registry): the members that
 * the generated table adapter overrides, and the insert that uses its statement and bindings.
 */
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<T> {

    private final DatabaseDefinition databaseDefinition;

    protected ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    /**
     * Inserts the model with the insert statement, gives it the new row id and returns that id.
     */
    public long insert(T model) {
        final DatabaseWrapper db = databaseDefinition.getWritableDatabase();
        try (DatabaseStatement statement = db.compileStatement(getInsertStatementQuery())) {
            bindToInsertStatement(statement, model, 0);
            final long id = statement.executeInsert();
            // Only ids above zero reach updateAutoIncrement here, whereas DBFlow updates for any
            // id above -1. This stub also compiles a new statement on every insert and sends no
            // change notification.
            if (id > 0) {
                updateAutoIncrement(model, id);
            }
            return id;
        }
    }

    public abstract Class<T> getModelClass();

    public abstract T newInstance();

    public abstract Property getProperty(String name);

    public abstract void updateAutoIncrement(T model, Number id);

    public abstract Number getAutoIncrementingId(T model);

    public abstract IProperty[] getAllColumnProperties();

    public abstract String getAutoIncrementingColumnName();

    public abstract String getCompiledStatementQuery();

    public abstract String getCreationQuery();

    public abstract String getDeleteStatementQuery();

    public abstract String getInsertStatementQuery();

    public abstract String getTableName();

    public abstract String getUpdateStatementQuery();

    public abstract void bindToInsertValues(ContentValues contentValues, T model);

    public abstract void bindToContentValues(ContentValues contentValues, T model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void bindToStatement(DatabaseStatement statement, T model);

    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract OperatorGroup getPrimaryConditionClause(T model);
}
