/*
 * A named latitude/longitude bounding box whose center is recomputed as midpoints on every access.
 */
package com.lanvavo.detector.data

data class Region(
    val id: String,
    val title: String,
    val description: String,
    val minLat: Double,
    val maxLat: Double,
    val minLon: Double,
    val maxLon: Double
) {
    /**
     * Example: BALTIC's 53.5 to 61.0 gives 57.25.
     */
    val centerLat: Double get() = (minLat + maxLat) / 2.0
    val centerLon: Double get() = (minLon + maxLon) / 2.0
}
