/*
 * Tests the snow tab. In season, which runs from November to May by the device's own date, it
 * checks the day cards and the three closing bulletin sections, checks that a rebound row drops
 * images a day without danger lacks, and checks that a bulletin without days changes the row count
 * only once the main looper runs. Out of season, it expects the notice and no request for the
 * feed. A second test expects the notice when the feed fails and nothing is stored. row() scrolls
 * a position into view before reading it.
 */
package fentevo.arpav;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;

import fentevo.arpav.fragments.NeveFragment;

public class NeveFragmentTest extends ArpavTestCase {
    private static final String FEED = "/neve_valanghe/it/xml/dolomiti_nevevalanghe.xml";
    private static final List<String> NOTICE = asList("Neve", "Le informazioni su neve e valanghe non sono disponibili.");

    @Test
    @SuppressWarnings("unchecked")
    public void inSeasonShowsTheDaysCardsAndTheBulletinSections() throws Exception {
        RecyclerView rows = open();
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Calendar months start at 0, so this is January to May plus November and December; a run
        // in August takes the else branch.
        if (month <= Calendar.MAY || month >= Calendar.NOVEMBER) {
            // waitFor idles the main looper until more than the single notice row is there.
            Host.waitFor(() -> rows.getAdapter().getItemCount() > 1);
            assertEquals(asList(new SimpleDateFormat("EEEE dd", Locale.ITALIAN).format(new Date()),
                            "Dolomiti", "2 - Moderato", "neve ventata", "Prealpi", "1 - Debole", "neve bagnata"),
                    texts(row(rows, 0)));
            Host.waitFor(() -> server.requests.contains("/neve_valanghe/img/pericolo2.png"));
            // The last three rows are the bulletin sections: n - 3 Situazione, n - 2 Previsione, n
            // - 1 Indicazioni.
            int n = rows.getAdapter().getItemCount();
            assertEquals(asList("Situazione", "Manto nevoso sottile e ben consolidato alle quote medie; accumuli da vento in quota."),
                    texts(row(rows, n - 3)));
            assertEquals("Previsione", text(row(rows, n - 2), R.id.neve_title));
            assertEquals("Indicazioni", text(row(rows, n - 1), R.id.neve_title));

            // tomorrow has no danger: a row that showed today's shows none of it
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter();
            // One holder is bound to today's row and then to tomorrow's, as when a row is recycled
            // during scrolling.
            RecyclerView.ViewHolder recycled = adapter.createViewHolder(rows, 0);
            adapter.bindViewHolder(recycled, 0);
            adapter.bindViewHolder(recycled, 1);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            assertEquals(asList(new SimpleDateFormat("EEEE dd", Locale.ITALIAN).format(tomorrow.getTime()),
                    "Dolomiti", "neve ventata", "Prealpi", "neve bagnata"), texts(recycled.itemView));
            assertNull(((ImageView) recycled.itemView.findViewById(R.id.neve_up_image_0)).getDrawable());
            assertNull(((ImageView) recycled.itemView.findViewById(R.id.neve_down_image_0)).getDrawable());

            // a newer bulletin without days: the list's count changes only when the list is told
            server.replaced.put(FEED, FeedServer.sample(FEED.substring(1)).replaceAll("<scadenza.*\\n", "").getBytes("UTF-8"));
            // Without a stored copy, refresh() has to download the replaced feed; commit() writes
            // at once.
            MainActivity.getPrefs().edit().remove(MainActivity.NEVE).commit();
            NeveFragment.getInstance().refresh();
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // The loop waits up to 400 × 50 ms = 20 s for the AsyncTask pool to go idle, without
            // running the main looper, so results posted to the main thread are still pending.
            for (int i = 0; i < 400 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++) {
                Thread.sleep(50);
            }
            // The count is still n because the adapter has not yet been notified on the main
            // thread.
            assertEquals(n, rows.getAdapter().getItemCount());
            // Once waitFor idles the looper, only the three bulletin sections remain.
            Host.waitFor(() -> rows.getAdapter().getItemCount() == 3);
        } else {
            assertEquals(NOTICE, texts(row(rows, 0)));
            assertFalse(server.requests.contains(FEED));
        }
    }

    @Test
    public void withTheFeedFailingAndNothingStoredShowsTheNotice() throws Exception {
        // The feed must fail before the tab opens, so the first download already gets 404.
        server.failing.add(FEED);
        RecyclerView rows = open();
        View progress = NeveFragment.getInstance().getView().findViewById(R.id.fragment_progress);
        // The progress view going away marks the end of loading, so the count below is final.
        Host.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(NOTICE, texts(rows.getChildAt(0)));
    }

    private RecyclerView open() throws Exception {
        premiumTab(MainActivity.NEVE_POS);
        return rows(NeveFragment.getInstance());
    }

    private static View row(RecyclerView rows, int position) throws Exception {
        ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        return Host.waitFor(() -> rows.getLayoutManager().findViewByPosition(position));
    }
}
