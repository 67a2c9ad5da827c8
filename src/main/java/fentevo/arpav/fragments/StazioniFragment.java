/*
 * Shows monitoring stations as markers on a Google map, with a line chart of the measurement
 * chosen in a segmented control. Three segments are hydro sensor types, matched against RestIdro
 * sensors and placed at RestStazioni coordinates. The PM10 and ozone segments use RestAria
 * readings, joined to coordinates and stats by station code. refresh loads the datasets from
 * MainActivity on background threads, and updateUI rebuilds the markers on the UI thread once the
 * map and the station list exist. A marker tap fills the shared line fields through prepareGraph
 * or prepareGraphAria, then updateLineChart draws them.
 */
package fentevo.arpav.fragments;

import android.Manifest;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.db.chart.view.Tooltip;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import fentevo.arpav.MainActivity;
import fentevo.arpav.R;
import fentevo.arpav.firebase.FirebaseManager;
import fentevo.arpav.network.RestAria;
import fentevo.arpav.network.RestIdro;
import fentevo.arpav.network.RestStazioni;

public class StazioniFragment extends ArpavFragment implements OnMapReadyCallback, LocationListener {

    /**
     * Holds the single instance that getInstance hands out.
     */
    private static StazioniFragment instance;
    private final static String OZONO = "Ozono";
    private final static String PM10 = "PM10";

    private GoogleMap map;
    private RestStazioni.Stazioni stazioni;
    private RestAria.Data ariaData;
    private RestAria.Coords ariaCoords;
    private RestAria.Stats ariaStats;
    private RestIdro.Idro idro;
    private SegmentedGroup segment;
    private LocationManager locationManager;
    private LineChartView chart;
    /**
     * Y-axis bounds of the chart. updateLineChart may raise lineMax further so the range divides
     * evenly by the label step.
     */
    private int lineMax, lineMin;
    /**
     * Parallel to lineLabels: both arrays feed every LineSet, so the main series and the reference
     * lines always have the same number of points.
     */
    private float[] lineValues;
    private String[] lineLabels;
    private Paint mLineGridPaint;
    /**
     * Maps each marker on the map to the id of its station. In hydro modes that id is the
     * RestStazioni id; in PM10 and ozone modes it is the air station code. updateUI replaces the
     * whole map each time it redraws the markers.
     */
    private HashMap<Marker, String> markerMap = new HashMap<>();

    private GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // A marker that is not in markerMap gives a null id, so the lookups below return null
            // and the chart is hidden.
            String markerId = markerMap.get(marker);
            if(getSegmentCheckedType().equalsIgnoreCase(PM10))
            {
                // The air station is looked up by its code in ariaData. A marker tapped before
                // ariaData arrived finds nothing and falls to the hide-and-reset branch.
                RestAria.DataStazioni dataStazioni = getStazioneAriaById(markerId);
                if (dataStazioni != null) {
                    chart.setVisibility(View.VISIBLE);
                    // The chart is made visible even when the station has no PM10 readings. In
                    // that case the previous graph data stays drawn.
                    if(dataStazioni.getPm10()!=null && !dataStazioni.getPm10().isEmpty())
                        prepareGraphAria(dataStazioni.getPm10());
                }
                else
                {
                    chart.setVisibility(View.GONE);
                    resetGraph();
                }
            }
            else if(getSegmentCheckedType().equalsIgnoreCase(OZONO))
            {
                RestAria.DataStazioni dataStazioni = getStazioneAriaById(markerId);
                if (dataStazioni != null) {
                    chart.setVisibility(View.VISIBLE);
                    if(dataStazioni.getOzono()!=null && !dataStazioni.getOzono().isEmpty())
                        prepareGraphAria(dataStazioni.getOzono());
                }
                else
                {
                    chart.setVisibility(View.GONE);
                    resetGraph();
                }
            }
            else {
                RestIdro.Stazione stazione = getStazioneById(markerId);
                if (stazione != null) {
                    chart.setVisibility(View.VISIBLE);
                    // Every sensor of the selected type is graphed in turn. If a station has
                    // several matching sensors, the last one is what remains on the chart.
                    for (RestIdro.Sensore sensore : stazione.getSensori()) {
                        if (sensore.getTipo().equalsIgnoreCase(getSegmentCheckedType()))
                            prepareGraph(sensore);
                    }
                } else {
                    chart.setVisibility(View.GONE);
                    resetGraph();
                }
            }

            // Returning false lets the map run its default marker behaviour, which centres the
            // camera and opens the title info window.
            return false;
        }
    };

    /**
     * Creates the fragment lazily on the first call. Later calls return the same object, so its
     * fields survive while the class stays loaded.
     */
    public static StazioniFragment getInstance() {
        if (instance == null)
            instance = new StazioniFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        chart = view.findViewById(R.id.chart);
        segment = view.findViewById(R.id.segmented);
        // Each change of segment redraws the markers for the new type and clears the chart, since
        // the old graph belongs to the other type.
        segment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateUI();
                resetGraph();
            }
        });
        // Checking a segment fires the listener above, so the fragment starts on the first type
        // (RestIdro.Sensore.TEMPARIA).
        segment.check(R.id.segment0);

        setupFab(getUserVisibleHint());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Data loading starts here. Its results only reach the map once onMapReady has also run,
        // because updateUI needs both.
        refresh();
        // The grid paint must exist before updateLineChart passes it to setGrid.
        initLineChart();
        resetGraph();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupFab(getUserVisibleHint());
        // The map fragment is attached only once; after onMapReady has set map, later resumes skip
        // this block.
        if (map == null && getFragmentManager() != null) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (getActivity() != null && getView() != null) {
                // Without the container in this view there is nowhere to put the map, so
                // MainActivity is asked to show fragment 0 and nothing is committed.
                if(getView().findViewById(R.id.map_container)==null)
                {
                    ((MainActivity) getActivity()).showFragment(0);
                    return;
                }
            }
            fragmentTransaction.add(R.id.map_container, mapFragment);
            fragmentTransaction.commit();
            // onMapReady is called back later, when the map is ready.
            mapFragment.getMapAsync(this);
        }
        if (map != null && hasPermissions()) {
            // The blue my-location layer is turned on only while the fragment is resumed and the
            // fine-location permission is granted; onPause turns it off.
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (map != null && hasPermissions()) {
            map.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without a fix yet, the location updates are still on; they stop with the fragment.
        if (locationManager != null && hasPermissions())
            locationManager.removeUpdates(this);
    }

    @SuppressWarnings("all")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        // Zoom below 7 is blocked, so the user cannot zoom out past the region.
        map.setMinZoomPreference(7);
        // Fitting the camera to bounds needs the map's measured size, so this waits for a layout
        // pass. The listener removes itself, so it runs only once.
        chart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                chart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(46.85, 10.32)); // Northernmost
                builder.include(new LatLng(44.63, 13.30)); // Southernmost
                LatLngBounds bounds = builder.build();
                // Restricts where the camera target can move, and then frames the whole box with
                // no padding.
                map.setLatLngBoundsForCameraTarget(bounds);
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            }
        });
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map area clears the chart, while tapping a marker fills it.
                resetGraph();
            }
        });
        // The map now exists, so markers can be drawn if the data has already arrived.
        updateUI();
        if (hasPermissions() && getActivity() != null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null)
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 1000, this);
        }
    }

    /**
     * Checks only ACCESS_FINE_LOCATION. Before Android M, permissions are granted at install, so
     * the result is true there. Without a context it returns false.
     */
    private boolean hasPermissions() {
        boolean permission;
        if (getContext() == null)
            return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            permission = getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        else
            permission = true;
        return permission;
    }

    public void refresh() {
        if (getActivity() == null)
            return;
        // Hydro data and air data load in two separate background tasks. Each task calls updateUI
        // when it finishes, so the markers are redrawn once per completed task.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The activity is checked again before each getter, because the fragment can
                    // be detached while the task runs.
                    if (getActivity() != null)
                        stazioni = ((MainActivity) getActivity()).getStazioni();
                    if (getActivity() != null)
                        idro = ((MainActivity) getActivity()).getIdro();
                    updateUI();
                } catch (Throwable e) {
                    // Any failure is passed to the process's default uncaught-exception handler
                    // instead of being lost in the background thread.
                    Thread.currentThread().getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null)
                        ariaData = ((MainActivity) getActivity()).getAriaData();
                    if (getActivity() != null)
                        ariaCoords = ((MainActivity) getActivity()).getAriaCoords();
                    if (getActivity() != null)
                        ariaStats = ((MainActivity) getActivity()).getAriaStats();
                    updateUI();
                } catch (Throwable e) {
                    Thread.currentThread().getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Rebuilds every marker for the selected type. It may be called from any thread, since the
     * work is posted to the UI thread.
     */
    void updateUI() {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is drawn until the map and the station list exist. This applies even in
                // air modes, which do not use the station list.
                if (map == null || stazioni == null || stazioni.getStazioni() == null)
                    return;
                map.setOnMarkerClickListener(markerClickListener);
                // Clearing removes the markers of the previous type. markerMap is then rebuilt so
                // that it holds only live markers.
                map.clear();
                markerMap = new HashMap<>();
                if ((getSegmentCheckedType().equals(PM10) || getSegmentCheckedType().equals(OZONO)) && ariaData != null) {
                    for (RestAria.DataStazioni dataStazioni : ariaData.getStazioni()) {
                        // Coordinates and stats are joined to each air station by a
                        // case-insensitive station code and stored on the station object. Later
                        // redraws skip the join once both are set.
                        if (dataStazioni.getCoordinate() == null || dataStazioni.getStatsStazioni() == null) {
                            if (ariaCoords != null) {
                                for (RestAria.Coordinate coordinate : ariaCoords.getCoordinate()) {
                                    // The first entry with a matching code wins, and the search
                                    // stops there.
                                    if (coordinate.getCodseqst().equalsIgnoreCase(dataStazioni.getCodseqst())) {
                                        dataStazioni.setCoordinate(coordinate);
                                        break;
                                    }
                                }
                            }
                            if (ariaStats != null) {
                                for (RestAria.StatsStazioni statsStazioni : ariaStats.getStazioni()) {
                                    if (statsStazioni.getCodseqst().equalsIgnoreCase(dataStazioni.getCodseqst())) {
                                        dataStazioni.setStatsStazioni(statsStazioni);
                                        break;
                                    }
                                }
                            }
                        }
                        // A station gets a marker only if it has readings for the selected
                        // pollutant and both coordinates. Its name comes from the stats, so it
                        // has none while they are missing.
                        if ((getSegmentCheckedType().equals(PM10) && dataStazioni.getPm10() != null && !dataStazioni.getPm10().isEmpty() || getSegmentCheckedType().equals(OZONO) && dataStazioni.getOzono() != null && !dataStazioni.getOzono().isEmpty())
                                && dataStazioni.getCoordinate() != null && dataStazioni.getCoordinate().getLat() != null && dataStazioni.getCoordinate().getLon() != null) {
                            // Lat and lon are stored as strings and parsed here. The marker title
                            // comes from the stats name.
                            Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(dataStazioni.getCoordinate().getLat()), Double.parseDouble(dataStazioni.getCoordinate().getLon()))).title(dataStazioni.getStatsStazioni() != null ? dataStazioni.getStatsStazioni().getNome() : null));
                            markerMap.put(marker, dataStazioni.getCodseqst());
                        }
                    }
                } else {
                    for (RestStazioni.Stazione stazione : stazioni.getStazioni()) {
                        // A station gets a marker only if its hydro record has at least one sensor
                        // of the selected type. The break keeps it to one marker per station.
                        RestIdro.Stazione stazioneIdro = getStazioneById(stazione.getId());
                        if (stazioneIdro != null && stazioneIdro.getSensori() != null) {
                            for (RestIdro.Sensore sensore : stazioneIdro.getSensori()) {
                                if (sensore.getTipo().equalsIgnoreCase(getSegmentCheckedType())) {
                                    // getY is used as the latitude and getX as the longitude.
                                    Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(stazione.getY()), Double.parseDouble(stazione.getX()))).title(stazione.getNome()));
                                    markerMap.put(marker, stazione.getId());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The FAB is hidden each time this page becomes visible to the user.
        setupFab(isVisibleToUser);
    }

    private void setupFab(boolean isVisibleToUser) {
        if (isVisibleToUser && getActivity() != null)
            ((MainActivity) getActivity()).showFab(false);
    }

    /**
     * Linear search of the hydro stations by exact id; returns null when idro is not loaded yet or
     * no id matches.
     */
    private RestIdro.Stazione getStazioneById(String stazioneId) {
        if (idro != null && idro.getStazioni() != null) {
            for (RestIdro.Stazione stazione : idro.getStazioni()) {
                if (stazione.getId().equals(stazioneId))
                    return stazione;
            }
        }
        return null;
    }

    /**
     * Linear search by exact air station code; returns null before ariaData is loaded.
     */
    private RestAria.DataStazioni getStazioneAriaById(String stazioneId) {
        if (ariaData != null && ariaData.getStazioni() != null) {
            for (RestAria.DataStazioni stazione : ariaData.getStazioni()) {
                if (stazione.getCodseqst().equals(stazioneId))
                    return stazione;
            }
        }
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // The fix is stored in FirebaseManager before the camera moves to it at zoom 10.
            FirebaseManager.getInstance().setLastLocation(location);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10);
            map.animateCamera(cameraUpdate);
            if (hasPermissions()) {
                // Updates stop after the first fix, so the camera follows the user only once per
                // request.
                locationManager.removeUpdates(this);
            }
        }
    }

    @Override
    public String getTitle() {
        return "Stazioni";
    }

    /**
     * Converts the checked segment into the type string used for matching. Hydro types are
     * compared case-insensitively with sensore.getTipo. An unexpected id gives "", which no sensor
     * type or air mode matches.
     */
    private String getSegmentCheckedType() {
        String type;
        switch (segment.getCheckedRadioButtonId()) {
            case R.id.segment0:
                type = RestIdro.Sensore.TEMPARIA;
                break;
            case R.id.segment1:
                type = RestIdro.Sensore.PREC;
                break;
            case R.id.segment2:
                type = RestIdro.Sensore.LIVIDRO;
                break;
            case R.id.segment3:
                type = PM10;
                break;
            case R.id.segment4:
                type = OZONO;
                break;
            default:
                type = "";
        }
        return type;
    }

    /**
     * Replaces the chart with a single zero point on a 0..2 axis. With a range of 2,
     * updateLineChart picks step 1. The yellow and red reference lines are drawn too.
     */
    private void resetGraph() {
        lineValues = new float[]{0};
        lineLabels = new String[]{""};
        lineMin = 0;
        lineMax = 2;
        chart.dismissAllTooltips();
        updateLineChart(true);
    }

    private void initLineChart() {
        mLineGridPaint = new Paint();
        mLineGridPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        // A dash pattern with a zero-length gap draws the grid as a continuous line.
        mLineGridPaint.setPathEffect(new DashPathEffect(new float[]{1, 0}, 0));
        mLineGridPaint.setStyle(Paint.Style.STROKE);
        mLineGridPaint.setAntiAlias(true);
        mLineGridPaint.setStrokeWidth(Tools.fromDpToPx(.75f));
    }

    /**
     * Builds the chart data from a sensor's hourly series. Each timestamp becomes a label, and
     * each value is parsed as a float. lineMin and lineMax come from the data range.
     */
    private void prepareGraph(RestIdro.Sensore sensore) {
        ArrayList<String> istanti = new ArrayList<>();
        ArrayList<String> valori = new ArrayList<>();
        lineLabels = new String[0];
        lineValues = new float[0];
        boolean showGraph = sensore.getDatiOrari() != null;
        // A sensor without hourly data hides the chart and falls back to the reset placeholder
        // below.
        chart.setVisibility(showGraph ? View.VISIBLE : View.GONE);
        if (showGraph) {
            if (sensore.getDatiOrari() != null) {
                for (RestIdro.Valore valore : sensore.getDatiOrari()) {
                    istanti.add(valore.getIstante());
                    valori.add(valore.getValore());
                }
            }
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            for (String istante : istanti) {
                String label = "";
                // Timestamps have the form yyyyMMddHHmm, and only those ending in 0200 (02:00) get
                // a dd/MM label; all others get "". If parsing fails, the characters between the
                // year and the time are used instead.
                if (istante != null && istante.substring(istante.length() - 4).equals("0200")) {
                    try {
                        Date date = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).parse(istante);
                        label = new SimpleDateFormat("dd/MM", Locale.getDefault()).format(date);
                    } catch (ParseException e) {
                        label = istante.substring(4, istante.length() - 4);
                    }
                }
                labels.add(label);
            }
            for (String s : valori) {
                String value = s;
                // Level readings are rounded to one decimal, for example "1.234" gives 12.34,
                // which rounds to 12 and then becomes 1.2. Values that cannot be parsed are kept
                // as they are.
                if (sensore.getNome().equalsIgnoreCase("Livello idrometrico") && value != null) {
                    try {
                        value = String.valueOf((float) Math.round(Float.parseFloat(value) * 10) / 10);
                    } catch (NumberFormatException e) {
                        /**NOP**/
                    }
                }
                values.add(value);
            }
            float array[] = new float[values.size()];
            for (int i = 0; i < values.size(); i++) {
                try {
                    // Null or unparseable values stay at 0 in the array, so the series keeps one
                    // point per label.
                    if (values.get(i) != null)
                        array[i] = Float.parseFloat(values.get(i));
                } catch (NumberFormatException e) {
                    continue;
                }
            }
            // Both extremes start at 0, so the axis always includes zero.
            float max = 0, min = 0;
            for (float value : array) {
                if (value < min) min = value;
                if (value > max) max = value;
            }
            // For example, a max of 12.3 and a min of -1.5 give lineMax 13 and lineMin -2. The
            // range of 15 is odd, so lineMax becomes 14. updateLineChart then picks step 3 for the
            // range of 16 and raises lineMax to 16.
            lineMax = (int) (Math.floor(max) + 1);
            lineMin = (int) Math.floor(min);
            if ((lineMax - lineMin) % 2 != 0)
                lineMax++;

            lineLabels = labels.toArray(lineLabels);
            lineValues = array;
        }
        // An empty series is replaced by the placeholder from resetGraph, and is then drawn again
        // without reference lines.
        if (lineValues.length == 0 || lineLabels.length == 0)
            resetGraph();

        updateLineChart(false);
    }

    /**
     * Builds the chart from air readings. The axis always starts at 0, and the dashed reference
     * lines are drawn.
     */
    private void prepareGraphAria(ArrayList<RestAria.Misurazione> misurazioni) {
        lineLabels = new String[0];
        lineValues = new float[0];
        boolean showGraph = misurazioni != null && !misurazioni.isEmpty();
        chart.setVisibility(showGraph ? View.VISIBLE : View.GONE);
        if (showGraph) {
            ArrayList<String> dates = new ArrayList<>();
            ArrayList<String> mis = new ArrayList<>();
            for (RestAria.Misurazione misurazione : misurazioni) {
                dates.add(misurazione.getData());
                mis.add(misurazione.getMis());
            }
            ArrayList<String> labels = new ArrayList<>();
            // Dates have the form yyyy-MM-dd HH:mm:ss, and characters 8 to 10 are the day. If the
            // first two readings fall on different days, every point gets a date label; otherwise
            // only readings at hour 00 do.
            boolean newDiffDay = dates.size() > 2 && !dates.get(0).substring(8,10).equals(dates.get(1).substring(8,10));
            for (String data : dates) {
                String label = "";
                if (data != null && (data.substring(10, 13).equals(" 00") || newDiffDay)) {
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(data);
                        label = new SimpleDateFormat("dd/MM", Locale.getDefault()).format(date);
                    } catch (ParseException e) {
                        /**NOP**/
                    }
                }
                labels.add(label);
            }

            float array[] = new float[mis.size()];
            for (int i = 0; i < mis.size(); i++) {
                try {
                    if (mis.get(i) != null)
                        array[i] = Float.parseFloat(mis.get(i));
                } catch (NumberFormatException e) {
                    continue;
                }
            }
            // The axis top starts at 100 for PM10 and 240 for ozone. Any reading above the current
            // top raises it to that reading plus 10. For example, PM10 readings of 120 and then
            // 128 give 130, because 128 does not exceed 130.
            float max = getSegmentCheckedType().equals(PM10) ? 100 : 240;
            for (float value : array)
                if (value > max)
                    max = value + 10;

            // The top is rounded down to a multiple of 10. A top of 130 gives a range of 130, so
            // updateLineChart picks step 30 and raises lineMax to 150.
            lineMax = (int) Math.floor(max / 10) * 10;
            lineMin = 0;
            if ((lineMax - lineMin) % 2 != 0)
                lineMax++;

            lineLabels = labels.toArray(lineLabels);
            lineValues = array;
        }
        if (lineValues.length == 0 || lineLabels.length == 0)
            resetGraph();

        updateLineChart(true);
    }

    /**
     * Draws lineValues against lineLabels as a white smooth line. It can add two dashed constant
     * reference lines, then sizes the y axis from lineMin, lineMax and a step chosen from their
     * range. lineMax is changed in place.
     */
    private void updateLineChart(boolean drawBaseLine) {
        // Clears the earlier data sets first, so each call draws only the sets added here.
        chart.reset();
        chart.dismissAllTooltips();
        LineSet dataSet = new LineSet(lineLabels, lineValues);
        dataSet.setColor(ContextCompat.getColor(getContext(), android.R.color.white))
                .setThickness(Tools.fromDpToPx(2))
                .setSmooth(true);
        chart.addData(dataSet);
        if(drawBaseLine) {
            // Yellow line
            float valoreInizioGiallo = getSegmentCheckedType().equalsIgnoreCase(PM10) ? (float) 50.5 : 180;
            // Each reference line repeats one value for every point, so it spans the whole x
            // range. The yellow value is 50.5 for PM10 and 180 otherwise.
            float[] contoleYellow = new float[lineValues.length];
            for (int i = 0; i < lineValues.length; i++)
                contoleYellow[i] = valoreInizioGiallo;

            LineSet controlYellowSet = new LineSet(lineLabels, contoleYellow);
            controlYellowSet = controlYellowSet.setColor(ContextCompat.getColor(getContext(), R.color.arpav_yellow))
                    .setDashed(new float[]{20f, 20f})
                    .setThickness(Tools.fromDpToPx(1));
            chart.addData(controlYellowSet);
            // Red line
            float valoreInizioRosso = getSegmentCheckedType().equalsIgnoreCase(PM10) ? 101 : 240;
            float[] contoleRed = new float[lineValues.length];
            for (int i = 0; i < lineValues.length; i++)
                contoleRed[i] = valoreInizioRosso;

            LineSet controlRedSet = new LineSet(lineLabels, contoleRed);
            controlRedSet = controlRedSet.setColor(ContextCompat.getColor(getContext(), R.color.arpav_red))
                    .setDashed(new float[]{20f, 20f})
                    .setThickness(Tools.fromDpToPx(1));
            chart.addData(controlRedSet);
        }

        // The step grows with the range, so the number of y labels stays small. For example, a
        // range of 100 gives step 20, and ozone's default range of 240 gives step 50.
        int step = 2;
        int diff = lineMax - lineMin;
        if (diff <= 5) step = 1;
        if (diff > 10) step = 3;
        if (diff > 16) step = 4;
        if (diff > 20) step = 5;
        if (diff > 40) step = 10;
        if (diff > 80) step = 20;
        if (diff > 100) step = 25;
        if (diff > 120) step = 30;
        if (diff > 160) step = 40;
        if (diff > 200) step = 50;
        if (diff > 240) step = 60;
        // lineMax rises until the range is a whole number of steps. For example, a range of 240
        // with step 50 ends at 250.
        while ((lineMax - lineMin) % step != 0)
            lineMax++;

        chart.setGrid(ChartView.GridType.HORIZONTAL, mLineGridPaint)
                .setAxisColor(ContextCompat.getColor(getContext(), android.R.color.white))
                .setLabelsColor(ContextCompat.getColor(getContext(), android.R.color.white))
                .setAxisLabelsSpacing(Tools.fromDpToPx(10))
                .setXAxis(true)
                .setYAxis(true)
                .setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYLabels(AxisController.LabelPosition.OUTSIDE)
                .setAxisBorderValues(lineMin, lineMax, step)
                .show();

        chart.setOnEntryClickListener(new OnEntryClickListener() {
            @Override
            public void onClick(int setIndex, int entryIndex, Rect rect) {
                chart.dismissAllTooltips();
                Tooltip toolTip = new Tooltip(getContext(), R.layout.view_tooltip, R.id.tooltip_text);
                toolTip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1));
                toolTip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0));
                toolTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chart.dismissAllTooltips();
                    }
                });

                float value;
                // The tooltip always reads from data set 0, the measured line, even when a
                // reference line was tapped. An index beyond that set gives the sentinel
                // Integer.MAX_VALUE, and no tooltip is shown.
                if (chart.getData() != null && chart.getData().size() > 0 && chart.getData().get(0).size() > entryIndex)
                    value = chart.getData().get(0).getEntry(entryIndex).getValue();
                else
                    value = Integer.MAX_VALUE;

                if (value < Integer.MAX_VALUE) {
                    // The value is rounded half-up to one decimal through its string form, for
                    // example 12.35 gives 12.4.
                    BigDecimal bg = (new BigDecimal(Float.toString(value))).setScale(1, BigDecimal.ROUND_HALF_UP);
                    // The anchor rectangle is widened by 20 px on each side before the tooltip is
                    // placed.
                    rect.left -= 20;
                    rect.right += 20;
                    toolTip.prepare(rect, bg.floatValue());
                    chart.showTooltip(toolTip, true);
                }
            }
        });
    }
}
