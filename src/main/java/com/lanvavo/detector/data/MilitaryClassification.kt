/*
 * Holds one classification result, with a three-level confidence and the text explaining it.
 */
package com.lanvavo.detector.data

data class MilitaryClassification(
    val country: String,
    val operator: String,
    val likelyType: String,
    val confidence: Confidence,
    val reason: String
) {
    enum class Confidence { HIGH, MEDIUM, LOW }
}
