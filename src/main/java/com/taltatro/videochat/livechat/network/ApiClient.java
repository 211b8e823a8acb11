/*
 * Declares the backend's three POST calls as a Retrofit interface and builds a service for them.
 * getService returns a new service on each call, with its base URL read from resources, Gson for
 * conversion and callbacks posted to the main looper. Events go as JSON bodies, while photo upload
 * and profile update share one multipart endpoint.
 */
package com.taltatro.videochat.livechat.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.taltatro.videochat.livechat.R;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/** The backend's HTTP API at the api_base_url setting; callbacks run on the main thread. */
public class ApiClient {

    public interface Service {
        /** One event (a JSON object with "eventName"); the answer is JSON. */
        @POST("api/event")
        Call<JsonObject> sendEvent(@Body JsonObject event);

        /**
         * Uses the same endpoint as updateProfile but carries an image part where that call
         * carries the name.
         */
        @Multipart
        @POST("api/upload")
        Call<JsonObject> uploadPhoto(@Part("eventName") RequestBody eventName, @Part("userId") RequestBody userId,
                                     @Part MultipartBody.Part image);

        @Multipart
        @POST("api/upload")
        Call<JsonObject> updateProfile(@Part("eventName") RequestBody eventName, @Part("userId") RequestBody userId,
                                       @Part("Name") RequestBody name);
    }

    public static Service getService(Context context) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit requires the api_base_url value to end in "/" or build throws; callbackExecutor
        // hands enqueue callbacks to the main handler, while execute still runs on the calling
        // thread.
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(Service.class);
    }
}
