/*
 * Checks that the stored pollen feed is reused while it is fresh, downloaded again once its
 * emission time is a day and a minute old, and kept when that download fails, with the connection
 * error then shown in the main layout. requests() counts only the server's hits on the feed path.
 * storeEmittedAgo backdates the copy kept in the app's preferences between reads.
 */
package fentevo.arpav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import fentevo.arpav.network.RestPollini;

public class FeedCacheTest extends ArpavTestCase {
    private static final String FEED = "/xmlfiles/pollini.xml";

    @Test
    public void storedFeedIsReusedWhileFreshDownloadedWhenStaleAndKeptWhenTheDownloadFails() throws Exception {
        MainActivity main = startMain();
        View layout = main.findViewById(R.id.main_layout);
        String error = main.getString(R.string.error_connecting);
        assertEquals("Venezia - Mestre", main.getPollini().getStazioni().get(0).getNome());
        assertEquals(1, requests());

        assertEquals(3, main.getPollini().getStazioni().size());
        // A second read makes no new request, so its stations come from the stored copy.
        assertEquals(1, requests());

        // 86400 + 60 seconds is one day and one minute, and the request count of 2 below shows
        // that the next read downloads again.
        storeEmittedAgo(86400 + 60);
        assertEquals(3, main.getPollini().getStazioni().size());
        assertEquals(2, requests());
        assertFalse(texts(layout).contains(error));

        storeEmittedAgo(86400 + 60);
        server.failing.add(FEED);
        // The server now answers 404 for the feed, yet the three stored stations are still
        // returned.
        assertEquals(3, main.getPollini().getStazioni().size());
        assertEquals(3, requests());
        // The error text appears only after posted work runs, so waitFor idles the main looper
        // until it shows.
        Host.waitFor(() -> texts(layout).contains(error));
    }

    private long requests() {
        return server.requests.stream().filter(FEED::equals).count();
    }

    private static void storeEmittedAgo(int seconds) {
        Gson gson = new Gson();
        RestPollini.Pollini stored = gson.fromJson(MainActivity.getPrefs().getString(MainActivity.POLLINI, ""), RestPollini.Pollini.class);
        // The pattern keeps whole minutes, so the written time can read up to 59 seconds later
        // than the real moment; the extra 60 seconds keep it over a day old. 1000L makes the
        // product long, so large ages don't overflow int.
        stored.setDataEmissione(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(System.currentTimeMillis() - seconds * 1000L)));
        // apply() updates the in-memory preferences at once, so the next getPollini() already sees
        // the backdated copy.
        MainActivity.getPrefs().edit().putString(MainActivity.POLLINI, gson.toJson(stored)).apply();
    }
}
