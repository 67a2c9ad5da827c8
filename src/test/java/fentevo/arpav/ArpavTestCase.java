package fentevo.arpav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.BillingServiceStandIn;
import com.bumptech.glide.Glide;
import com.evernote.android.job.JobManager;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fentevo.arpav.firebase.FirebaseManager;
import fentevo.arpav.fragments.BollettiniFragment;
import fentevo.arpav.fragments.NeveFragment;
import fentevo.arpav.fragments.PolliniFragment;
import fentevo.arpav.fragments.PremiumFragment;
import fentevo.arpav.fragments.PrevisioniFragment;
import fentevo.arpav.fragments.RadarAlertFragment;
import fentevo.arpav.fragments.RadarFragment;
import fentevo.arpav.fragments.StazioniFragment;
import fentevo.arpav.network.APIController;

/**
 * Each test runs the app as a new process would: singletons cleared, the feed servers serving
 * stubs/server (dated around today), Firebase started from stubs/firebase-database.json, and the
 * device's Android id and billing service in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ArpavTestCase {
    protected Application app;
    protected FeedServer server;

    @Before
    public void startHost() throws Exception {
        newProcess();
        app = RuntimeEnvironment.getApplication();
        Host.prepare(app, new BillingServiceStandIn().onBind(null));
        server = new FeedServer();
        server.today = true;
    }

    /**
     * Clears what a new process starts without and starts the application again; what the app
     * stored on the device stays.
     */
    protected static void newProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[]{FirebaseManager.class, FirebaseAuth.class, FirebaseDatabase.class,
                PrevisioniFragment.class, BollettiniFragment.class, PremiumFragment.class, RadarFragment.class,
                RadarAlertFragment.class, PolliniFragment.class, NeveFragment.class, StazioniFragment.class}) {
            clear(singleton, "instance");
        }
        clear(MainActivity.class, "prefs");
        clear(APIController.class, "restAdapterXml", "restAdapterAria", "restAdapterRadar", "apiXml", "apiAria", "apiRadar");
        Glide.tearDown();
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        Method destroy = JobManager.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(JobManager.instance());
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Lets the background work that the test started (AsyncTask loads and what they post to the
     * main looper) end within the test, so none of it runs in the next test's setup.
     */
    @After
    public void stopServer() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        try {
            Host.waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        } finally {
            server.close();
        }
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Sets a value of the settings node "main" before the app reads it.
     */
    protected static void setting(String key, Object value) {
        FirebaseDatabase.getInstance().getReference("main").child(key).setValue(value);
    }

    protected static Object userValue(String key) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference("users").child(Host.ANDROID_ID).child(key)
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    protected static void premiumUser() {
        FirebaseDatabase.getInstance().getReference("users").child(Host.ANDROID_ID).child("premium").setValue(true);
    }

    protected ActivityController<MainActivity> buildMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    protected MainActivity startMain() {
        return buildMain(null).get();
    }

    /**
     * MainActivity of a premium user on the tab at the position, once the premium tabs are in.
     */
    protected MainActivity premiumTab(int position) throws Exception {
        premiumUser();
        MainActivity main = startMain();
        Host.waitFor(() -> tabTitles(main).size() == 6);
        main.showFragment(position);
        return main;
    }

    static List<String> tabTitles(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /**
     * The list of a list tab, once it shows rows.
     */
    protected static RecyclerView rows(Fragment fragment) throws Exception {
        return Host.waitFor(() -> {
            RecyclerView list = fragment.getView() != null ? fragment.getView().findViewById(R.id.recycler_view) : null;
            return list != null && list.getChildCount() > 0 ? list : null;
        });
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void assertImage(int drawable, View view) {
        assertSame(ContextCompat.getDrawable(view.getContext(), drawable).getConstantState(),
                ((ImageView) view).getDrawable().getConstantState());
    }

    /**
     * The visible, non-empty texts under a view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
