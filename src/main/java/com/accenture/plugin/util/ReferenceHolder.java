/*
 * Abstract base that stores one non-null reference, fixed at construction, and returns it
 * unchanged.
 */
package com.accenture.plugin.util;

import androidx.annotation.NonNull;

public abstract class ReferenceHolder<T> {

    private final T ref;

    protected ReferenceHolder(@NonNull T ref) {
        this.ref = ref;
    }

    @NonNull
    public T getReference() {
        return ref;
    }
}
