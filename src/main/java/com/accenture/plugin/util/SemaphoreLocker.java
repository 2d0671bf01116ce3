/*
 * Wraps one semaphore permit in an AutoCloseable so that try-with-resources releases it. lock
 * blocks until a permit is taken, trying tryAcquire first and falling back to the interruptible
 * acquire. close returns exactly one permit.
 */
package com.accenture.plugin.util;

import androidx.annotation.NonNull;

import java.util.concurrent.Semaphore;

public class SemaphoreLocker implements AutoCloseable {

    private final Semaphore semaphore;

    private SemaphoreLocker() throws InterruptedException {
        this(null);
    }

    private SemaphoreLocker(@NonNull Semaphore semaphore) throws InterruptedException {
        if (!semaphore.tryAcquire()) {
            semaphore.acquire();
        }
        this.semaphore = semaphore;
    }

    public static SemaphoreLocker lock(@NonNull Semaphore semaphore) throws InterruptedException {
        return new SemaphoreLocker(semaphore);
    }

    @Override
    public void close() throws Exception {
        semaphore.release();
    }
}
