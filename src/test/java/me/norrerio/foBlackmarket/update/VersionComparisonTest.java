package me.norrerio.foBlackmarket.update;

import static me.norrerio.foBlackmarket.update.UpdateChecker.compareVersions;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rule the update notice rests on; the running version 1.0.0 cannot show these through the job. */
class VersionComparisonTest {
    @Test
    void dottedPartsCompareAsNumbersAndMissingPartsCountAsZero() {
        assertTrue(compareVersions("1.10", "1.9") > 0);
        assertTrue(compareVersions("1.9", "1.10") < 0);
        assertTrue(compareVersions("2.0", "1.99.99") > 0);
        assertEquals(0, compareVersions("1.2", "1.2.0"));
        assertTrue(compareVersions("1.2.0.1", "1.2") > 0);
        // Only a part's leading digits count: "v1.3-SNAPSHOT" reads as 1.3.
        assertEquals(0, compareVersions("v1.3-SNAPSHOT", "1.3"));
    }
}
