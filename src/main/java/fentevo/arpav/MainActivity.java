/*
 * Hosts the tabbed main screen, where a view pager and tab bar show a list of page fragments. The
 * paid pages are swapped in or out depending on whether the user is premium: a purchase found
 * through the store billing service, or a temporary grant earned by watching a rewarded video.
 * User choices and downloaded feeds live in one shared preferences store. The static getObject
 * serves each feed from that cache as JSON and downloads it again when it is missing, forced, or
 * older than a per-feed age in seconds. Ads, rewarded videos and the update prompt are switched by
 * flags read from FirebaseManager. The fragments list is the only source the pager adapter reads,
 * so every change to it needs a matching tab change and a notifyDataSetChanged call.
 */
package fentevo.arpav;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import fentevo.arpav.firebase.FirebaseManager;
import fentevo.arpav.firebase.FirebaseManagerInterface;
import fentevo.arpav.fragments.ArpavFragment;
import fentevo.arpav.fragments.BollettiniFragment;
import fentevo.arpav.fragments.NeveFragment;
import fentevo.arpav.fragments.PolliniFragment;
import fentevo.arpav.fragments.PremiumFragment;
import fentevo.arpav.fragments.PrevisioniFragment;
import fentevo.arpav.fragments.RadarAlertFragment;
import fentevo.arpav.fragments.RadarFragment;
import fentevo.arpav.fragments.StazioniFragment;
import fentevo.arpav.network.APIController;
import fentevo.arpav.network.RestAria;
import fentevo.arpav.network.RestIdro;
import fentevo.arpav.network.RestNeve;
import fentevo.arpav.network.RestObject;
import fentevo.arpav.network.RestPollini;
import fentevo.arpav.network.RestPrevisioni;
import fentevo.arpav.network.RestRadar;
import fentevo.arpav.network.RestStazioni;
import fentevo.arpav.utils.RewardedVideoHelper;
import fentevo.arpav.utils.UpdateJob;
import fentevo.arpav.utils.Utils;
import fentevo.arpav.utils.Version;
import fentevo.arpav.utils.ViewPagerFixed;

public class MainActivity extends AppCompatActivity implements FirebaseManagerInterface, RewardedVideoHelper.RewardedVideoListener
{
	/**
	 * Indices into fragments for the premium layout; they match real positions only while all six
	 * pages are present.
	 */
	public static final int PREVISIONI_POS = 0;
	public static final int BOLLETTINI_POS = 1;
	public static final int RADAR_POS = 2;
	public static final int POLLINI_POS = 3;
	public static final int NEVE_POS = 4;
	public static final int STAZIONI_POS = 5;
	/**
	 * Index of the sales page in the non-premium layout, where it takes the slot the radar page
	 * has in the premium layout, hence the same value as RADAR_POS.
	 */
	public static final int PREMIUM_POS = 2;

	private CoordinatorLayout mainLayout;
	private FloatingActionButton fab;
	private ViewPagerFixed viewPager;
	private TabLayout tabLayout;
	/**
	 * Ordered pages read live by the adapter; the index of a page is its tab position.
	 */
	private ArrayList<ArpavFragment> fragments;
	private Snackbar snackbar;
	private AdView adView;
	private Button videoButton;
	/**
	 * Product id matched against owned purchases and passed to getBuyIntent.
	 */
	private static final String PREMIUM_SKU = "arpav_premium";
	/**
	 * Null until the billing connection completes and again after a disconnect; askPremium checks
	 * it before use.
	 */
	private IInAppBillingService billingService;
	/**
	 * Once set, getRadarFragment returns the plain radar page for the rest of this activity's
	 * life, even while the remote flag enables the alert page.
	 */
	private boolean tempDisableRadarAlert = false;

	/**
	 * On connection, asks for owned in-app items with billing API version 3, where response code 0
	 * means success; if the premium product is owned, the flag is stored remotely and the pages
	 * are rebuilt. A failed remote call is only logged, so the user keeps the free layout.
	 */
	private ServiceConnection billingServiceConn = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			billingService = IInAppBillingService.Stub.asInterface(service);

			try
			{
				Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
				int responseCode = ownedItems.getInt("RESPONSE_CODE");
				if (responseCode == 0)
				{
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					if (purchaseDataList != null && purchaseDataList.size() > 0)
					{
						if (purchaseDataList.contains(PREMIUM_SKU))
						{
							FirebaseManager.getInstance().setPremium(true);
							setupPremiumView();
						}
					}
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Preference keys under which each feed's JSON is cached; getObject also switches on them to
	 * pick the download and the date field.
	 */
	public static final String PREVISIONI = "previsioni";
	public static final String POLLINI = "pollini";
	public static final String NEVE = "neve";
	public static final String STAZIONI = "stazioni";
	public static final String IDRO = "idro";
	public static final String ARIA_DATA = "aria_data";
	public static final String ARIA_COORDS = "aria_coords";
	public static final String ARIA_STATS = "aria_stats";
	public static final String RADAR_ALERT = "radar_alert";

	/**
	 * Created on first use from the application context, so the static helpers work without an
	 * activity instance.
	 */
	private static SharedPreferences prefs;

	public static SharedPreferences getPrefs()
	{
		if (prefs == null)
		{
			prefs = ArpavApplication.context.getSharedPreferences("arpav", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static boolean getIsPremiumTemp()
	{
		return getPrefs().getBoolean("isPremiumTemp", false);
	}

	/**
	 * Stores the flag locally and reports to FirebaseManager the reward length in days when
	 * granting, or 0 when revoking; the cast to int drops any fraction.
	 */
	public static void setIsPremiumTemp(boolean isPremiumTemp)
	{
		getPrefs().edit().putBoolean("isPremiumTemp", isPremiumTemp).apply();
		FirebaseManager.getInstance().setPremiumTemp(isPremiumTemp ? (int) FirebaseManager.getInstance().rewardedVideoDays() : 0);
	}

	/**
	 * The city getters return 0 when nothing was saved; each setter stores locally and mirrors the
	 * choice to FirebaseManager.
	 */
	public static int getPrevisioniCitta()
	{
		return getPrefs().getInt("previsioniCitta", 0);
	}

	public static void setPrevisioniCitta(int citta)
	{
		getPrefs().edit().putInt("previsioniCitta", citta).apply();
		FirebaseManager.getInstance().setPrevisioniCitta(citta);
	}

	public static int getBollettiniCitta()
	{
		return getPrefs().getInt("bollettiniCitta", 0);
	}

	public static void setBollettiniCitta(int citta)
	{
		getPrefs().edit().putInt("bollettiniCitta", citta).apply();
		FirebaseManager.getInstance().setBollettiniCitta(citta);
	}

	public static int getPolliniCitta()
	{
		return getPrefs().getInt("polliniCitta", 0);
	}

	public static void setPolliniCitta(int citta)
	{
		getPrefs().edit().putInt("polliniCitta", citta).apply();
		FirebaseManager.getInstance().setPolloniCitta(citta);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.d("arpav", "MainActivity onCreate");
		Log.d("arpav", "MainActivity getIntent().getExtras() = "+ getIntent().getExtras());

		// Runs before any page can read cached feeds, so data from an old format is dropped before
		// it is parsed.
		clearSharedOnUpdate();

		Fabric.with(this, new Crashlytics());

		// Registers for onLogin and onGetMainData, which both depend on remote values.
		FirebaseManager.getInstance().addListener(this);

		mainLayout = findViewById(R.id.main_layout);

		tabLayout = findViewById(R.id.sliding_tabs);
		viewPager = findViewById(R.id.view_pager);
		// A limit of 6 keeps every page of the six-page premium layout alive, so switching tabs
		// does not destroy them.
		viewPager.setOffscreenPageLimit(6);

		adView = findViewById(R.id.ad_view);
		videoButton = findViewById(R.id.video_button);

		fab = findViewById(R.id.fab_share);
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Asks the page now shown to share its content; when the list or pager is missing,
				// a snackbar reports an error instead.
				if (fragments != null && viewPager != null && fragments.get(viewPager.getCurrentItem()) != null)
				{
					fragments.get(viewPager.getCurrentItem()).onClickFabShare();
				}
				else
				{
					showSnackbar(R.string.error);
				}
			}
		});

		// Holding the share button for more than 4 seconds shows part of the Android id
		final long[] pressStartTime = {0};
		// Returning true on a long release consumes the event so the click listener does not also
		// share; shorter presses return false and reach onClick. Example: pressing at 0 ms and
		// releasing at 4500 ms gives 4500 > 4000, so the toast appears and nothing is shared.
		fab.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					pressStartTime[0] = System.currentTimeMillis();
				}
				else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
				{
					if (System.currentTimeMillis() - pressStartTime[0] > 4000)
					{
						Toast.makeText(MainActivity.this, FirebaseManager.getAndroidId().substring(0, 6), Toast.LENGTH_LONG).show();
						return true;
					}
				}
				return false;
			}
		});

		// The connection callback runs later, so a purchase found there reaches the screen through
		// setupPremiumView after the pages below are built.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, billingServiceConn, Context.BIND_AUTO_CREATE);

		// Pages are added at explicit indices in ascending order so each constant matches its
		// page: premium gives 6 pages, otherwise 3 with the sales page at index 2.
		fragments = new ArrayList<>();
		fragments.add(PREVISIONI_POS, PrevisioniFragment.getInstance());
		fragments.add(BOLLETTINI_POS, BollettiniFragment.getInstance());
		if (isPremium())
		{
			fragments.add(RADAR_POS, getRadarFragment());
			fragments.add(POLLINI_POS, PolliniFragment.getInstance());
			fragments.add(NEVE_POS, NeveFragment.getInstance());
			fragments.add(STAZIONI_POS, StazioniFragment.getInstance());
		}
		else
		{
			fragments.add(PREMIUM_POS, PremiumFragment.getInstance());
		}

		ArpavFragmentPagerAdapter adapter = new ArpavFragmentPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		tabLayout.setupWithViewPager(viewPager);

		// Calls each page's own onResume and onPause on tab changes, so a page can refresh when
		// its tab becomes selected and stop work when it is left.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				fragments.get(tab.getPosition()).onResume();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
				fragments.get(tab.getPosition()).onPause();
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{
				fragments.get(tab.getPosition()).onResume();
			}
		});

		showPopup();

		UpdateJob.scheduleJob();

		// onNewIntent reuses this path for intents that arrive while the activity exists.
		manageIntent();
	}

	@Override
	 protected void attachBaseContext(Context newBase)
	{
		// Wraps the base context with ViewPump so its interceptors apply to every view this
		// activity inflates.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d("arpav", "MainActivity onResume");

		// checkVersion shows its dialog at most once per installed version, so calling it on every
		// resume is harmless.
		checkVersion();

		// Called on every resume; setupAd cancels the previous timer before it starts a new one.
		setupAd();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Log.d("arpav", "onNewIntent");

		// setIntent is needed because manageIntent reads getIntent, which would otherwise still
		// return the first intent.
		setIntent(intent);
		manageIntent();
	}

	/**
	 * Logs a notification open, using the origin extra as the action, then selects the first page
	 * whose title matches fragmentToShow ignoring case; with no match the current page stays.
	 */
	private void manageIntent()
	{
		if(getIntent().hasExtra("origin"))
		{
			Log.d("arpav", "open from notification");
			ArpavApplication.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Notification")
					.setAction(getIntent().getStringExtra("origin"))
					.setLabel("Open")
					.build());
		}

		if(getIntent().hasExtra("fragmentToShow"))
		{
			String title = getIntent().getStringExtra("fragmentToShow");

			for(int i = 0; i < fragments.size(); i ++)
			{
				if(fragments.get(i).getTitle().equalsIgnoreCase(title))
				{
					Log.d("arpav", "MainActivity showFragment "+ title);
					showFragment(i);
					return;
				}
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d("arpav", "MainActivity onDestroy");
		// The connection is released whether or not the service is connected now
		unbindService(billingServiceConn);
		// Stops the ad timer so its ticks no longer change views of a destroyed activity.
		if (adTimer != null)
		{
			adTimer.cancel();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back is offered to the visible page first; if it does not use it, a page other than the
		// first returns to the first, and only the first page closes the activity.
		ArpavFragment fragment = fragments.get(viewPager.getCurrentItem());

		// If back pressed is used in the fragment then return
		if(fragment != null && fragment.onBackPress())
		{
			return;
		}
		else if(viewPager.getCurrentItem() != 0)
		{
			showFragment(0);
		}
		else // proceed with back pressed
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onLogin(boolean logged)
	{
		// lastAppVersion comes from FirebaseManager, so the check is repeated once it reports a
		// login.
		checkVersion();
	}

	@Override
	public void onGetMainData(boolean downloaded)
	{
		// Freshly downloaded remote data can change the premium state, so the pages are rebuilt.
		if(downloaded)
		{
			setupPremiumView();
		}
	}

	private ArpavFragment getRadarFragment()
	{
		// Evaluated on every call, so its result follows both the remote flag and
		// tempDisableRadarAlert at that moment.
		if(FirebaseManager.getInstance().radarAlertEnabled() && !tempDisableRadarAlert)
		{
			return RadarAlertFragment.getInstance();
		}
		else
		{
			return RadarFragment.getInstance();
		}
	}

	/**
	 * Expects the premium layout, where index 2 holds the radar page; since the adapter returns
	 * POSITION_NONE, notifyDataSetChanged recreates the page in that slot.
	 */
	public void tempDisableRadarAlert()
	{
		tempDisableRadarAlert = true;
		fragments.set(RADAR_POS, getRadarFragment());
		viewPager.getAdapter().notifyDataSetChanged();
	}

	private void checkVersion()
	{
		try
		{
			// The installed versionName is compared with the remote latest version; a positive
			// compareTo means the remote one is newer.
			Version currentVersion = new Version(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			Version lastVersion = new Version(FirebaseManager.getInstance().lastAppVersion());
			if (lastVersion.compareTo(currentVersion) > 0)
			{
				// The flag is cleared after the dialog is shown and reset by clearSharedOnUpdate
				// when the version code changes, so the prompt appears once per installed version.
				// Bad version strings or package lookups land in the catch and show nothing.
				if (getPrefs().getBoolean("ShowPopupVersion", true))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("C'è un aggiornamento disponibile per Arpav Meteo, vuoi scaricarlo?");
					builder.setNegativeButton("Salta", null);
					builder.setPositiveButton("Aggiorna", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							ArpavApplication.tracker.send(new HitBuilders.EventBuilder()
									.setCategory("Update")
									.setAction("From firebase notification")
									.build());

							// A market URI for this package opens its store page.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					getPrefs().edit().putBoolean("ShowPopupVersion", false).apply();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The body runs once per version code, marked by the key "updateTo" plus the code. Example:
	 * the first launch of code 29 finds "updateTo29" false, erases the cached feeds, resets
	 * ShowPopupVersion and sets the marker, and later launches skip it. If the package lookup
	 * fails, the code stays 0 and "updateTo0" is used.
	 */
	private void clearSharedOnUpdate()
	{
		int currentVersionCode = 0;
		try
		{
			currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		if (!getPrefs().getBoolean("updateTo" + currentVersionCode, false))
		{
			SharedPreferences.Editor editor = getPrefs().edit();

			// Version codes whose update requires clearing the cached data
			int[] updateVersionsCode = {29};
			for (int i : updateVersionsCode)
			{
				if (currentVersionCode == i)
				{
					// A null value removes the key, so getObject falls back to its default and
					// downloads the feed again.
					editor.putString(MainActivity.PREVISIONI, null);
					editor.putString(MainActivity.POLLINI, null);
					editor.putString(MainActivity.NEVE, null);
					editor.putString(MainActivity.STAZIONI, null);
					editor.putString(MainActivity.IDRO, null);
					editor.putString(MainActivity.ARIA_DATA, null);
					editor.putString(MainActivity.ARIA_COORDS, null);
					editor.putString(MainActivity.ARIA_STATS, null);
					editor.apply();
				}
			}

			// The same editor is reused, so this second apply commits the flags together with any
			// removals.
			editor.putBoolean("ShowPopupVersion", true);
			editor.putBoolean("updateTo" + currentVersionCode, true);
			editor.apply();
		}
	}

	private void showPopup()
	{
		// The first call only clears PopupFirstTime, so the dialog appears from the next creation
		// on; each button sets PopupDone. Closing it without a button leaves PopupDone false, so
		// it shows again next time.
		if (!getPrefs().getBoolean("PopupFirstTime", true) && !getPrefs().getBoolean("PopupDone", false))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Ti piace Arpav Meteo?\nFallo sapere ad un amico o valutalo su Play Store.");
			builder.setNegativeButton("Condividi", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, "Ciao, prova Arpav Meteo\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
					getPrefs().edit().putBoolean("PopupDone", true).apply();
				}
			});
			builder.setNeutralButton("Non ora", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					getPrefs().edit().putBoolean("PopupDone", true).apply();
				}
			});
			builder.setPositiveButton("Valuta", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
					getPrefs().edit().putBoolean("PopupDone", true).apply();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			getPrefs().edit().putBoolean("PopupFirstTime", false).apply();
		}
	}

	public void showFragment(int position)
	{
		viewPager.setCurrentItem(position);
	}

	/**
	 * Returns true only when the purchase screen was launched; it returns false when billing is
	 * not connected, no buy intent comes back, or a call fails. A fresh random UUID is sent as the
	 * developer payload and is not kept. The result arrives in onActivityResult under request code
	 * 1001.
	 */
	public boolean askPremium()
	{
		try
		{
			if (billingService != null)
			{
				String devID = UUID.randomUUID().toString();
				Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), PREMIUM_SKU, "inapp", devID);
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

				if (pendingIntent != null)
				{
					startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
					return true;
				}
			}
		}
		catch (RemoteException | IntentSender.SendIntentException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 matches the request code used by askPremium.
		if (requestCode == 1001)
		{
			if (resultCode == RESULT_OK)
			{
				// The purchase data is JSON, and only its productId decides whether premium is
				// granted; a parse failure is only logged.
				String responseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				try
				{
					JSONObject jo = new JSONObject(responseData);
					String sku = jo.getString("productId");
					if (sku.equals(PREMIUM_SKU))
					{
						FirebaseManager.getInstance().setPremium(true);
						setupPremiumView();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isPremium()
	{
		// A permanent purchase or a rewarded-video grant each count as premium.
		return FirebaseManager.getInstance().isPremium() || getIsPremiumTemp();
	}

	private void setupPremiumView()
	{
		Log.d("arpav", "setupPremiumView "+ isPremium());

		// Moving to the first tab before restructuring keeps the current index valid while pages
		// are removed and inserted.
		int currentItem = viewPager.getCurrentItem();

		if(currentItem != 0)
		{
			viewPager.setCurrentItem(0);
		}
		if (isPremium()) // is premium
		{
			// Remove the fragment PremiumFragment
			tabLayout.removeTabAt(PREMIUM_POS);
			// The sales page goes first, then each missing premium page is inserted with its tab
			// at positions 2 to 5 in ascending order, so every index exists when it is used.
			fragments.remove(PREMIUM_POS);

			if(!fragments.contains(getRadarFragment()))
			{
				tabLayout.addTab(tabLayout.newTab().setText(getRadarFragment().getTitle()), RADAR_POS);
				fragments.add(RADAR_POS, getRadarFragment());
			}
			if(!fragments.contains(PolliniFragment.getInstance()))
			{
				tabLayout.addTab(tabLayout.newTab().setText(PolliniFragment.getInstance().getTitle()), POLLINI_POS);
				fragments.add(POLLINI_POS, PolliniFragment.getInstance());
			}
			if(!fragments.contains(NeveFragment.getInstance()))
			{
				tabLayout.addTab(tabLayout.newTab().setText(NeveFragment.getInstance().getTitle()), NEVE_POS);
				fragments.add(NEVE_POS, NeveFragment.getInstance());
			}
			if(!fragments.contains(StazioniFragment.getInstance()))
			{
				tabLayout.addTab(tabLayout.newTab().setText(StazioniFragment.getInstance().getTitle()), STAZIONI_POS);
				fragments.add(STAZIONI_POS, StazioniFragment.getInstance());
			}
		}
		else
		{
			// Removes from the highest index down, so a removal never shifts an index still to
			// come; the size check skips absent ones. Example: with three pages only size > 2
			// holds, so index 2 (the sales page) is removed and then added back below.
			int[] positions = {STAZIONI_POS, NEVE_POS, POLLINI_POS, RADAR_POS};
			for(int position : positions)
			{
				if(fragments.size() > position)
				{
					tabLayout.removeTabAt(position);
					fragments.remove(position);
				}
			}

			if(!fragments.contains(PremiumFragment.getInstance()))
			{
				tabLayout.addTab(tabLayout.newTab().setText(PremiumFragment.getInstance().getTitle()), PREMIUM_POS);
				fragments.add(PREMIUM_POS, PremiumFragment.getInstance());
			}
		}

		// With POSITION_NONE from the adapter, this makes the pager recreate every page.
		if(viewPager.getAdapter() != null)
			viewPager.getAdapter().notifyDataSetChanged();

		setupAd();
	}

	/**
	 * Kept so a new call to setupAd or onDestroy can cancel the running countdown.
	 */
	private CountDownTimer adTimer;

	private void setupAd()
	{
		// The larger bottom margin of 66 applies whenever the user is not premium, lifting the
		// share button above the banner's space.
		Utils.setMargins(fab, 16, 16, 16, isPremium() ? 16 : 66);

		if(FirebaseManager.getInstance().adEnabled() && !isPremium())
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			// The button text is a string resource filled with the number of reward days.
			videoButton.setText(getString(R.string.video_button_text, FirebaseManager.getInstance().rewardedVideoDays()));

			adView.setVisibility(View.VISIBLE);
			videoButton.setVisibility(View.VISIBLE);

			if(FirebaseManager.getInstance().rewardedVideoEnabled())
			{
				// Once a banner loads, the video button is hidden so the two do not show together.
				adView.setAdListener(new AdListener()
				{
					@Override
					public void onAdLoaded()
					{
						super.onAdLoaded();

						videoButton.setVisibility(View.GONE);
					}
				});

				final RewardedVideoHelper rewardedVideoHelper = new RewardedVideoHelper(this, this);

				if(adTimer != null)
				{
					adTimer.cancel();
				}

				// Runs for 120000 ms with a tick every 5000 ms, which makes 24 ticks; while a
				// video is loaded and the user is not premium, each tick flips the button between
				// shown and hidden, and the end hides it.
				adTimer = new CountDownTimer(2 * 60 * 1000, 5 *1000)
				{
					@Override
					public void onTick(long millisUntilFinished)
					{
						if(rewardedVideoHelper.videoIsLoaded() && !isPremium())
						{
							if(videoButton.getVisibility() == View.VISIBLE)
							{
								videoButton.setVisibility(View.GONE);
							}
							else
							{
								videoButton.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onFinish()
					{
						videoButton.setVisibility(View.GONE);
					}
				};
				adTimer.start();

				videoButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						rewardedVideoHelper.play();
					}
				});
			}
			else
			{
				// Without rewarded videos the button stays hidden while the banner shows.
				videoButton.setVisibility(View.GONE);
			}
		}
		else
		{
			adView.setVisibility(View.GONE);
			videoButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRewarded()
	{
		// Grants temporary premium and rebuilds the pages, which also hides the ads through
		// setupAd.
		Toast.makeText(this, "Hai "+ FirebaseManager.getInstance().rewardedVideoDays() +" giorni di Arpav Premium!", Toast.LENGTH_LONG).show();

		MainActivity.setIsPremiumTemp(true);
		setupPremiumView();
	}

	/**
	 * Reads the fragments list live. getItemPosition returns POSITION_NONE, so every
	 * notifyDataSetChanged drops and recreates all pages, which is needed because pages are
	 * inserted and removed at any index.
	 */
	private class ArpavFragmentPagerAdapter extends FragmentStatePagerAdapter
	{
		ArpavFragmentPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return fragments.get(position).getTitle();
		}

		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}
	}

	/**
	 * Returns a feed parsed from the cache, or downloads it when the cache is empty or
	 * forceDownload is set. A download stamps feeds lacking an emission time with the current
	 * time, stores them as Gson JSON, and on failure shows a snackbar and parses the old cache
	 * instead. A cached feed is refreshed when its emission time plus deltaSeconds is past.
	 * Example: emitted at 10:00 with 14400 seconds, it expires at 14:00, so a call at 14:05
	 * downloads again.
	 */
	public static RestObject getObject(String object, Type type, int deltaSeconds, boolean forceDownload, MainActivity activity)
	{
		// Get the preferences with the stored json and check if it is empty
		String stored = MainActivity.getPrefs().getString(object, "");
		Gson json = new Gson();
		RestObject retval = null;

		// Stamps download times and parses cached ones; STAZIONI swaps in the compact pattern its
		// own timestamp uses.
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		// && binds tighter than ||, so an empty cache or a forced request each lead to a download.
		if (stored != null && stored.isEmpty() || forceDownload)
		{
			Log.d("arpav", object +" from webservice");

			try
			{
				switch (object)
				{
					case PREVISIONI:
					{
						// Records the forecast download time in milliseconds as a timing hit.
						Date start = new Date();
						retval = APIController.getAPIXmlSharedInstance().getPrevisioni().execute().body();
						Date end = new Date();
						ArpavApplication.tracker.send(new HitBuilders.TimingBuilder()
								.setCategory("LoadTime")
								.setValue(end.getTime() - start.getTime())
								.setVariable("Previsioni")
								.setLabel("Android App")
								.build());
					}
					break;
					case POLLINI:
					{
						retval = APIController.getAPIXmlSharedInstance().getPollini().execute().body();
						// Feeds without a usable date get the download time, so the age check
						// below measures from it; forecasts and stations are stored as received
						// and keep their own timestamps.
						if(retval != null)
							((RestPollini.Pollini)retval).setDataEmissione(formatter.format(new Date()));
					}
					break;
					case NEVE:
					{
						retval = APIController.getAPIXmlSharedInstance().getNeve().execute().body();
						if(retval != null)
							((RestNeve.Previsioni)retval).getDataEmissione().setDate(formatter.format(new Date()));
					}
					break;
					case STAZIONI:
					{
						retval = APIController.getAPIXmlSharedInstance().getStazioni().execute().body();
					}
					break;
					case IDRO:
					{
						retval = APIController.getAPIXmlSharedInstance().getIdro().execute().body();
						if(retval != null)
							((RestIdro.Idro)retval).setDataEmissione(formatter.format(new Date()));
					}
					break;

					case ARIA_DATA:
					{
						retval = APIController.getAPIAriaSharedInstance().getAriaData().execute().body();
						if(retval != null)
							((RestAria.Data)retval).setDataEmissione(formatter.format(new Date()));
					}
					break;
					case ARIA_COORDS:
					{
						retval = APIController.getAPIAriaSharedInstance().getAriaCoords().execute().body();
						if(retval != null)
							((RestAria.Coords)retval).setDataEmissione(formatter.format(new Date()));
					}
					break;
					case ARIA_STATS:
					{
						retval = APIController.getAPIAriaSharedInstance().getAriaStats().execute().body();
						if(retval != null)
							((RestAria.Stats)retval).setDataEmissione(formatter.format(new Date()));
					}
					break;
					case RADAR_ALERT:
					{
						// The radar service returns a bare list, which is wrapped in a Radar
						// object so it can be stamped and cached like the other feeds.
						List<RestRadar.RadarImage> radarImages = APIController.getAPIRadarSharedInstance().getRadar().execute().body();
						if(radarImages != null)
						{
							retval = new RestRadar.Radar();
							((RestRadar.Radar)retval).setRadarImages(radarImages);
							((RestRadar.Radar)retval).setDataEmissione(formatter.format(new Date()));
						}
					}
				}
			}
			catch (Exception e)
			{
				// Any failure leaves retval null, which leads to the cache fallback below.
				e.printStackTrace();
			}

			if (retval != null)
			{
				String objectString = json.toJson(retval);
				MainActivity.getPrefs().edit().putString(object, objectString).apply();
			}
			else
			{
				// Callers may pass a null activity, in which case no snackbar is shown.
				if (activity != null)
					activity.showSnackbar(R.string.error_connecting);

				Log.d("arpav", object +" from cache because of error");
				retval = json.fromJson(stored, type);
			}
		}
		else
		{
			Log.d("arpav", object +" from cache");
			retval = json.fromJson(stored, type);

			// Get the day of emission and check if new data has to be downloaded
			String emissionDate = "";
			switch (object)
			{
				case PREVISIONI:
					if(((RestPrevisioni.Previsioni)retval).getDataEmissione() != null && ((RestPrevisioni.Previsioni)retval).getDataEmissione().getDate().length() >= 8) // check if it is in the wrong format
					{
						// Dropping "alle " leaves text in the day/month/year hour:minute form the
						// formatter expects.
						emissionDate = ((RestPrevisioni.Previsioni)retval).getDataEmissione().getDate().replace("alle ", "");
					}
					break;
				case POLLINI:
					emissionDate = ((RestPollini.Pollini)retval).getDataEmissione();
					break;
				case NEVE:
					if(((RestNeve.Previsioni)retval).getDataEmissione() != null && ((RestNeve.Previsioni)retval).getDataEmissione().getDate().length() >= 8) // check if it is in the wrong format
					{
						emissionDate = ((RestNeve.Previsioni)retval).getDataEmissione().getDate().replace("alle ", "");
					}
					break;
				case STAZIONI:
					emissionDate = ((RestStazioni.Stazioni)retval).getIstante();
					formatter = new SimpleDateFormat("yyyyMMddHHmm");
					break;
				case IDRO:
					emissionDate = ((RestIdro.Idro)retval).getDataEmissione();
					break;
				case ARIA_DATA:
					emissionDate = ((RestAria.Data)retval).getDataEmissione();
					break;
				case ARIA_COORDS:
					emissionDate = ((RestAria.Coords)retval).getDataEmissione();
					break;
				case ARIA_STATS:
					emissionDate = ((RestAria.Stats)retval).getDataEmissione();
					break;
				case RADAR_ALERT:
					emissionDate = ((RestRadar.Radar)retval).getDataEmissione();
					break;
			}

			try
			{
				Date emission = formatter.parse(emissionDate);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(emission);
				calendar.add(Calendar.SECOND, deltaSeconds);

				if (calendar.getTime().before(new Date()))
				{
					// The recursive call is forced, and the forced branch never recurses, so there
					// is at most one more level.
					return getObject(object, type, deltaSeconds,true, activity);
				}
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		return retval;
	}

	public RestPrevisioni.Previsioni getPrevisioni()
	{
		// Maximum ages in seconds: 86400 is one day for most feeds, 14400 four hours for snow,
		// 259200 three days for air coordinates and statistics, 60 one minute for the radar alert.
		return (RestPrevisioni.Previsioni) getObject(MainActivity.PREVISIONI, RestPrevisioni.Previsioni.class, 86400, false, this);
	}

	public RestPollini.Pollini getPollini()
	{
		return (RestPollini.Pollini)getObject(MainActivity.POLLINI, RestPollini.Pollini.class, 86400, false, this);
	}

	public RestNeve.Previsioni getNeve()
	{
		return (RestNeve.Previsioni)getObject(MainActivity.NEVE, RestNeve.Previsioni.class, 14400, false, this);
	}

	public RestStazioni.Stazioni getStazioni()
	{
		return (RestStazioni.Stazioni)getObject(MainActivity.STAZIONI, RestStazioni.Stazioni.class, 86400, false, this);
	}

	public RestIdro.Idro getIdro()
	{
		return (RestIdro.Idro)getObject(MainActivity.IDRO, RestIdro.Idro.class, 86400, false, this);
	}

	public RestAria.Data getAriaData()
	{
		return (RestAria.Data)getObject(MainActivity.ARIA_DATA, RestAria.Data.class, 86400, false, this);
	}

	public RestAria.Coords getAriaCoords()
	{
		return (RestAria.Coords)getObject(MainActivity.ARIA_COORDS, RestAria.Coords.class, 259200, false, this);
	}

	public RestAria.Stats getAriaStats()
	{
		return (RestAria.Stats)getObject(MainActivity.ARIA_STATS, RestAria.Stats.class, 259200, false, this);
	}

	public RestRadar.Radar getRadarAlert()
	{
		return (RestRadar.Radar)getObject(MainActivity.RADAR_ALERT, RestRadar.Radar.class, 60, false, this);
	}

	public void showSnackbar(final int resId)
	{
		showSnackbar(getString(resId));
	}

	public void showSnackbar(final String msg)
	{
		// Posted to the UI thread so callers such as getObject can report errors from any thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Shown only when the remote flag allows errors and no snackbar is visible now, so
				// repeated errors do not pile up.
				if (FirebaseManager.getInstance().showErrorEnabled() && (snackbar == null || snackbar.getView().getWindowVisibility() != View.VISIBLE))
				{
					if(snackbar != null)
						snackbar.dismiss();

					snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).setAction("Nascondi", new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							snackbar.dismiss();
						}
					});
					snackbar.show();
				}
			}
		});
	}

	public void showFab(boolean show)
	{
		if(show)
			fab.show();
		else
			fab.hide();
	}

	public void shareImage(Uri uri)
	{
		if(uri != null)
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			// Grants the receiving app read access to the image URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_TITLE, "Scarica Meteo Arpav\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
			intent.putExtra(Intent.EXTRA_TEXT, "Scarica Meteo Arpav\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			startActivity(Intent.createChooser(intent, "Condividi le previsioni Arpav"));

			// The share is logged under the title of the page now shown.
			ArpavApplication.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Share")
					.setAction(fragments.get(viewPager.getCurrentItem()).getTitle())
					.build());
		}
		else
		{
			showSnackbar(R.string.error);
		}
	}
}
