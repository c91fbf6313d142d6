/*
 * Accepts three strings and discards all of them without any effect.
 */
package com.lanvavo.detector.ui

internal object IgnoreNicknameSave : (String, String, String) -> Unit {
    override fun invoke(first: String, second: String, third: String) { }
}
