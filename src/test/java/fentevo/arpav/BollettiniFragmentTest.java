package fentevo.arpav;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import fentevo.arpav.fragments.BollettiniFragment;

public class BollettiniFragmentTest extends ArpavTestCase {

    @Test
    public void showsTheDaysAndSectionsOfTheChosenAreaAndKeepsTheChoice() throws Exception {
        ActivityController<MainActivity> main = buildMain(null);
        main.get().showFragment(MainActivity.BOLLETTINI_POS);
        RecyclerView rows = rows(BollettiniFragment.getInstance());
        View today = rows.getChildAt(0);
        assertTrue(text(today, R.id.bollettino_text).startsWith("Cielo sereno al mattino"));
        assertEquals(View.VISIBLE, today.findViewById(R.id.bollettino_image_2).getVisibility());
        List<String> titles = titles(rows);
        assertEquals(asList(new SimpleDateFormat("EEEE dd", Locale.ITALIAN).format(new Date()), "Evoluzione generale", "Avviso", "Fenomeni particolari"),
                asList(titles.get(0), titles.get(2), titles.get(3), titles.get(4)));
        Host.waitFor(() -> server.requests.contains("/previsioni/images/mappe/g1_pomeriggio.png"));

        ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        ((Spinner) BollettiniFragment.getInstance().getView().findViewById(R.id.spinner)).setSelection(1);
        Host.waitFor(() -> text(rows.getChildAt(0), R.id.bollettino_text).contains("inversione termica"));
        assertEquals(1L, userValue("bollettiniCitta"));

        main.pause().stop().destroy();
        newProcess();
        startMain().showFragment(MainActivity.BOLLETTINI_POS);
        RecyclerView again = rows(BollettiniFragment.getInstance());
        assertTrue(text(again.getChildAt(0), R.id.bollettino_text).contains("inversione termica"));
    }

    /**
     * The titles of all rows, scrolling through the list.
     */
    private static List<String> titles(RecyclerView rows) throws Exception {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            int position = i;
            View row = Host.waitFor(() -> rows.getLayoutManager().findViewByPosition(position));
            titles.add(text(row, R.id.bollettino_title));
        }
        return titles;
    }
}
