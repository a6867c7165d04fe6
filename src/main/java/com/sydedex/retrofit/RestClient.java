// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.retrofit;

import com.sydedex.HippoConfig;
import com.sydedex.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The chat server's client. Its base URL is the string resource hippo_server_url, read through the
 * application context that HippoConfig.init stored, so HippoConfig.init must have run first.
 */
public class RestClient {

    public static final int SOCKET_TIMEOUT = 60;
    private static Retrofit retrofit;

    public static synchronized ApiInterface getApiInterface() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(SOCKET_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(SOCKET_TIMEOUT, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(HippoConfig.getInstance().getContext().getString(R.string.hippo_server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
        }
        return retrofit.create(ApiInterface.class);
    }
}
