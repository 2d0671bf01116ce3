/*
 * Declares the Retrofit call that POSTs a beacon request as a JSON body to a full URL given on
 * each call, with the token, version and language headers, and returns the raw Response in an
 * RxJava Single.
 */
package com.accenture.plugin.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.accenture.plugin.model.FRTBeaconRequest;
import com.accenture.plugin.model.FRTBeaconResponse;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

interface FRTApiInterface {

	@NonNull
	String CONTENT_TYPE_KEY		= "Content-Type";

	@NonNull
	String CONTENT_TYPE_JSON	= "application/json";

	@NonNull
	String OLSJWT_KEY			= "olsjwt";

	@NonNull
	String OLSVER_KEY			= "olsver";

	@NonNull
	String OLSLANG_KEY			= "olslang";

	@POST
	Single<Response<FRTBeaconResponse>> sendBeacon(
		@NonNull @Url	String url,
		@NonNull @Header(OLSJWT_KEY)	String jwt,
		@Nullable @Header(OLSVER_KEY)	String ver,
		@Nullable @Header(OLSLANG_KEY)	String lang,
		@NonNull @Header(CONTENT_TYPE_KEY)	String contentType,
		@Body	FRTBeaconRequest pr
	);
}
