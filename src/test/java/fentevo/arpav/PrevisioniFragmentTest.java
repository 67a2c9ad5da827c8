/*
 * Tests the forecast tab. It checks five day rows for the first city, with today's date, morning
 * and afternoon texts and icons. It then checks that choosing index 1 shows another city's values
 * and is recorded as previsioniCitta. After destroying the activity and calling newProcess(), it
 * checks that the chosen city is still selected and shown on the next start.
 */
package fentevo.arpav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import fentevo.arpav.fragments.PrevisioniFragment;

public class PrevisioniFragmentTest extends ArpavTestCase {

    @Test
    public void showsTheDaysOfTheChosenCityAndKeepsTheChoice() throws Exception {
        ActivityController<MainActivity> main = buildMain(null);
        RecyclerView rows = rows(PrevisioniFragment.getInstance());
        assertEquals(5, rows.getAdapter().getItemCount());
        View today = rows.getChildAt(0);
        // The first row is today, formatted in Italian as weekday and day of month.
        assertEquals(new SimpleDateFormat("EEEE dd", Locale.ITALIAN).format(new Date()), text(today, R.id.previsione_data));
        assertEquals("Sereno", text(today, R.id.previsione_mattina_0));
        assertEquals("Poco nuvoloso", text(today, R.id.previsione_pomeriggio_0));
        assertEquals("Costa 4/7 °C", text(today, R.id.previsione_mattina_1));
        assertEquals("10%", text(today, R.id.previsione_pomeriggio_2));
        // This field holds a time whose value changes, so only its HH:mm shape is checked.
        assertTrue(text(today, R.id.previsione_pomeriggio_5).matches("\\d\\d:\\d\\d"));
        assertImage(R.drawable.sereno, today.findViewById(R.id.previsione_icon_0));
        assertImage(R.drawable.icon_temperature_l, today.findViewById(R.id.previsione_icon_1));
        assertImage(R.drawable.icon_rain, today.findViewById(R.id.previsione_icon_2));

        Spinner spinner = PrevisioniFragment.getInstance().getView().findViewById(R.id.spinner);
        spinner.setSelection(1);
        // The rows rebind after the selection, so waitFor idles the looper until the new city's
        // morning text appears.
        Host.waitFor(() -> text(rows.getChildAt(0), R.id.previsione_mattina_1).startsWith("Fondovalle"));
        assertImage(R.drawable.icon_rain_closed, rows.getChildAt(0).findViewById(R.id.previsione_icon_2));
        assertEquals(1L, userValue("previsioniCitta"));

        main.pause().stop().destroy();
        newProcess();
        startMain();
        RecyclerView again = rows(PrevisioniFragment.getInstance());
        // Index 1 is Belluno, and it comes back selected after the fresh start.
        assertEquals("Belluno", ((Spinner) PrevisioniFragment.getInstance().getView().findViewById(R.id.spinner)).getSelectedItem());
        assertEquals("Fondovalle -6/1 °C", text(again.getChildAt(0), R.id.previsione_mattina_1));
    }
}
