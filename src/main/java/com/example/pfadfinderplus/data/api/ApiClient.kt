package com.example.pfadfinderplus.data.api

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Singleton object for communicating with the PfadfinderPlus PHP API.
 */
object ApiClient {
    // The base URL of the PHP endpoints
    const val BASE_URL = "https://api-host.example/pfadfinderplus/api/"
    /**
     * Unlike BASE_URL, this host and PLAYER_URL are used as full addresses, not joined to the
     * Retrofit base.
     */
    const val TTS_URL = "https://app-host.example/tts/speak"
    /**
     * Only ${BASE_URL} is filled in here; {z}, {x} and {y} stay as literal placeholders for each
     * tile.
     */
    const val MAP_TILE_URL = "${BASE_URL}map_tile.php?z={z}&x={x}&y={y}"
    const val PLAYER_URL = "https://app-host.example/pfadfinderplus/player/"

    /**
     * While null, requests are sent with no Authorization header.
     */
    private var authToken: String? = null

    fun setToken(token: String?) {
        authToken = token
    }

    /**
     * Interceptor to automatically add Authorization tokens and required headers
     * to every single request built with this client.
     */
    private val authInterceptor = Interceptor { chain ->
        val builder = chain.request().newBuilder()
        
        authToken?.let { token ->
            builder.addHeader("Authorization", "Bearer $token")
        }
        
        // Ensure JSON headers
        builder.addHeader("Content-Type", "application/json")
        
        chain.proceed(builder.build())
    }

    // Only request lines are logged, so tokens and passwords stay out of the log
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * Interceptors run in the order added, so the logging interceptor sees the request after the
     * auth headers are set.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .addInterceptor(loggingInterceptor)
        .build()

    /**
     * The [PfadfinderApi] for sending requests, built on first use; Retrofit rejects a base URL
     * without a trailing slash.
     */
    val api: PfadfinderApi by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PfadfinderApi::class.java)
    }
}
