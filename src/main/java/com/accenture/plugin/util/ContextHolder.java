/*
 * Keeps a Context only through a weak reference, so the holder does not keep it alive; getContext
 * returns null once the context has been collected.
 */
package com.accenture.plugin.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public abstract class ContextHolder extends ReferenceHolder<WeakReference<Context>>
{
    protected ContextHolder(@NonNull Context context)
    {
        super(new WeakReference<>(context));
    }

    @Nullable
    public Context getContext()
    {
        return getReference().get();
    }
}
