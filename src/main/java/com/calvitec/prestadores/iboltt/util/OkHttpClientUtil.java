package com.calvitec.prestadores.iboltt.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Builds an OkHttpClient with timeouts in seconds (connect, read, write); -1 keeps OkHttp's
 * default for that timeout.
 */
public class OkHttpClientUtil {

    private OkHttpClient client;

    /**
     * Long timeouts, for uploads of images.
     */
    public OkHttpClientUtil() {
        this(60, 60, 60);
    }

    /**
     * The same timeout for connect, read and write.
     */
    public OkHttpClientUtil(int timeout) {
        this(timeout, timeout, timeout);
    }

    public OkHttpClientUtil(int connectTimeout, int readTimeout, int writeTimeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // -1 rather than 0 stands for the default, because OkHttp treats 0 as no timeout at all.
        if (connectTimeout != -1) {
            builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        }
        if (readTimeout != -1) {
            builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        }
        if (writeTimeout != -1) {
            builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
        }
        // Each instance builds its own client with its own connection pool.
        client = builder.build();
    }

    public OkHttpClient getClient() {
        return client;
    }
}
