/*
 * Tests Version. Dotted parts compare as numbers, trailing missing parts count as zero, and text
 * that is not a version, null included, throws IllegalArgumentException.
 */
package fentevo.arpav.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

    @Test
    public void partsCompareAsNumbersAndMissingPartsCountAsZero() {
        // As numbers, 10 > 9, although as text "2.10" sorts before "2.9".
        assertTrue(new Version("2.10").compareTo(new Version("2.9")) > 0);
        assertTrue(new Version("2.9").compareTo(new Version("3")) < 0);
        // 2.9 is read as 2.9.0, so the two are equal.
        assertEquals(0, new Version("2.9").compareTo(new Version("2.9.0")));
        assertTrue(new Version("2.9.1").compareTo(new Version("2.9")) > 0);
    }

    @Test
    public void textThatIsNoVersionIsRefused() {
        for (String text : new String[]{"", "2.", "2.x", "v2.9", null}) {
            assertThrows(IllegalArgumentException.class, () -> new Version(text));
        }
    }
}
