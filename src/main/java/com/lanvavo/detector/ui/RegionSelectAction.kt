/*
 * Binds one Region to a callback, so a no-argument call forwards that Region.
 */
package com.lanvavo.detector.ui

import com.lanvavo.detector.data.Region

internal class RegionSelectAction(private val onRegion: (Region) -> Unit, private val region: Region) : () -> Unit {
    override fun invoke() {
        onRegion(region)
    }
}
