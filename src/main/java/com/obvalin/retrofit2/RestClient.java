/*
 * Keeps one shared ApiInterface and rebuilds it whenever Config's server URL, normalized to end in
 * "/", differs from the URL it was built on. The client uses a 30-second connect timeout,
 * 60-second read and write timeouts and the shared Gson of BaseResponse. It delivers callbacks by
 * posting them to a Handler on the main looper.
 */
package com.obvalin.retrofit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvalin.appdata.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiInterface on the server URL Config gives, again whenever that URL changes.
 * Callbacks run on the main looper.
 */
public class RestClient {

    private static ApiInterface apiInterface;
    private static String baseUrl;

    public static synchronized ApiInterface getApiInterface(Context context) {
        // With a null context the existing interface is returned as is, without checking the URL.
        if (context == null && apiInterface != null) {
            return apiInterface;
        }
        String url = Config.getServerUrl(context);
        // Retrofit's base URL must end in "/"; for example ".../api" becomes ".../api/".
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        if (apiInterface == null || !url.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(BaseResponse.GSON))
                    .callbackExecutor(command -> mainHandler.post(command))
                    .build();
            apiInterface = retrofit.create(ApiInterface.class);
            // Stored only after a successful build, so the next call compares against the URL
            // actually in use.
            baseUrl = url;
        }
        return apiInterface;
    }
}
