/*
 * Stand-in for DBFlow's FlowManager (DBFlow is served by no reachable registry). Written from the
 * project's callers: it loads the generated GeneratedDatabaseHolder and hands out its databases
 * and table adapters.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FlowManager {

    private static final String HOLDER_CLASS = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

    private static volatile Context context;
    private static volatile DatabaseHolder holder;

    private FlowManager() { }

    public static synchronized void init(Context pContext) {
        context = pContext.getApplicationContext();
        if (holder == null) {
            try {
                holder = (DatabaseHolder) Class.forName(HOLDER_CLASS).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no generated database holder", e);
            }
        }
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init has not been called");
        }
        return context;
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        return checked(holder().getDatabase(databaseClass), databaseClass);
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        return (ModelAdapter<T>) checked(holder().getModelAdapter(modelClass), modelClass);
    }

    private static DatabaseHolder holder() {
        getContext();
        return holder;
    }

    /**
     * Unregistered classes give IllegalArgumentException in this stub, whereas DBFlow throws its
     * InvalidDBConfiguration.
     */
    private static <V> V checked(V value, Class<?> cls) {
        if (value == null) {
            throw new IllegalArgumentException("no database registered for " + cls.getName());
        }
        return value;
    }
}
