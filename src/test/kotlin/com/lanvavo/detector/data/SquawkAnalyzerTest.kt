/*
 * Checks SquawkAnalyzer: which transponder codes are emergencies and which are only interesting,
 * that anything else gives null, and that only a steep descent is flagged.
 */
package com.lanvavo.detector.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SquawkAnalyzerTest {
    @Test fun emergencyAndInterestingCodesAndMalformedInput() {
        // " 7700 " shows that surrounding spaces are ignored before the lookup.
        for (code in listOf("7700", "7600", "7500", " 7700 ")) {
            assertEquals(SquawkAnalyzer.Level.EMERGENCY, SquawkAnalyzer.analyze(code)?.level)
        }
        for (code in listOf("7777", "4444", "1206")) {
            assertEquals(SquawkAnalyzer.Level.INTERESTING, SquawkAnalyzer.analyze(code)?.level)
        }
        // not listed, not octal, wrong length, null
        for (code in listOf("1200", "7780", "770", "77000", null)) assertNull(SquawkAnalyzer.analyze(code))
    }

    @Test fun onlySteepDescentIsAnEmergency() {
        assertEquals("VS", SquawkAnalyzer.analyzeVerticalRate(-25.0)?.code)
        // The cut-off lies between -20 and -25, so -20 is not yet flagged.
        assertNull(SquawkAnalyzer.analyzeVerticalRate(-20.0))
        assertNull(SquawkAnalyzer.analyzeVerticalRate(40.0))
        assertNull(SquawkAnalyzer.analyzeVerticalRate(null))
    }
}
