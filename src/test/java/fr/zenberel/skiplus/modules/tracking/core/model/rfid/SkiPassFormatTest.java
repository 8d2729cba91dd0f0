/*
 * Checks how SkiPassFormat formats, validates and looks up pass numbers.
 */
package fr.zenberel.skiplus.modules.tracking.core.model.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SkiPassFormatTest {

    @Test
    public void formatsAlongTheMaskAndDropsTheRest() {
        // The TeamAxess mask keeps 14 characters in groups of 8, 3 and 3; the trailing "OP" is
        // dropped.
        assertEquals("ABCDEFGH-IJK-LMN", SkiPassFormat.TeamAxess.format("ABCDEFGHIJKLMNOP", "-"));
        // A short input fills the Skidata groups of 2 and 4, then a partial one: "12 3456 7".
        assertEquals("12 3456 7", SkiPassFormat.Skidata.format("1234567", " "));
        assertEquals("", SkiPassFormat.Skidata.format(null, "-"));
    }

    @Test
    public void validatesPassNumbersByFormat() {
        // Skidata takes 23 digits; a letter in the last place fails.
        assertTrue(SkiPassFormat.Skidata.validate("12345678901234567890123"));
        assertFalse(SkiPassFormat.Skidata.validate("1234567890123456789012A"));
        // TeamAxess takes 14 letters or digits of either case; 13 fails, and so does null.
        assertTrue(SkiPassFormat.TeamAxess.validate("AB12cd34EF56gh"));
        assertFalse(SkiPassFormat.TeamAxess.validate("AB12cd34EF56g"));
        assertFalse(SkiPassFormat.TeamAxess.validate(null));
    }

    @Test
    public void unknownIdFallsBackToSkidataAndLengthsMatchTheMask() {
        assertEquals(SkiPassFormat.TeamAxess, SkiPassFormat.get(2));
        // An unknown id such as 99 returns Skidata.
        assertEquals(SkiPassFormat.Skidata, SkiPassFormat.get(99));
        assertEquals(23, SkiPassFormat.Skidata.getUnformattedMaxLength());
        assertEquals(14, SkiPassFormat.TeamAxess.getUnformattedMaxLength());
    }
}
