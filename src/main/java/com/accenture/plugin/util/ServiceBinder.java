package com.accenture.plugin.util;

import android.app.Service;
import android.os.Binder;

import androidx.annotation.NonNull;

/**
 * Binder for a service bound in the same process. ServiceConnector casts the IBinder it receives
 * to this class and takes the service instance from it.
 */
public class ServiceBinder<T extends Service> extends Binder {

    private final T service;

    public ServiceBinder(@NonNull T service) {
        this.service = service;
    }

    @NonNull
    public T getService() {
        return service;
    }
}
