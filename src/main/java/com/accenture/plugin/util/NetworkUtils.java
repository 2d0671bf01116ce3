/*
 * Watches connectivity and airplane mode through broadcasts, exposes them as Rx streams, and can
 * change the Wi-Fi sleep policy setting. The constructor subscribes to connectivity changes; on
 * each one, checkState re-reads the active network and pushes its type and state into two
 * replaying subjects. A second subscription feeds airplane-mode changes into a third subject. None
 * of the subjects is seeded, so the getters return null and the streams stay silent until the
 * first matching broadcast.
 */
package com.accenture.plugin.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import timber.log.Timber;

public final class NetworkUtils extends ContextHolder implements Disposable
{
    /**
     * Network kinds reported for the active network; build never produces AirplaneMode.
     */
    public enum Type
    {
        Unknown, None, WiFi, Bluettooth, Mobile, MobileDUN, WiMAX, Ethernet, VPN, AirplaneMode;

        /**
         * Null info means no active network and gives None; a type without a case below gives
         * Unknown.
         */
        private static Type build(final NetworkInfo networkInfo)
        {
            final Type type;

            if (networkInfo == null)
            {
                type = Type.None;
            }
            else
            {
                switch (networkInfo.getType())
                {
                    case ConnectivityManager.TYPE_WIFI:
                        type = WiFi;
                        break;
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        type = Bluettooth;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        type = Mobile;
                        break;
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                        type = MobileDUN;
                        break;
                    case ConnectivityManager.TYPE_WIMAX:
                        type = WiMAX;
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        type = Ethernet;
                        break;
                    case ConnectivityManager.TYPE_VPN:
                        type = VPN;
                        break;
                    default:
                        type = Unknown;
                }
            }

            return type;
        }
    }

    public enum State
    {
        Unknown, None, Suspended, Disconnected, Connected, Disconnecting, Connecting;

        /**
         * Null info gives None; other NetworkInfo states map one to one, and any value outside the
         * listed cases gives Unknown.
         */
        private static State build(final NetworkInfo networkInfo)
        {
            final State state;

            if (networkInfo == null)
            {
                state = None;
            }
            else
            {
                final NetworkInfo.State networkState = networkInfo.getState();

                switch (networkState)
                {
                    case DISCONNECTED:
                        state = Disconnected;
                        break;
                    case DISCONNECTING:
                        state = Disconnecting;
                        break;
                    case CONNECTED:
                        state = Connected;
                        break;
                    case CONNECTING:
                        state = Connecting;
                        break;
                    case SUSPENDED:
                        state = Suspended;
                        break;
                    default:
                        state = Unknown;
                }
            }
            return state;
        }
    }

    private final BehaviorSubject<Type> typeSubject = BehaviorSubject.create();
    private final BehaviorSubject<State> stateSubject = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> airplaneModeSubject = BehaviorSubject.create();

    /**
     * Null after dispose; isDisposed reads only this field.
     */
    private ConnectivityManager cm;
    private Disposable monitorDisposal;
    private Disposable airplaneModeDisposal;

    protected NetworkUtils(@NonNull final Context context)
    {
        super(context);
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        monitorDisposal = IntentObserver.create(context, ConnectivityManager.CONNECTIVITY_ACTION).subscribe(new Consumer<Intent>()
        {
            @Override
            public void accept(final Intent intent) throws Exception
            {
                // The intent's contents are ignored; the active network is queried afresh on every
                // broadcast.
                checkState();
            }
        }, new Consumer<Throwable>()
        {
            @Override
            public void accept(final Throwable throwable) throws Exception
            {
                // Only the state subject is failed; the type subject stays open but gets no more
                // updates, since the subscription has ended.
                stateSubject.onError(throwable);
            }
        });

        airplaneModeDisposal = IntentObserver.create(context, Intent.ACTION_AIRPLANE_MODE_CHANGED).subscribe(new Consumer<Intent>()
        {
            @Override
            public void accept(final Intent intent) throws Exception
            {
                // The "state" extra is true when airplane mode was turned on, and false if the
                // extra is missing.
                final boolean airplaneModeState = intent.getBooleanExtra("state", false);
                airplaneModeSubject.onNext(airplaneModeState);
            }
        }, new Consumer<Throwable>()
        {
            @Override
            public void accept(final Throwable throwable) throws Exception
            {
                // Failing the subject ends airplaneModeAsObservable with this error.
                airplaneModeSubject.onError(throwable);
            }
        });
    }

    public Observable<Type> typeAsObservable()
    {
        return typeSubject.distinctUntilChanged();
    }

    public Observable<State> stateAsObservable()
    {
        return stateSubject.distinctUntilChanged();
    }

    public Observable<Boolean> airplaneModeAsObservable()
    {
        // Only broadcasts feed this stream, so it is silent until the first airplane-mode
        // broadcast arrives; use isAirplaneMode for the current value.
        return airplaneModeSubject.distinctUntilChanged();
    }

    public static NetworkUtils create(@NonNull final Context context)
    {
        return new NetworkUtils(context);
    }

    /**
     * Last-resort dispose on garbage collection; failures are logged, and the superclass finalizer
     * always runs.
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
        airplaneModeDisposal = RxUtils.dispose(airplaneModeDisposal);
        // Clearing the manager is what makes isDisposed report true.
        cm = null;
    }

    @Override
    public boolean isDisposed()
    {
        return cm == null;
    }

    /**
     * Null until the first connectivity broadcast has been handled.
     */
    public Type getType()
    {
        return typeSubject.getValue();
    }

    public State getState()
    {
        return stateSubject.getValue();
    }

    /**
     * Both policy setters write only when the stored policy differs, and they throw if the setting
     * is not present.
     */
    public void setWiFiPolicyToDefault() throws Settings.SettingNotFoundException
    {
        setWiFiPolicy(Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
    }

    public void setWiFiPolicyToNeverSleep() throws Settings.SettingNotFoundException
    {
        setWiFiPolicy(Settings.System.WIFI_SLEEP_POLICY_NEVER);
    }

    /**
     * Reads the global setting directly, so it answers even before any broadcast; non-zero means
     * on, and false is also returned when the context has been collected.
     */
    public boolean isAirplaneMode()
    {
        final Context context = getContext();

        if (context == null)
        {
            Timber.w("no context");
            return false;
        }

        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    private void checkState()
    {
        Timber.d("checkState:");

        // Null when no network is active, which builds Type.None and State.None.
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        final State state = State.build(networkInfo);
        final Type type = Type.build(networkInfo);

        Timber.v("network state is (" + type.name() + ") " + state.name());

        // Type is pushed before state, so a state subscriber calling getType sees the matching
        // type.
        typeSubject.onNext(type);
        stateSubject.onNext(state);
    }

    private void setWiFiPolicy(int newPolicy) throws Settings.SettingNotFoundException
    {
        Timber.v("setWiFiPolicy: " + newPolicy);

        final Context context = getContext();

        // Returns without writing when the context has been collected.
        if (context == null)
        {
            Timber.w("no context");
            return;
        }

        final ContentResolver cr = context.getContentResolver();
        // getInt without a default throws SettingNotFoundException when the key is absent, which
        // ends the call before any write.
        final int oldPolicy = Settings.Global.getInt(cr, Settings.Global.WIFI_SLEEP_POLICY);

        if (oldPolicy != newPolicy)
        {
            Settings.Global.putInt(cr, Settings.Global.WIFI_SLEEP_POLICY, newPolicy);
            Timber.v("WiFi policy changed from " + oldPolicy + " to " + newPolicy);
        }
    }
}
