package com.lanvavo.detector.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Местоположение пользователя через системный LocationManager (GPS и сеть). Без разрешения на
 * геолокацию lastKnown() даёт null, а updates() — один null.
 */
class LocationProvider(ctx: Context) {
    private val app = ctx.applicationContext
    private val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

    private fun permitted(): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(app, it) == PackageManager.PERMISSION_GRANTED
        }

    /** Самая свежая из последних известных точек провайдеров; null, если нет ни одной. */
    @SuppressLint("MissingPermission")
    fun lastKnown(): Location? {
        if (!permitted()) return null
        return providers.mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }.maxByOrNull { it.time }
    }

    /** Сначала последняя известная точка, затем каждое новое обновление (раз в 10 с или 50 м). */
    @SuppressLint("MissingPermission")
    fun updates(): Flow<Location?> = callbackFlow {
        trySend(lastKnown())
        val listener = LocationListener { trySend(it) }
        if (permitted()) {
            providers.filter { lm.isProviderEnabled(it) }.forEach {
                lm.requestLocationUpdates(it, 10_000L, 50f, listener, Looper.getMainLooper())
            }
        }
        awaitClose { lm.removeUpdates(listener) }
    }
}
