package com.accenture.plugin.util;

import io.reactivex.disposables.Disposable;

public final class RxUtils extends AbstractUtils {

    /**
     * Null safety dispose {@link Disposable}
     *
     * @param disposable {@link Disposable}
     * @return null
     */
    public static <T extends Disposable> T dispose(T disposable) {
        // Already-disposed instances are skipped, so repeated calls do nothing further.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        return null;
    }
}
