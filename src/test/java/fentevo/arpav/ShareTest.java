package fentevo.arpav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;

import fentevo.arpav.fragments.PrevisioniFragment;

public class ShareTest extends ArpavTestCase {

    @Test
    public void theShareButtonSharesAnImageOfTheListTab() throws Exception {
        MainActivity main = startMain();
        rows(PrevisioniFragment.getInstance());
        main.findViewById(R.id.fab_share).performClick();

        // No waiting is needed here, because the test expects the chooser to have started by the
        // time performClick returns.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://fentevo.arpav.fileprovider/images/share.png", image.toString());
        assertTrue(new File(app.getCacheDir(), "images/share.png").length() > 0);
    }

    @Test
    public void whenNoImageCanBeWrittenTheErrorShowsInstead() throws Exception {
        MainActivity main = startMain();
        rows(PrevisioniFragment.getInstance());
        // A plain file named images takes the path the images directory needs, so share.png cannot
        // be written.
        assertTrue(new File(app.getCacheDir(), "images").createNewFile());
        main.findViewById(R.id.fab_share).performClick();

        assertNull(shadowOf(main).getNextStartedActivity());
        Host.waitFor(() -> texts(main.findViewById(R.id.main_layout)).contains(main.getString(R.string.error)));
    }
}
