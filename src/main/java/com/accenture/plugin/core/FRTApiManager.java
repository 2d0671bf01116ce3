/*
 * Sends beacon results to a server in two stages joined by an alarm. The public send methods build
 * an FRTBeaconRequest and pass it to the private sendRequest. That method checks the stored URL
 * and JWT, takes a one-permit lock, applies a call-interval throttle, copies the request and
 * headers into fields, and schedules a broadcast to FRTApiRequestReceiver. The no-argument
 * sendRequest reads those fields, makes the HTTP call, and on a good reply stores the server's
 * interval and the last call time, which the next throttle check reads. The lock stays held from
 * the first stage until the call ends.
 */
package com.accenture.plugin.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.accenture.plugin.Config;
import com.accenture.plugin.model.FRTBeaconRequest;
import com.accenture.plugin.model.FRTBeaconResponse;
import com.accenture.plugin.receiver.FRTApiRequestReceiver;
import com.accenture.plugin.util.AlermUtils;
import com.accenture.plugin.util.ContextHolder;
import com.accenture.plugin.util.DateFormater;
import com.accenture.plugin.util.DateUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.altbeacon.beacon.Beacon;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public final class FRTApiManager extends ContextHolder {

	private static final String HTTP_LOGGING_TAG = "HTTP";

	private static final String BASE_URL_DUMMY = "https://amazonaws.com/";

	@NonNull
	private final DateFormater dateFormater;

	private final FRTApiInterface api;

	private final Retrofit retrofit;

	/**
	 * One permit, as one request is held. A permit taken in sendRequest(request) is given back by
	 * the interval skip, by sendRequest() on invalid fields, or in doFinally after the API call.
	 */
	private final Semaphore callLock = new Semaphore(1);

	/**
	 * Post-incremented for each call, so the first call is logged as index 0. Request and response
	 * log events are paired by this number.
	 */
	private long callIndex = 0;

	/**
	 * These call fields hand data from the scheduling stage to the sending stage. They are written
	 * only after the permit is taken.
	 */
	private FRTBeaconRequest callRequest = null;

	private String callUrl = null;

	private String callJwt = null;

	private String callVer = null;

	private String callLang = null;

	/**
	 * Chosen once per instance. Because the instance is a singleton, it stays fixed for the
	 * process, so with FLAG_UPDATE_CURRENT each schedule reuses the same PendingIntent and updates
	 * its extras.
	 */
	private final int callRequestCode;

	private static volatile FRTApiManager instance;

	protected FRTApiManager(@NonNull final Context pContext) {
		super(pContext);

		dateFormater = DateFormater.getInstance(pContext);

		final Random rnd = new Random();
		callRequestCode = rnd.nextInt();

		final HttpLoggingInterceptor interceptor;
		interceptor = new HttpLoggingInterceptor(
				new HttpLoggingInterceptor.Logger() {
					@Override
					public void log(final String message) {
						Timber.tag(HTTP_LOGGING_TAG).d(message);
					}
		});

		// BASIC logs request and response lines only; with NONE nothing is logged.
		interceptor.setLevel(
				Config.DEBUG
					? HttpLoggingInterceptor.Level.BASIC
					: HttpLoggingInterceptor.Level.NONE
		);

		// OkHttp's own retry on connection failure is off and there is no cache; retries come from
		// the Rx retry in sendRequest().
		final OkHttpClient client = new OkHttpClient.Builder()
			.addInterceptor(interceptor)
			.cache(null)
			.retryOnConnectionFailure(false)
			.connectTimeout(Config.API_CONNECT_TIMEOUT, TimeUnit.SECONDS)
			.readTimeout(Config.API_READ_TIMEOUT, TimeUnit.SECONDS)
			.writeTimeout(Config.API_WRITE_TIMEOUT, TimeUnit.SECONDS)
			.build();

		final Gson gson = new GsonBuilder().create();

		retrofit = new Retrofit.Builder()
			.baseUrl(BASE_URL_DUMMY)
			.addConverterFactory(GsonConverterFactory.create(gson))
			.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
			.client(client)
			.build();

		api = retrofit.create(FRTApiInterface.class);
	}

	/**
	 * Synchronized lazy singleton; the context from the first call is kept and the contexts from
	 * later calls are ignored.
	 */
	public static synchronized FRTApiManager getInstance(
			@NonNull final Context pContext
	) {
		if (instance == null) {
			instance = new FRTApiManager(pContext);
		}

		return instance;
	}

	/**
	 * Builds the request from uuid and entered_flag, with major and minor read from FRTPrefs.
	 */
	public boolean sendRegionResult(
			@NonNull final String uuid,
			final int major,
			final int minor,
			final boolean entered_flag
	) {

		final Context context = getContext();
		Timber.d("sendRegionResult: (" + entered_flag + ") " +
				FRTPrefs.getBeaconMajor(context) + '/' +
				FRTPrefs.getBeaconMinor(context) + ' ' + uuid);



		return sendRequest(new FRTBeaconRequest(uuid,
				FRTPrefs.getBeaconMajor(context),
				FRTPrefs.getBeaconMinor(context),
				entered_flag));
	}

	public boolean sendRangingResult(@NonNull final Beacon beacon) {
		Timber.d("sendRangingResult: " + beacon);

		if (beacon == null) {
			Timber.w("no beacon data to send, then ignore this method call");
			return false;
		}

		return sendRequest(new FRTBeaconRequest(beacon));
	}

	/**
	 * Returns true only when the alarm is scheduled. It returns false with no context, with an
	 * empty URL or JWT, while a previous request holds the lock, or inside the call interval.
	 */
	private boolean sendRequest(@NonNull final FRTBeaconRequest request) {
		Timber.v("sendRequest:");

		final Context context = getContext();
		if (context == null) {
			Timber.w("no context");
			return false;
		}

		Timber.d("sendrequest : before checking empty");

		final String url = FRTPrefs.getOlsUrl(context);
		final String jwt = FRTPrefs.getOlsJwt(context);
		final String ver = FRTPrefs.getOlsVer(context);
		final String lang = FRTPrefs.getOlsLang(context);

		if (TextUtils.isEmpty(url)) {
			Timber.w("no URL to send a beacon, then ignore this method call");
			return false;
		}

		if (TextUtils.isEmpty(jwt)) {
			Timber.d("no JWT token, then ignore this method call");
			return false;
		}



		Timber.d("sendrequest : before tryAcquire");


		// Non-blocking: a second request while one is pending is dropped, not queued.
		if (!callLock.tryAcquire()) {
			Timber.d("sending method is already running, then ignore this method call");
			return false;
		}

		Timber.d("sending method is locked");


		final long old = FRTPrefs.getOlsLastCallTime(context);
		// Long.MIN_VALUE marks that no successful call has been recorded, so the first request is
		// never throttled.
		final boolean first = (old == Long.MIN_VALUE);

		Timber.d("sendrequest : major:"+request.getMajor()+", oldTime:"+old+", shouldSend:"+first);


		// The throttle applies only to requests whose major is 0. Example: interval 60000, last
		// call 1,000,000, now 1,030,000 gives 30000, which is not greater than 60000, so the
		// request is skipped. An elapsed time exactly equal to the interval is also skipped.
		if (!first && request.getMajor() == 0) {

			final long intervalMsec = FRTPrefs.getOlsCallInterval(context);

			final long cur = DateUtils.getUnixTimeInMillis();

			final boolean intervalPassed = ((cur-old) > intervalMsec);

			if (!intervalPassed && request.getMajor() == 0) {
				Timber.d("in the interval, then pass and unlock the sending method > " + (cur-old) + " / " + intervalMsec);
				Timber.v("*** last     > "
						+ dateFormater.formatDateTime(DateUtils.MillisToTime(old)));
				Timber.v("*** current  > "
						+ dateFormater.formatDateTime(DateUtils.MillisToTime(cur)));


				// Must be released here, because no sending stage will run to release it.
				callLock.release();
				return false;

			}
		}

		// Written before the alarm is set so that the sending stage reads this request.
		this.callRequest = request;
		this.callUrl = url;
		this.callJwt = jwt;
		this.callVer = ver;
		this.callLang = lang;




		final long triggerAtMillis = DateUtils.getTimeInMillisAfter(Calendar.MILLISECOND, Config.API_CALL_DELAY);

		final Intent intent = new Intent(context, FRTApiRequestReceiver.class);
		intent.setAction(FRTApiRequestReceiver.ACTION_SEND_REQUEST);
		final PendingIntent pending = PendingIntent.getBroadcast(context, callRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlermUtils.setForceWakeupAlarm(context, triggerAtMillis, pending);

		return true;
	}

	/**
	 * Releases the lock itself when the stored fields are unusable; otherwise the release is left
	 * to doFinally.
	 */
	public void sendRequest() {
		Timber.v("sendRequest:");

		final FRTBeaconRequest request = callRequest;
		final String url = callUrl;
		final String jwt = callJwt;
		final String ver = callVer;
		final String lang = callLang;

		if (request == null
				|| TextUtils.isEmpty(url)
				|| TextUtils.isEmpty(jwt)) {
			Timber.d("sending method is unlocked because of invalid params");
			callLock.release();
			return;
		}

		// Captured in a final local so both callbacks log the same index.
		final long index = callIndex++;
		FRTLogManager.logApiRequestEvent(url, index);

		final Single<Response<FRTBeaconResponse>> single;
		single = api.sendBeacon(url, jwt, ver, lang, FRTApiInterface.CONTENT_TYPE_JSON, request);

		// The network runs on io and callbacks on computation. retry(3) resubscribes after an
		// error up to three times, so there are at most four attempts. HTTP error codes still
		// arrive as a Response, so they are not retried. doFinally releases the lock once, after
		// success or the final error.
		single
			.subscribeOn(Schedulers.io())
			.observeOn(Schedulers.computation())
			.retry(Config.API_RETRY_COUNT)
			.doFinally(new Action() {

					@Override
					public void run() throws Exception {
						Timber.d("sending method is unlocked by the end of API call");
						callLock.release();
					}
			})
			.subscribe(new Consumer<Response<FRTBeaconResponse>>() {

					@Override
					public void accept(Response<FRTBeaconResponse> response) throws Exception {
						Timber.v("API call success");

						if (response.isSuccessful()) {
							final FRTBeaconResponse res = response.body();
							handleRespose(res);
						}
						else {
							Timber.e("API returned the status code ("
									+ response.code() + ") " + response.message());
						}

						FRTLogManager.logApiResponseEvent(response, index);
					}
			}, new Consumer<Throwable>() {

					@Override
					public void accept(Throwable e) throws Exception {
						FRTLogManager.logErrorEvent(e, "API call error > " + index);
					}
			});
	}

	/**
	 * Only a non-null body without an error updates the interval and last call time. A failed call
	 * leaves the last call time unchanged, so it does not start a new throttle window.
	 */
	private void handleRespose(final FRTBeaconResponse response) {
		Timber.d("handleRespose: " + response);

		if (response == null) {
			Timber.e("API call failed without any data");
			return;
		}

		if (response.isError()) {
			Timber.e("API call failed with an error > " + response.toString());
			return;
		}

		Timber.d("API call success");

		final Context context = getContext();
		if (context == null) {
			Timber.w("no context");
			return;
		}

		FRTPrefs.setOlsCallInterval(context, response.data.callInterval);
		FRTPrefs.updateOlsLastCallTime(context);
	}
}
