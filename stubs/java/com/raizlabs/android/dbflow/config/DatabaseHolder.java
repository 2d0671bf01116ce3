/*
 * Stand-in for DBFlow's DatabaseHolder (DBFlow is served by no reachable registry): the registry
 * that the generated holder fills with database definitions and their table adapters.
 */
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DatabaseHolder {

    private final Map<Class<?>, DatabaseDefinition> databases = new ConcurrentHashMap<>();
    private final Map<Class<?>, ModelAdapter<?>> adapters = new ConcurrentHashMap<>();

    void putModelAdapter(DatabaseDefinition database, ModelAdapter<?> adapter) {
        databases.put(database.getAssociatedDatabaseClassFile(), database);
        adapters.put(adapter.getModelClass(), adapter);
    }

    DatabaseDefinition getDatabase(Class<?> databaseClass) {
        return databases.get(databaseClass);
    }

    ModelAdapter<?> getModelAdapter(Class<?> modelClass) {
        return adapters.get(modelClass);
    }
}
