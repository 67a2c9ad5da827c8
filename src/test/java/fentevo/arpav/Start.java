package fentevo.arpav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.BillingServiceStandIn;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import fentevo.arpav.fragments.PrevisioniFragment;

/**
 * The start. Robolectric is the app's Android host here, and this class does the host's part:
 * it serves stubs/server as the feed servers, gives the device's Android id and Play billing
 * service, allows the permissions as a user would, launches the launcher activity and follows it
 * into MainActivity. Then it prints the tabs and the forecast rows and writes target/start.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        try (FeedServer server = new FeedServer()) {
            Application app = RuntimeEnvironment.getApplication();
            Host.prepare(app, new BillingServiceStandIn().onBind(null));

            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            Host.allowPermissions(splash);

            Intent next = Host.waitFor(() -> shadowOf(splash).getNextStartedActivity());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            RecyclerView rows = ArpavTestCase.rows(PrevisioniFragment.getInstance());

            System.out.println("Schede: " + String.join(" | ", ArpavTestCase.tabTitles(main)));
            for (int i = 0; i < rows.getChildCount(); i++) {
                System.out.println("Riga " + i + ": " + String.join(" | ", ArpavTestCase.texts(rows.getChildAt(i))));
            }

            View decor = main.getWindow().getDecorView();
            Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(screenshot));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Schermata: target/start.png");
        }
    }
}
