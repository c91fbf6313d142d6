package com.lanvavo.detector.ui

/** Тип содержимого по умолчанию: null для любого элемента. */
object NullItemContentType : (Any?) -> String? {
    /**
     * Ignores the item, so every element shares one null content type.
     */
    override fun invoke(item: Any?): String? = null
}
