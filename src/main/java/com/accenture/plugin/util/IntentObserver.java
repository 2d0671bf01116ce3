/*
 * Turns broadcasts for one action into a cold Rx stream of Intents. Each subscription registers
 * its own receiver, emits matching intents until disposed, and then unregisters; the stream never
 * completes on its own.
 */
package com.accenture.plugin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Cancellable;

import java.util.concurrent.Callable;

public final class IntentObserver extends AbstractUtils
{
    public static Observable<Intent> create(Context context, @NonNull final String action)
    {
        // Deferred so each subscriber gets a fresh receiver and registration instead of sharing
        // one.
        return Observable.defer(new Callable<ObservableSource<? extends Intent>>()
        {
            @Override
            public ObservableSource<? extends Intent> call() throws Exception
            {
                return Observable.create(new ObservableOnSubscribe<Intent>()
                {
                    @Override
                    public void subscribe(final ObservableEmitter<Intent> emitter) throws Exception
                    {
                        final BroadcastReceiver bcr = new BroadcastReceiver()
                        {
                            @Override
                            public void onReceive(final Context context, final Intent intent)
                            {
                                // Checks the action again so only intents with exactly this action
                                // are emitted.
                                if (action.equals(intent.getAction()))
                                {
                                    emitter.onNext(intent);
                                }
                            }
                        };

                        // Disposing the subscription unregisters the receiver, so the context
                        // stops delivering to it.
                        emitter.setCancellable(new Cancellable()
                        {
                            @Override
                            public void cancel() throws Exception
                            {
                                context.unregisterReceiver(bcr);
                            }
                        });

                        // registerReceiver returns the current sticky broadcast for this action,
                        // or null; emitting it first lets subscribers see the present state right
                        // away.
                        final Intent first = context.registerReceiver(bcr, new IntentFilter(action));

                        if (first != null && action.equals(first.getAction()))
                        {
                            emitter.onNext(first);
                        }
                    }
                });
            }
        });
    }
}
