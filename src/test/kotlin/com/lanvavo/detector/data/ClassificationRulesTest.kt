/*
 * Checks the order of evidence in MilitaryDatabase.classify. A built-in hex range wins over a
 * RemoteHexDatabase entry, which wins over a callsign match. Also checks how RegionResolver names
 * the nearest place or gives a fallback.
 */
package com.lanvavo.detector.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ClassificationRulesTest {
    @Test fun hexRangeBeatsRemoteBeatsCallsign() {
        val range = MilitaryDatabase.classify("AE1234", "FORTE11")!!
        assertEquals(MilitaryClassification.Confidence.HIGH, range.confidence)
        assertTrue(range.reason.contains("AE1234"))

        // A lowercase hex and a callsign with a leading space still match the FORTE rule.
        val callsign = MilitaryDatabase.classify("4ca111", " forte11")!!
        assertEquals(MilitaryClassification.Confidence.MEDIUM, callsign.confidence)
        assertTrue(callsign.reason.contains("FORTE"))

        RemoteHexDatabase.reload("""[{"hex":"4ca111","country":"X","operator":"Y","type":null}]""")
        // The finally empties the remote list again, because RemoteHexDatabase is shared by every
        // later test.
        try {
            val remote = MilitaryDatabase.classify("4CA111", "FORTE11")!!
            assertEquals("Y", remote.operator)
            assertEquals("военный", remote.likelyType)
        } finally {
            RemoteHexDatabase.reload("[]")
        }
        assertNull(MilitaryDatabase.classify("4ca333", "AFL100"))
        assertNull(MilitaryDatabase.classify(null, null))
    }

    @Test fun regionResolverNamesTheNearestAnchorWithin600Km() {
        assertTrue(RegionResolver.describe(54.8, 20.5).startsWith("Калининград (~"))
        assertTrue(RegionResolver.describe(0.0, 0.0).startsWith("район неизвестен"))
        // A null coordinate gives a dash rather than a name.
        assertEquals("—", RegionResolver.describe(null, 20.0))
        assertEquals("—", RegionResolver.shortName(0.0, 0.0))
    }
}
