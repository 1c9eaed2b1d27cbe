/*
 * Checks utility classes directly under Robolectric with no app helpers: Version ordering,
 * DateTimeParser output formats and failures, the Helper phone and password rules, and a
 * ConfigHelper call that must simply not throw.
 */
package com.lordelin.digitalchannels;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.DateTimeParser;
import com.lordelin.digitalchannels.util.Helper;
import com.lordelin.digitalchannels.util.Version;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The version comparison, the date formats, the phone and password checks and the theme rules. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers, 10 after 9, where as text "1.10" would sort before "1.9".
        assertEquals(1, new Version("1.10").compareTo(new Version("1.9")));
        assertEquals(-1, new Version("1.9").compareTo(new Version("1.10")));
        assertEquals(0, new Version("1.35").compareTo(new Version("1.35")));
        // An extra part makes a version greater unless it is 0: "1.35.0" equals "1.35", so a
        // missing part counts as zero.
        assertEquals(1, new Version("1.35.1").compareTo(new Version("1.35")));
        assertEquals(0, new Version("1.35.0").compareTo(new Version("1.35")));
    }

    @Test
    public void datesShowInTheFormatTheirNamesGive() {
        // clear() also zeroes the milliseconds, so the parsed Date below can equal getTime()
        // exactly; both use the default time zone.
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2024, Calendar.MARCH, 5, 15, 4, 9);
        // The hh pattern is 12-hour: 15:04 prints as "03:04" with no AM/PM marker.
        assertEquals("05.03.2024 03:04:09", DateTimeParser.parseStartTimeddMMyyyyhhmmss(time.getTimeInMillis()));
        assertEquals("05.03.2024", DateTimeParser.parseStartTimeddMMyyyy("2024-03-05T15:04:09"));
        // A fractional second is accepted and dropped from the output.
        assertEquals("05.03.2024 15:04", DateTimeParser.parseStartTimeddMMyyyyHHmm("2024-03-05T15:04:09.123"));
        // The year is cut to two digits.
        assertEquals("05.03.24", DateTimeParser.parseDDmmYYFromISOString("2024-03-05T15:04:09"));
        assertEquals(time.getTime(), DateTimeParser.parseStringToDate("2024-03-05T15:04:09"));
    }

    @Test
    public void unparseableDatesComeOutEmptyOrNull() {
        // Text that is not a date, null, and month 13 all give an empty string; a date in a
        // different layout gives null from parseStringToDate.
        assertEquals("", DateTimeParser.parseStartTimeddMMyyyy("soon"));
        assertEquals("", DateTimeParser.parseStartTimeddMMyyyyHHmm(null));
        assertEquals("", DateTimeParser.parseDDmmYYFromISOString("2024-13-05T15:04:09"));
        assertNull(DateTimeParser.parseStringToDate("05/03/2024"));
    }

    @Test
    public void phoneNeedsNineDigitsStartingWith04() {
        // Only nine characters, all digits, starting with "04" pass: eight or ten digits, a "05"
        // start, a letter or an empty string fail.
        assertTrue(Helper.isValidPhone("044123456"));
        assertFalse(Helper.isValidPhone("04412345"));
        assertFalse(Helper.isValidPhone("0441234567"));
        assertFalse(Helper.isValidPhone("054123456"));
        assertFalse(Helper.isValidPhone("04412345a"));
        assertFalse(Helper.isValidPhone(""));
    }

    @Test
    public void passwordNeedsSixCharactersWithALetterAndADigit() {
        // At least six characters with a letter and a digit: five characters, letters only or
        // digits only all fail.
        assertTrue(Helper.isValidPassword("abc123"));
        assertFalse(Helper.isValidPassword(""));
        assertFalse(Helper.isValidPassword("abc12"));
        assertFalse(Helper.isValidPassword("abcdef"));
        assertFalse(Helper.isValidPassword("123456"));
    }

    @Test
    public void donutWithoutLabelOrThemeIsLeftAsItIs() {
        // Passes if no exception is thrown when the theme argument is null.
        ConfigHelper.setupScreenDonutGraphs(new DonutProgress(RuntimeEnvironment.getApplication()), "Label_Home_Credit", null);
    }
}
