/*
 * Singleton logger that sends error-level messages to FRTLogManager and also emits each formatted
 * message on a PublishSubject, which FRTBeaconScanner exposes as its error stream. Only the two e
 * overloads are overridden.
 */
package com.accenture.plugin.core;

import com.accenture.plugin.util.TimberBeaconLogger;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

final class FRTBeaconLogger extends TimberBeaconLogger {

	private static volatile FRTBeaconLogger instance;

	/**
	 * A PublishSubject replays nothing; subscribers get only errors logged after they subscribe.
	 */
	private final PublishSubject<String> errorSubject = PublishSubject.create();

	private FRTBeaconLogger() {
	}

	public Observable<String> errorAsObservable() {
		return errorSubject;
	}

	public static synchronized FRTBeaconLogger getInstance() {
		if (instance == null) {
			instance = new FRTBeaconLogger();
		}
		return instance;
	}

	@Override
	public void e(final String tag, final String pFmt, final Object... pArgs) {
		final String message = String.format(pFmt, pArgs);
		FRTLogManager.logErrorEvent(tag, message);
		errorSubject.onNext(message);
	}

	@Override
	public void e(final Throwable throwable, final String tag, final String pFmt, final Object... pArgs) {
		// The throwable's message is appended in parentheses; a null message appears as "(null)".
		final String message = String.format(pFmt, pArgs) + '(' + throwable.getMessage() + ')';
		FRTLogManager.logErrorEvent(tag, message);
		errorSubject.onNext(message);
	}
}
