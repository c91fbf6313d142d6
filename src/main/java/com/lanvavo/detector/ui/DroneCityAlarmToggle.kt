/*
 * Boolean callback that launches app.prefs.setAlarmOnDroneCity on the lifecycle scope, so the call
 * is cancelled if that lifecycle is destroyed first.
 */
package com.lanvavo.detector.ui

import androidx.lifecycle.LifecycleCoroutineScope
import com.lanvavo.detector.DetectorApp
import kotlinx.coroutines.launch

class DroneCityAlarmToggle(
    private val scope: LifecycleCoroutineScope,
    private val app: DetectorApp
): (Boolean) -> Unit{
    override fun invoke(b: Boolean){ scope.launch{ app.prefs.setAlarmOnDroneCity(b) } }
}
