/*
 * Tests the pollen tab. Each particle row shows the last three days, a forecast and, in the first
 * row, an alert icon. Choosing another station rebinds the rows, and a particle with only today's
 * value keeps nothing of the one shown before. The station index is recorded as polliniCitta. A
 * second test serves a feed whose dates are 13 and 15 days old and expects today and the next two
 * days as "Assente". day() gives dates relative to today in dd/MM/yyyy.
 */
package fentevo.arpav;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

import fentevo.arpav.fragments.PolliniFragment;

public class PolliniFragmentTest extends ArpavTestCase {

    @Test
    public void showsTheParticlesOfTheChosenStationWithTheAlertForHighValues() throws Exception {
        RecyclerView rows = open();
        assertEquals(2, rows.getAdapter().getItemCount());
        // The sample's days reach the app shifted around today by FeedServer.toToday, so the
        // expected dates are written relative to today.
        assertEquals(asList("Corylaceae", "Nocciolo, Carpino", day(-2), "Bassa", day(-1), "Media", day(0), "Alta", "Previsione", "Alta"),
                texts(rows.getChildAt(0)));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.image_alert).getVisibility());
        assertEquals("Cupressaceae", text(rows.getChildAt(1), R.id.polline_nome));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.image_alert).getVisibility());

        ((Spinner) PolliniFragment.getInstance().getView().findViewById(R.id.spinner)).setSelection(1);
        // Rows rebind after the selection, so waitFor idles the looper until the second row shows
        // the new station's particle.
        Host.waitFor(() -> text(rows.getChildAt(1), R.id.polline_nome).equals("Betulaceae"));
        assertEquals("Media", text(rows.getChildAt(0), R.id.polline_2_1));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.image_alert).getVisibility());
        // Betulaceae has today's value only: the row keeps nothing of the particle it showed before
        assertEquals(asList("Betulaceae", "Ontano, Betulla", day(0), "Bassa", "Previsione", "Bassa"), texts(rows.getChildAt(1)));
        assertEquals(1L, userValue("polliniCitta"));
    }

    @Test
    public void dataOlderThanTwoWeeksShowsTheNextDaysAsAbsent() throws Exception {
        // The flag is turned off so the served text stays as built here; with it on, the sample's
        // other December dates would also be moved to the current week.
        server.today = false;
        // The first replaceFirst changes the first occurrence to 15 days ago. The second then
        // finds the next occurrence and changes it to 13 days ago.
        server.replaced.put("/xmlfiles/pollini.xml", FeedServer.sample("xmlfiles/pollini.xml")
                .replaceFirst("17/12/2026", day(-15)).replaceFirst("17/12/2026", day(-13)).getBytes("UTF-8"));
        RecyclerView rows = open();
        assertEquals(asList("Corylaceae", "Nocciolo, Carpino", day(0), "Assente", day(1), "Assente", day(2), "Assente", "Previsione", "Assente"),
                texts(rows.getChildAt(0)));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.image_alert).getVisibility());
        // The second row keeps its own date, 13 days ago, and its value.
        assertEquals(day(-13), text(rows.getChildAt(1), R.id.polline_2_0));
        assertEquals("Bassa", text(rows.getChildAt(1), R.id.polline_2_1));
    }

    private RecyclerView open() throws Exception {
        premiumTab(MainActivity.POLLINI_POS);
        return rows(PolliniFragment.getInstance());
    }

    private static String day(int offset) {
        // Adds offset days to the current date, so day(-2) is two days ago, and formats it as
        // dd/MM/yyyy.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(day.getTime());
    }
}
