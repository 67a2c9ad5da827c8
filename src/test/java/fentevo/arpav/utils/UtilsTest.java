/*
 * Tests the Utils helpers. These read Italian dates without a year, check a day against today and
 * a month against a range, give sunrise and sunset for a date, map a symbol name to a drawable,
 * and capitalize text.
 */
package fentevo.arpav.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fentevo.arpav.R;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Formats with Italian names, so the expected text matches the Italian input.
     */
    private static String italian(String pattern, Calendar day) {
        return new SimpleDateFormat(pattern, Locale.ITALIAN).format(day.getTime());
    }

    @Test
    public void datesWithoutAYearAreReadInThisYearAndTextThatIsNoDateStays() {
        // Midnight on 25 December of the current year, the year a date without one is read in.
        Calendar christmas = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.DECEMBER, 25);
        assertEquals(italian("EEEE dd", christmas), Utils.convertStringDateToString("25 dicembre", "dd MMMM", "EEEE dd", Locale.ITALIAN));
        assertEquals(christmas.getTime(), Utils.convertStringDateToDate("gio 25 dicembre", "EEE dd MMMM", Locale.ITALIAN));
        // Text that does not fit the pattern comes back unchanged from the String version and as
        // null from the Date version.
        assertEquals("Evoluzione generale", Utils.convertStringDateToString("Evoluzione generale", "dd MMMM", "EEEE dd", Locale.ITALIAN));
        assertNull(Utils.convertStringDateToDate("Avviso", "dd MMMM", Locale.ITALIAN));
    }

    @Test
    public void aDayIsNotOldFromTodayOnAndMonthsIncludeBothEnds() {
        Calendar day = Calendar.getInstance();
        assertTrue(Utils.dayIsNotOld(italian("dd MMMM", day)));
        day.add(Calendar.DATE, -1);
        // On 1 January yesterday's date, read in this year, lies ahead.
        assertEquals(day.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR), Utils.dayIsNotOld(italian("dd MMMM", day)));
        assertFalse(Utils.dayIsNotOld("domani"));

        int month = Calendar.getInstance().get(Calendar.MONTH);
        assertTrue(Utils.dateIsBetweenMonths(month, month));
        assertTrue(Utils.dateIsBetweenMonths(0, 11));
        // In December month + 1 is 12, and in January month - 1 is -1. Both ranges must still
        // exclude the current month.
        assertFalse(Utils.dateIsBetweenMonths(month + 1, 11));
        assertFalse(Utils.dateIsBetweenMonths(0, month - 1));
    }

    @Test
    public void sunriseAndSunsetAreVenetosLocalTimes() {
        // Noon in Rome. Each regex allows a ten-minute window, for example 05:40 to 05:49.
        Calendar summer = new GregorianCalendar(TimeZone.getTimeZone("Europe/Rome"));
        summer.set(2026, Calendar.JULY, 21, 12, 0);
        assertTrue(Utils.getSunrise(summer.getTime()).matches("05:4\\d"));
        assertTrue(Utils.getSunset(summer.getTime()).matches("20:5\\d"));
        Calendar winter = new GregorianCalendar(TimeZone.getTimeZone("Europe/Rome"));
        winter.set(2026, Calendar.DECEMBER, 21, 12, 0);
        assertTrue(Utils.getSunrise(winter.getTime()).matches("07:4\\d"));
        assertTrue(Utils.getSunset(winter.getTime()).matches("16:3\\d"));
    }

    @Test
    public void aSymbolGivesTheSkyDrawableOfItsNameOrTheDefault() {
        assertEquals(R.drawable.temporale, Utils.getWeatherImage("temporale.png"));
        // A name with no drawable of its own gives meteo_default.
        assertEquals(R.drawable.meteo_default, Utils.getWeatherImage("grandine.png"));
        assertEquals("", Utils.capitolCase(""));
        assertEquals("Deboli sparse", Utils.capitolCase("deboli sparse"));
    }
}
