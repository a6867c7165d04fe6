/*
 * Builds Retrofit proxies for ApiInterface against several base URLs, each backed by an OkHttp
 * client from httpClient. The main and Zoho instances are cached in static fields, but they are
 * rebuilt on every call while Config reports a non-live mode. The Google and image-upload
 * instances are built once and kept until resetAllObject clears them, while getOtherInterface
 * builds a new one on each call. Every client adds User-Agent, TimeZone and locale headers through
 * an interceptor that reads the static mcontext, so getApiInterface must run before any request is
 * sent.
 */
package com.talreRix.retrofit2;

import android.content.Context;

import com.product.raseel.R;
import com.talreRix.appdata.Config;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
    /**
     * Used in seconds for both the connect and the read timeout.
     */
    public static final int SOCKET_TIMEOUT = 60;
    public static Retrofit retrofitApi = null;
    public static Retrofit retrofitZohoApi = null;
    public static Retrofit retrofitGoogleApi = null;
    public static Retrofit retrofitImageUpload = null;
    /**
     * Set only by getApiInterface and read later by the header interceptor and getAppLocale, so it
     * holds the last context passed in.
     */
    public static Context mcontext;

    public static ApiInterface getApiInterface(Context context) {
        mcontext = context;
        // When not live, the proxy is rebuilt on each call, so a changed active server URL takes
        // effect on the next request.
        if (retrofitApi == null || !Config.INSTANCE.isLive()) {
            try {
                Retrofit.Builder builder = new Retrofit.Builder();
                builder.baseUrl(Config.INSTANCE.getActiveServerUrl(mcontext));
                builder.addConverterFactory(GsonConverterFactory.create());
                builder.client(httpClient().build());
                retrofitApi = builder.build();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed rebuild keeps the previous instance, and the error is thrown only when
                // there is nothing cached to fall back on.
                if (retrofitApi == null) throw new IllegalStateException(e);
            }
        }
        return retrofitApi.create(ApiInterface.class);

    }

    public static String getAppLocale() {
        return Config.INSTANCE.getDependencyValue(mcontext);
    }

    public static ApiInterface getGoogleApiInterface() {

        try {
            if (retrofitGoogleApi == null) {
                Retrofit.Builder builder = new Retrofit.Builder();
                builder.baseUrl("https://maps.googleapis.com/");
                builder.addConverterFactory(GsonConverterFactory.create());
                builder.client(httpClient().build());
                retrofitGoogleApi = builder.build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // If the build failed, the exception is only printed and nothing is cached, so this field
        // is still null here.
        return retrofitGoogleApi.create(ApiInterface.class);


    }

    public static ApiInterface getImageUploadInterface(String imageDomain) {

        try {
            // The instance is cached after the first call, so a different imageDomain passed later
            // is ignored until resetAllObject runs.
            if (retrofitImageUpload == null) {
                Retrofit.Builder builder = new Retrofit.Builder();
                builder.baseUrl(imageDomain);
                builder.addConverterFactory(GsonConverterFactory.create());
                builder.client(httpClient().build());
                retrofitImageUpload = builder.build();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }

        return retrofitImageUpload.create(ApiInterface.class);

    }

    /**
     * Nothing is cached here, so each call builds a new client and Retrofit instance, and a bad
     * domain URL surfaces as IllegalArgumentException.
     */
    public static ApiInterface getOtherInterface(String domain) {
        Retrofit retrofit = null;
        try {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(domain);
            builder.addConverterFactory(GsonConverterFactory.create());
            builder.client(httpClient().build());
            retrofit = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }

        return retrofit.create(ApiInterface.class);


    }

    public static String getTimeZone() {
        // Returns the device's default zone ID, for example "Europe/London", which is sent in the
        // TimeZone header.
        return Calendar.getInstance(TimeZone.getDefault()).getTimeZone().getID();
    }

    public static ApiInterface getZohoApiInterface(Context context) {
        if (retrofitZohoApi == null || !Config.INSTANCE.isLive()) {
            try {
                Retrofit.Builder builder = new Retrofit.Builder();
                builder.baseUrl(Config.INSTANCE.getIpServerUrl(context));
                builder.addConverterFactory(GsonConverterFactory.create());
                builder.client(httpClient().build());
                retrofitZohoApi = builder.build();

            } catch (Exception e) {
                e.printStackTrace();
                if (retrofitZohoApi == null) throw new IllegalStateException(e);
            }
        }
        return retrofitZohoApi.create(ApiInterface.class);

    }

    public static OkHttpClient.Builder httpClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        final Dispatcher dispatcher = new Dispatcher();

        httpClient.addInterceptor(chain -> {
            Request original = chain.request();
            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.header("User-Agent", mcontext.getString(R.string.app_name));
            requestBuilder.header("TimeZone", getTimeZone());
            // A locale value of "non" in any letter case is sent as an empty header; for example,
            // "ar" is sent as "ar" and "NON" is sent as "".
            requestBuilder.header("locale", getAppLocale().equalsIgnoreCase("non") ? "" : getAppLocale());
            // This carries over the original method and body, so only the headers differ from the
            // incoming request.
            requestBuilder.method(original.method(), original.body());
            return chain.proceed(requestBuilder.build());
        });
        dispatcher.setMaxRequests(2); // multiple request: 2,requests at a time
        httpClient.dispatcher(dispatcher);
        // Application interceptors run in the order they are added, so the logger sees the request
        // after the headers have been set.
        httpClient.addInterceptor(logging);
        httpClient.connectTimeout(SOCKET_TIMEOUT, TimeUnit.SECONDS);
        httpClient.readTimeout(SOCKET_TIMEOUT, TimeUnit.SECONDS);
        return httpClientTLS(httpClient);
    }

    public static OkHttpClient.Builder httpClientTLS(OkHttpClient.Builder client) {
        try {
            // Use the platform's default trust manager together with the custom TLS socket factory
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The explicit trust manager is passed only when the platform returns exactly one X509
            // manager; otherwise the factory is set without one.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                client.sslSocketFactory(new TLSSocketFactory());
            } else {
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

                client.sslSocketFactory(new TLSSocketFactory(), trustManager);
            }
            // A TLS 1.2 spec first, then the two stock specs as fallbacks, and cleartext for the
            // http:// server modes (VASU, SALON_TYPE, a MANUAL http URL)
            List<ConnectionSpec> specs = new ArrayList<>();
            specs.add(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build());
            specs.add(ConnectionSpec.MODERN_TLS);
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);
            client.connectionSpecs(specs);
        } catch (Exception exc) {

            // On failure, the builder is returned with whatever TLS settings were applied before
            // the error and the stock specs otherwise.
            exc.printStackTrace();
        }
        return client;
    }

    /**
     * This clears all four shared instances, so the next call to each getter builds a new client
     * with the current configuration.
     */
    public void resetAllObject() {
        retrofitApi = null;
        retrofitGoogleApi = null;
        retrofitZohoApi = null;
        retrofitImageUpload = null;
    }
}
