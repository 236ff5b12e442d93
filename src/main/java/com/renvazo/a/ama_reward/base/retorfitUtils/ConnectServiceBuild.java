/*
 * Creates the Retrofit proxy for ConnectService once, on the first getConnectServiceBuild call.
 * Later calls hand out that same proxy through getService, so every request shares one
 * OkHttpClient and its connection pool.
 */
package com.renvazo.a.ama_reward.base.retorfitUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one ConnectService of the module: Retrofit on OkHttp with a 60 second time-out, Gson
 * answers and RxJava observables.
 */
public class ConnectServiceBuild {

    private static ConnectServiceBuild connectServiceBuild;

    private final ConnectService service;

    private ConnectServiceBuild() {
        // Connecting, reading and writing may each wait up to 60 seconds. After that the call
        // fails with a timeout, which reaches the subscriber as an error.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // The converter and the call adapter together let the interface methods return Observables
        // of beans. Without either one, Retrofit throws when such a method is first called.
        service = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ConnectService.class);
    }

    /**
     * Synchronized, so two first calls arriving together still build only one client.
     */
    public static synchronized ConnectServiceBuild getConnectServiceBuild() {
        if (connectServiceBuild == null) {
            connectServiceBuild = new ConnectServiceBuild();
        }
        return connectServiceBuild;
    }

    public ConnectService getService() {
        return service;
    }
}
