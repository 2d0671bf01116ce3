/*
 * Tracks the local Bluetooth adapter's state as an Rx stream and offers enable, disable and
 * address lookups. The constructor seeds a replaying subject with ON or OFF. It then subscribes to
 * adapter state broadcasts, mapping each new state into the subject and re-fetching the default
 * adapter when Bluetooth turns on. dispose drops that subscription and the adapter, after which
 * the availability checks report false; finalize also disposes.
 */
package com.accenture.plugin.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import timber.log.Timber;

public class BluetoothUtils extends ContextHolder implements Disposable
{
    /**
     * Mirrors the BluetoothAdapter state constants; UNKNOWN covers any value without a case below.
     */
    public enum State
    {
        UNKNOWN,
        OFF,
        ON,
        TURNING_OFF,
        TURNING_ON,
        DISCONNECTED,
        CONNECTED,
        DISCONNECTING,
        CONNECTING;

        private static State create(final int aState)
        {
            final State state;

            switch (aState)
            {
                case BluetoothAdapter.STATE_ON:
                    state = ON;
                    break;

                case BluetoothAdapter.STATE_OFF:
                    state = OFF;
                    break;

                case BluetoothAdapter.STATE_TURNING_ON:
                    state = TURNING_ON;
                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    state = TURNING_OFF;
                    break;

                case BluetoothAdapter.STATE_DISCONNECTED:
                    state = DISCONNECTED;
                    break;

                case BluetoothAdapter.STATE_CONNECTED:
                    state = CONNECTED;
                    break;

                case BluetoothAdapter.STATE_DISCONNECTING:
                    state = DISCONNECTING;
                    break;

                case BluetoothAdapter.STATE_CONNECTING:
                    state = CONNECTING;
                    break;

                default:
                    state = UNKNOWN;
            }

            return state;
        }
    }

    /**
     * Replays the latest state to each new subscriber, and holds a value from construction on
     * because the constructor seeds it.
     */
    private final BehaviorSubject<State> stateSubject = BehaviorSubject.create();

    /**
     * Null after dispose; isDisposed is derived from this field alone.
     */
    private Disposable monitorDisposal;
    private BluetoothAdapter adapter;

    public static BluetoothUtils create(@NonNull final Context context)
    {
        return new BluetoothUtils(context);
    }

    private BluetoothUtils(@NonNull final Context context)
    {
        super(context);
        // Must run before isEnabled below, which answers false while adapter is still null.
        updateAdapter();
        stateSubject.onNext(isEnabled() ? State.ON : State.OFF);

        monitorDisposal = IntentObserver.create(context, BluetoothAdapter.ACTION_STATE_CHANGED).subscribe(new Consumer<Intent>()
        {
            @Override
            public void accept(final Intent intent) throws Exception
            {
                // A missing extra falls back to 0, which is passed through State.create like any
                // other value.
                final int stateNew = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                final int stateOld = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
                Timber.i("BT state changed: " + stateOld + " > " + stateNew);
                stateSubject.onNext(State.create(stateNew));

                // The adapter is re-fetched when Bluetooth comes on, so isAvailable can turn true
                // after starting as false.
                if (stateNew == BluetoothAdapter.STATE_ON) updateAdapter();
            }
        }, new Consumer<Throwable>()
        {
            @Override
            public void accept(final Throwable throwable) throws Exception
            {
                // Terminates the subject: subscribers receive the error, no later states are
                // delivered, and getState then returns null.
                stateSubject.onError(throwable);
            }
        });
    }

    public Observable<State> stateAsObservable()
    {
        // Consecutive duplicates are dropped, so a repeated broadcast of the same state does not
        // notify subscribers again.
        return stateSubject.distinctUntilChanged();
    }

    /**
     * Disposes on garbage collection as a last resort; any exception is logged, and the superclass
     * finalizer still runs.
     */
    @Override
    protected void finalize() throws Throwable
    {
        Timber.d("finalize:");
        try
        {
            RxUtils.dispose(this);
        }
        catch (Exception e)
        {
            Timber.e(e, getClass().getName());
        }
        finally
        {
            super.finalize();
        }
    }

    @Override
    public void dispose()
    {
        Timber.d("dispose: " + hashCode());
        monitorDisposal = RxUtils.dispose(monitorDisposal);
        adapter = null;
    }

    @Override
    public boolean isDisposed()
    {
        return monitorDisposal == null;
    }

    public boolean isAvailable()
    {
        return adapter != null;
    }

    public boolean isEnabled()
    {
        Timber.d("isEnabled: " + adapter);
        // Returns false both when Bluetooth is disabled and when no adapter is held, including
        // after dispose.
        return isAvailable() ? adapter.isEnabled() : false;
    }

    /**
     * Calls enable or disable only when the requested value differs from the current one; the
     * resulting transition reaches stateAsObservable through the broadcast subscription, not from
     * here.
     */
    public void setEnabled(boolean enabled)
    {
        Timber.d("setEnabled: " + enabled);

        if (isAvailable())
        {
            final boolean oldState = adapter.isEnabled();
            Timber.v("*** old state = " + oldState);
            Timber.v("*** new state = " + enabled);
            if (oldState != enabled)
            {
                if (enabled)
                {
                    adapter.enable();
                }
                else
                {
                    adapter.disable();
                }
            }
        }
    }

    public String getAddress()
    {
        Timber.d("getAddress: " + adapter);
        // Colons are stripped, so six colon-separated hex pairs become twelve hex characters;
        // returns an empty string when there is no adapter.
        return isAvailable() ? adapter.getAddress().replaceAll(":", "") : "";
    }

    public State getState()
    {
        return stateSubject.getValue();
    }

    private void updateAdapter()
    {
        Timber.d("updateAdapter:");
        adapter = BluetoothAdapter.getDefaultAdapter();
    }
}
