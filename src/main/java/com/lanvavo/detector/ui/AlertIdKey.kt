package com.lanvavo.detector.ui

import com.lanvavo.detector.network.AlertDto

/** Ключ элемента списка — id тревоги. */
object AlertIdKey : (AlertDto) -> Long {
    override fun invoke(alert: AlertDto) = alert.id
}
