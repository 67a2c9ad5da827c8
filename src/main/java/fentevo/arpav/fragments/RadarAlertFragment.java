/*
 * Shows a map limited to the bounds named veneto, with two ground overlays, a radar mosaic and a
 * lightning layer, whose images come from the radar frames held by the hosting MainActivity; a
 * seek bar picks which frame is shown. onResume adds a SupportMapFragment when none exists and
 * calls refresh, which reads the frames on a background thread and moves the seek bar to the
 * newest one. onMapReady sets up the map, asks once for network location and also requests the
 * newest frame. updateUI downloads both bitmaps with Glide off the main thread, then on the UI
 * thread creates the overlays once, swaps their images and shows the frame time. A failed mosaic
 * download hides the spinner, shows an error and, up to three times, a dialog that can call
 * tempDisableRadarAlert on the activity.
 */
package fentevo.arpav.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import fentevo.arpav.MainActivity;
import fentevo.arpav.R;
import fentevo.arpav.firebase.FirebaseManager;
import fentevo.arpav.network.APIController;
import fentevo.arpav.network.RestRadar;

public class RadarAlertFragment extends ArpavFragment implements OnMapReadyCallback, LocationListener {

    /**
     * Created on the first getInstance call and reused afterwards, so every caller gets the same
     * fragment and with it the same map, overlays and failure counter.
     */
    private static RadarAlertFragment instance;

    public static RadarAlertFragment getInstance() {
        if(instance == null){
            instance = new RadarAlertFragment();
        }
        return instance;
    }

    public RadarAlertFragment() {
        // Required empty public constructor
    }


    /**
     * Child map fragment, added in onResume; it is dropped together with map and both overlays
     * when onResume finds it neither added nor holding a view.
     */
    SupportMapFragment mapFragment;

    /**
     * Both overlays are created on the first drawn frame; later frames only replace their image.
     */
    private GroundOverlay groundOverlay;
    private GroundOverlay thundersOverlay;
    private GoogleMap map;

    private TextView textView;
    private ProgressBar progressBar;
    private SeekBar seekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_radar_alert, container, false);

        textView = view.findViewById(R.id.radar_alert_text);
        progressBar = view.findViewById(R.id.radar_alert_progress);
        seekBar = view.findViewById(R.id.radar_alert_seekbar);

        // Only user drags reach updateUI here, since fromUser is false for the setProgress call in
        // refresh, which draws its frame itself.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    updateUI(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Hides the activity's floating button when this page is the one the user sees.
        setupFab(getUserVisibleHint());

        return view;
    }

    /**
     * Visibility changes can arrive without a lifecycle callback, so the floating button is also
     * handled here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setupFab(isVisibleToUser);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupFab(getUserVisibleHint());

        // A map fragment that is detached and has no view can no longer draw, so all map state is
        // cleared to let the next block build a new one.
        if(mapFragment != null && !mapFragment.isAdded() && mapFragment.getView() == null){
            mapFragment = null;
            map = null;
            groundOverlay = null;
            thundersOverlay = null;
        }

        // The progress bar shown here stays until updateUI draws a frame or radarBitmapFail hides
        // it.
        if( map == null && mapFragment == null && getFragmentManager() != null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.radar_alert_map_container, mapFragment);
            ft.commit();

            progressBar.setVisibility(View.VISIBLE);
            // onMapReady is called back later, once the map is available.
            mapFragment.getMapAsync(this);
        } else if(map != null && hasPermissions()){
            // onPause turned the my-location layer off.
            map.setMyLocationEnabled(true);
        }
        // With a new map the frames load meanwhile; whichever of the two comes last draws the
        // newest one.
        refresh();

        // When the inflated layout has no map container, the activity is told to show its fragment
        // 0 instead.
        if(getActivity() != null && getView() != null && getView().findViewById(R.id.radar_alert_map_container) == null){
            ((MainActivity)getActivity()).showFragment(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // setMyLocationEnabled needs the location permission, so the layer is only switched off
        // when it was granted; onResume switches it back on.
        if(map != null && hasPermissions()){
            map.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without a fix yet, the location updates are still on; they stop with the fragment.
        if(locationManager != null && hasPermissions()){
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        // Zoom levels below 7 are blocked, so the user cannot zoom out far beyond the radar area.
        map.setMinZoomPreference(7);

        LatLngBounds veneto = LatLngBounds.builder().
                include(new LatLng(46.850, 10.320)).
                include(new LatLng(44.630, 13.300)).
                build();

        // Limits where the camera centre may go, so panning stays around these bounds.
        map.setLatLngBoundsForCameraTarget(veneto);

        // newLatLngBounds with this signature needs a laid-out map view, so the initial fit is
        // only done when the view already has a width.
        if(mapFragment.getView() != null && mapFragment.getView().getWidth() > 0) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(veneto, 0));
        }

        if(hasPermissions() && getActivity() != null) {
            map.setMyLocationEnabled(true);

            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if(locationManager != null) {
                // Network provider with at least 5000 ms and 100 m between updates;
                // onLocationChanged stops them after the first fix.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,5000, 100, this);
            }
        }

        // This asks for the last frame. updateUI does nothing while radar is not loaded yet; the
        // refresh from onResume then draws it.
        updateUI(seekBar.getMax());
    }

    private LocationManager locationManager;

    /**
     * Returns false without a context; below API 23 permissions are granted at install, so the
     * runtime check is skipped and true is returned.
     */
    private boolean hasPermissions(){
        if(getContext() == null){
            return false;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                return true;
            else
                return false;
        }

        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first non-null fix is handed to FirebaseManager and further updates are removed, so
        // one fix per map setup is reported.
        if(location != null){

            FirebaseManager.getInstance().setLastLocation(location);

            if(hasPermissions()) {
                locationManager.removeUpdates(this);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public String getTitle() {
        // Title shown for this page.
        return "Radar";
    }

    private void setupFab(boolean isVisibleToUser){
        if (isVisibleToUser && getActivity() != null) {
            ((MainActivity)getActivity()).showFab(false);
        }
    }

    /**
     * Fetches the radar frames off the main thread, then on the UI thread moves the seek bar to
     * the last index and draws that frame; any exception in the background part is printed and
     * dropped.
     */
    private void refresh(){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null) {
                        radar = ((MainActivity) getActivity()).getRadarAlert();
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (radar != null && radar.getRadarImages() != null) {
                                // Index of the newest frame, used as both the seek bar maximum and
                                // its position; for example 12 images give 11, so the bar ends on
                                // the last one.
                                int size = radar.getRadarImages().size() - 1;

                                seekBar.setMax(size);
                                seekBar.setProgress(size);

                                updateUI(size);
                            }
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Set on refresh's background thread and read by updateUI on other threads.
     */
    private RestRadar.Radar radar;
    /**
     * Counts failure dialogs shown; radarBitmapFail stops showing them once it reaches 3, and the
     * shown code never lowers it.
     */
    private int oldRadarAsked;

    /**
     * Does nothing without an activity, a map or frame data, or when index is not below the frame
     * count; otherwise the work runs on a background thread.
     */
    private void updateUI(int index){
        if (getActivity() != null && map != null) {
            if (radar != null && radar.getRadarImages() != null && radar.getRadarImages().size() > index) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String mosaico = radar.getRadarImages().get(index).getMosaico();
                            String fulmini = radar.getRadarImages().get(index).getFulmini();

                            // The first character of each frame path is dropped before it is
                            // appended to the radar endpoint.
                            final String mosaicoUrl = APIController.API_ENDPOINT_RADAR + mosaico.substring(1);
                            final String fulminiUrl = APIController.API_ENDPOINT_RADAR + fulmini.substring(1);

                            if(getActivity() != null) {
                                // submit().get() blocks this background thread until the bitmap
                                // arrives or Glide gives up, with a 5000 ms timeout; returning
                                // false from the listener keeps Glide's normal handling, so on
                                // failure get() throws after radarBitmapFail runs and the catch
                                // below skips the overlay update.
                                final Bitmap groundBitmap = Glide.with(getActivity()).
                                        asBitmap().
                                        load(mosaicoUrl).
                                        apply(RequestOptions.timeoutOf(5000)).
                                        listener(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                radarBitmapFail();
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                return false;
                                            }
                                        }).submit().get();

                                // The lightning image has no listener; its failure only reaches
                                // the catch below, with no error shown.
                                final Bitmap thundersBitmap = Glide.with(getActivity()).
                                        asBitmap().
                                        load(fulminiUrl).
                                        apply(RequestOptions.timeoutOf(5000)).
                                        submit().get();

                                // Descriptors are built here so the UI thread only attaches them
                                // to the overlays.
                                final BitmapDescriptor imageGround = BitmapDescriptorFactory.fromBitmap(groundBitmap);
                                final BitmapDescriptor imageThunders = BitmapDescriptorFactory.fromBitmap(thundersBitmap);

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);

                                        // The mosaic is stretched over this box at 0.2
                                        // transparency, so it is 80% opaque and the map stays
                                        // visible beneath it.
                                        if (groundOverlay == null) {
                                            GroundOverlayOptions ground = new GroundOverlayOptions()
                                                    .image(imageGround)
                                                    .transparency(0.2f)
                                                    .positionFromBounds(LatLngBounds.builder().
                                                            include(new LatLng(47.20, 9.60)).
                                                            include(new LatLng(44.00, 15.00)).
                                                            build());

                                            groundOverlay = map.addGroundOverlay(ground);
                                        }

                                        if (thundersOverlay == null) {
                                            // The lightning image uses a narrower box than the
                                            // mosaic, so the two overlays are not aligned to the
                                            // same corners.
                                            GroundOverlayOptions thunders = new GroundOverlayOptions()
                                                    .image(imageThunders)
                                                    .transparency(0.2f)
                                                    .positionFromBounds(LatLngBounds.builder().
                                                            include(new LatLng(47.00, 10.00)).
                                                            include(new LatLng(44.50, 14.00)).
                                                            build());
                                            thundersOverlay = map.addGroundOverlay(thunders);
                                        }

                                        // On the first frame this sets the image the overlay was
                                        // just created with; on later frames it is the only
                                        // update.
                                        groundOverlay.setImage(imageGround);
                                        thundersOverlay.setImage(imageThunders);

                                        try {
                                            // Frame times are parsed as UTC with milliseconds and
                                            // a literal Z; the HH:mm formatter has no time zone
                                            // set, so it prints in the device zone, e.g. 12:30 UTC
                                            // shows as 13:30 on a device one hour ahead.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                            Date date = sdf.parse(radar.getRadarImages().get(index).getData());

                                            SimpleDateFormat sdfHM = new SimpleDateFormat("HH:mm", Locale.ITALIAN);

                                            textView.setText(sdfHM.format(date));

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

   /**
    * Called from Glide's failure callback on a background thread, so all view and dialog work is
    * posted to the UI thread; the dialog's positive button asks MainActivity to run
    * tempDisableRadarAlert.
    */
   private void radarBitmapFail(){
       getActivity().runOnUiThread(new Runnable() {
           @Override
           public void run() {
               Log.e("arpav", "radarBitmapFail");

               progressBar.setVisibility(View.GONE);
               textView.setText(R.string.error_connecting_radar);

               // Limits the dialog to three showings over the lifetime of the shared instance,
               // while the error text and hidden spinner still appear on every failure.
               if (oldRadarAsked < 3) {
                   oldRadarAsked += 1;
                   AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                   builder.setTitle(R.string.error_connecting_radar);
                   builder.setMessage(R.string.error_connecting_radar_description);
                   builder.setNegativeButton(android.R.string.no, null);
                   builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           if(getActivity() != null) {
                               ((MainActivity) getActivity()).tempDisableRadarAlert();
                           }
                       }
                   });
                   builder.create().show();
               }
           }
       });
    }
}
