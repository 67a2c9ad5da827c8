package fentevo.arpav;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.ChartSet;
import com.db.chart.view.ChartView;
import com.db.chart.view.Tooltip;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import fentevo.arpav.fragments.StazioniFragment;

public class StazioniFragmentTest extends ArpavTestCase {

    @Test
    public void showsTheStationsOfEachTypeAndTheChartAndValuesOfTheTappedOne() throws Exception {
        View view = stazioniTab();
        Object[][] segments = {
                {R.id.segment0, asList("Padova", "Verona - Ponte Garibaldi", "Belluno - Aeroporto")},
                {R.id.segment1, asList("Padova", "Belluno - Aeroporto", "Bassano del Grappa")},
                {R.id.segment3, asList("VE - Via Tagliamento", "PD - Arcella", "VR - Borgo Milano", "BL - Parco Città di Bologna")},
                {R.id.segment4, asList("VE - Via Tagliamento", "PD - Arcella", "BL - Parco Città di Bologna")},
                {R.id.segment2, asList("Verona - Ponte Garibaldi", "Bassano del Grappa")}};
        ViewGroup map = view.findViewById(R.id.map_container);
        for (Object[] segment : segments) {
            view.findViewById((int) segment[0]).performClick();
            Host.waitFor(() -> texts(map).equals(segment[1]));
        }

        ChartView chart = tap(view, R.id.segment2, "Bassano del Grappa");
        assertEquals(View.VISIBLE, chart.getVisibility());
        ChartSet levels = chart.getData().get(0);
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < levels.size(); i++) {
            values.add(levels.getValue(i));
        }
        assertEquals(asList(1.3f, 1.3f, 1.3f, 1.4f, 1.4f), values);

        Field listener = ChartView.class.getDeclaredField("mEntryListener");
        listener.setAccessible(true);
        ((OnEntryClickListener) listener.get(chart)).onClick(0, 3, new Rect(100, 50, 110, 60));
        Tooltip tooltip = null;
        for (int i = 0; i < chart.getChildCount(); i++) {
            tooltip = chart.getChildAt(i) instanceof Tooltip ? (Tooltip) chart.getChildAt(i) : tooltip;
        }
        assertEquals("1.4", text(tooltip, R.id.tooltip_text));
    }

    /**
     * The y axis (bottom, top, step) and the threshold lines as the app draws them, for stations
     * whose readings (stubs/server) give these ranges:
     * Padova 1.6..2.9 °C: 0..3, an odd range, widened to 0..4, step 1 for a range up to 5;
     * Belluno -3.6..-2.4 °C: -4..1, widened to -4..2, step 2 for a range of 6;
     * VE PM10 48..71: the PM10 floor 0..100, step 20, lines at 50.5 and 101;
     * PD PM10 up to 104: 104 + 10 rounded down to 110, step 25, so the top rises to 125;
     * VE ozone 8..12: the ozone floor 0..240, step 50, so the top rises to 250, lines at 180 and 240;
     * a tap off the markers: the empty chart's 0..2, step 1.
     */
    @Test
    public void theChartAxisFitsTheReadingsInWholeSteps() throws Exception {
        View view = stazioniTab();
        assertEquals("0..4 step 1 []", axis(tap(view, R.id.segment0, "Padova")));
        assertEquals("-4..2 step 2 []", axis(tap(view, R.id.segment0, "Belluno - Aeroporto")));
        assertEquals("0..100 step 20 [50.5, 101.0]", axis(tap(view, R.id.segment3, "VE - Via Tagliamento")));
        assertEquals("0..125 step 25 [50.5, 101.0]", axis(tap(view, R.id.segment3, "PD - Arcella")));
        ChartView chart = tap(view, R.id.segment4, "VE - Via Tagliamento");
        assertEquals("0..250 step 50 [180.0, 240.0]", axis(chart));
        ((ViewGroup) view.findViewById(R.id.map_container)).getChildAt(0).performClick();
        assertEquals("0..2 step 1 [180.0, 240.0]", axis(chart));
    }

    @Test
    public void withoutTheAirStatsTheAirStationsShowUnnamed() throws Exception {
        server.failing.add("/aria-json/exported/aria/stats.json");
        premiumTab(MainActivity.STAZIONI_POS);
        Host.waitFor(() -> server.requests.contains("/aria-json/exported/aria/stats.json"));
        View view = StazioniFragment.getInstance().getView();
        view.findViewById(R.id.segment3).performClick();
        ViewGroup map = view.findViewById(R.id.map_container);
        Host.waitFor(() -> map.getChildAt(0) != null && ((ViewGroup) map.getChildAt(0)).getChildCount() == 4);
        assertEquals(asList(), texts(map));
    }

    private View stazioniTab() throws Exception {
        premiumTab(MainActivity.STAZIONI_POS);
        // Waits for the air stations' stats (the last air feed read), which name the air stations'
        // markers.
        Field stats = StazioniFragment.class.getDeclaredField("ariaStats");
        stats.setAccessible(true);
        Host.waitFor(() -> stats.get(StazioniFragment.getInstance()));
        return StazioniFragment.getInstance().getView();
    }

    /**
     * Selects the type and taps the station's marker, once it is on the map.
     */
    private static ChartView tap(View view, int segment, String station) throws Exception {
        view.findViewById(segment).performClick();
        ViewGroup map = view.findViewById(R.id.map_container);
        Host.waitFor(() -> {
            ViewGroup markers = (ViewGroup) map.getChildAt(0);
            for (int i = 0; markers != null && i < markers.getChildCount(); i++) {
                if (texts(markers.getChildAt(i)).contains(station)) {
                    return markers.getChildAt(i).performClick();
                }
            }
            return false;
        });
        return view.findViewById(R.id.chart);
    }

    /**
     * The y axis of the chart, read from williamchart's axis controller, and the first value of
     * each threshold line (the sets after the readings).
     */
    private static String axis(ChartView chart) throws Exception {
        Field controller = ChartView.class.getDeclaredField("verController");
        controller.setAccessible(true);
        Object y = controller.get(chart);
        int[] values = new int[3];
        String[] names = {"minLabelValue", "maxLabelValue", "step"};
        for (int i = 0; i < 3; i++) {
            Field field = y.getClass().getSuperclass().getDeclaredField(names[i]);
            field.setAccessible(true);
            values[i] = field.getInt(y);
        }
        List<Float> lines = new ArrayList<>();
        for (ChartSet set : chart.getData().subList(1, chart.getData().size())) {
            lines.add(set.getValue(0));
        }
        return values[0] + ".." + values[1] + " step " + values[2] + " " + lines;
    }
}
