package com.lanvavo.detector.location

import com.lanvavo.detector.data.UserPrefsStore

/** Great-circle distance in km between two points (the haversine of UserPrefsStore.Geozone). */
fun haversineKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double =
    UserPrefsStore.Geozone(true, lat1, lon1, 0.0).distanceKm(lat2, lon2)
