package com.lanvavo.detector.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/**
 * HTTP clients of the app. The servers' base URLs are settings: the system properties
 * `lanvavo.backend` and `lanvavo.opensky` override the defaults (runs and tests point them at the
 * replacement servers on this machine). Both must end with "/".
 */
object NetworkModule {
    val backendBaseUrl: String
        get() = System.getProperty("lanvavo.backend") ?: "http://203.0.113.10:8080/"
    fun currentBaseUrl(): String = backendBaseUrl
    val openSkyBaseUrl: String
        get() = System.getProperty("lanvavo.opensky") ?: "https://opensky-network.org/"

    val okHttp: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /** Hand-written adapters of @JsonClass types first; plain Kotlin classes through reflection. */
    private val moshi: Moshi by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }

    private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttp)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    val openSkyApi: OpenSkyApi by lazy { retrofit(openSkyBaseUrl).create(OpenSkyApi::class.java) }
    val backendApi: BackendApi by lazy { retrofit(backendBaseUrl).create(BackendApi::class.java) }
}
