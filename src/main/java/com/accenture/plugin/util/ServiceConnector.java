/*
 * Starts, binds and unbinds one Service class and tracks whether a connection is live. The context
 * is held weakly, so once it is collected, every start, stop, bind or unbind is a logged no-op
 * returning false. The framework drives state through onServiceConnected and
 * onServiceDisconnected, and a death recipient covers remote binders. Both loss paths go through
 * didUnbound, which clears the binder and service and, when autoBind is set and no shutdown
 * broadcast has been seen, starts and binds again. dispose only stops the shutdown subscription
 * and does not unbind.
 */
package com.accenture.plugin.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;

public class ServiceConnector<T extends Service> implements ServiceConnection, Disposable {

    private static final String TAG = "ServiceConnector";

    private final WeakReference<Context> ctxRef;
    private final Class<T> cls;
    private final boolean remote;
    private final boolean autoBind;

    /**
     * Set once by ACTION_SHUTDOWN and never cleared, which permanently stops automatic rebinding.
     */
    private boolean bound = false;
    private boolean shutdown = false;
    private Disposable shutdownObserverDisposal;

    /**
     * Filled only for local connections; for remote ones only the binder is kept.
     */
    private T service = null;
    private IBinder binder = null;

    private final IBinder.DeathRecipient binderDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.d(TAG, "binderDied:");

            // An unbind or disconnect may have cleared the field already.
            final IBinder died = binder;
            try {
                if (null != died) {
                    died.unlinkToDeath(this, 0);
                }
            } catch (NoSuchElementException ex) {
                Log.e(TAG, "failed to unlink from the binder", ex);
            }

            didUnbound();
        }
    };

    public ServiceConnector(Context context, Class<T> cls, boolean remote, boolean autoBind) {
        Log.d(TAG, "constructor: " + cls.getName());

        this.ctxRef = new WeakReference<>(context);
        this.cls = cls;
        this.remote = remote;
        this.autoBind = autoBind;

        shutdownObserverDisposal = IntentObserver.create(context, Intent.ACTION_SHUTDOWN).subscribe(new Consumer<Intent>() {
            @Override
            public void accept(Intent intent) throws Exception {
                shutdown = true;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e(TAG, "accept an exception", throwable);
            }
        });

        // With autoBind set, construction itself starts and binds the service.
        if (needToRebind()) {
            startAndBind();
        }
    }

    public ServiceConnector(Context context, Class<T> cls) {
        this(context, cls, false, false);
    }

    @Override
    protected void finalize() throws Throwable {
        Log.d(TAG, "finalize: " + cls.getName());
        try {
            // Releases the shutdown subscription if the owner never called dispose.
            RxUtils.dispose(this);
        } finally {
            super.finalize();
        }
    }

    @Override
    public void dispose() {
        Log.d(TAG, "dispose: " + hashCode());
        shutdownObserverDisposal = RxUtils.dispose(shutdownObserverDisposal);
    }

    @Override
    public boolean isDisposed() {
        // True once dispose has replaced the shutdown subscription with null.
        return shutdownObserverDisposal == null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "onServiceConnected: " + name.getShortClassName() + " service = " + service.getClass().getName());
        try {
            this.binder = service;
            if (isRemote()) {
                this.binder.linkToDeath(binderDeathRecipient, 0);
            } else {
                // For a local service the binder must be a ServiceBinder. A binder of another type
                // throws ClassCastException, which the catch logs, and service stays null.
                this.service = (T) ((ServiceBinder) this.binder).getService();
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to save the binder", e);
        }
        // didBound runs even when saving the binder failed, so the bound flag can be true while
        // service is null.
        didBound();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "onServiceDisconnected: " + name.getShortClassName());
        // Routes through didUnbound, so a lost connection triggers a rebind when needToRebind
        // allows it.
        didUnbound();
    }

    public boolean isRemote() {
        return remote;
    }

    public boolean needToRebind() {
        return autoBind && !shutdown;
    }

    /**
     * @return {@code true} service can start if a {@link ComponentName} returned, otherwise {@code false}
     * @see #isRunning()
     * @see #stop()
     */
    public boolean start() {
        Log.d(TAG, "start: " + cls.getName());
        final Context context = getContext();
        if (null == context) {
            Log.w(TAG, "no context");
            return false;
        }
        // Success means only that ServiceUtils returned a non-null ComponentName.
        final ComponentName cmpn = ServiceUtils.startService(context, cls);
        boolean success = false;
        Log.v(TAG, "result > " + (null != cmpn ? cmpn.getShortClassName() : null));
        if (null != cmpn) {
            success = true;
        }
        return success;
    }

    public boolean stop() {
        Log.d(TAG, "stop: " + cls.getName());
        final Context context = getContext();
        if (null == context) {
            Log.w(TAG, "no context");
            return false;
        }
        return context.stopService(new Intent(context, cls));
    }

    /**
     * @see #start()
     * @see #stop()
     */
    public boolean isRunning() {
        final Context context = getContext();
        if (null == context) {
            Log.w(TAG, "no context");
            return false;
        }
        return ServiceUtils.isRunning(context, cls);
    }

    public boolean startAndBind() {
        Log.d(TAG, "startAndBind: " + cls.getName());
        boolean result = start();
        // Binds with flags 0, without BIND_AUTO_CREATE, so it relies on start having launched the
        // service; if start fails, binding is not attempted.
        return result && bind(0);
    }

    public boolean bind() {
        Log.d(TAG, "bind: " + cls.getName());
        return bind(Context.BIND_AUTO_CREATE);
    }

    public boolean bind(int flags) {
        Log.d(TAG, "bind: " + cls.getName() + " with " + flags);
        final Context context = getContext();
        if (null == context) {
            Log.w(TAG, "no context");
            return false;
        }
        return context.bindService(new Intent(context, cls), this, flags);
    }

    public void unbind() {
        Log.d(TAG, "unbind: " + cls.getName());
        final Context context = getContext();
        if (null == context) {
            Log.w(TAG, "no context");
            return;
        }
        // An explicit unbind clears state through setBound rather than didUnbound, so unlike a
        // disconnect it never triggers a rebind.
        context.unbindService(this);
        setBound(false);
    }

    public boolean isBound() {
        // Requires both the flag and a stored binder, so state cleared by setBound(false) always
        // reads as unbound.
        return bound && null != binder;
    }

    private Context getContext() {
        return null == ctxRef ? null : ctxRef.get();
    }

    private void setBound(boolean bound) {
        Log.d(TAG, "setBound: " + bound);
        // Fields are cleared only when unbinding; setting true keeps the binder and service as
        // onServiceConnected stored them.
        if (!bound) {
            binder = null;
            service = null;
        }
        this.bound = bound;
    }

    private void didBound() {
        Log.d(TAG, "didBound:");
        setBound(true);
    }

    private void didUnbound() {
        Log.d(TAG, "didUnbound:");
        setBound(false);

        if (needToRebind()) {
            startAndBind();
        }
    }
}
