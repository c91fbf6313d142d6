package com.lanvavo.detector.ui

import com.lanvavo.detector.network.AlertDto

/** Ключ элемента списка — id тревоги. */
object AlertIdKey : (AlertDto) -> String? {
    /**
     * Result may be null, as the declared String? return type allows.
     */
    override fun invoke(alert: AlertDto) = alert.id
}
