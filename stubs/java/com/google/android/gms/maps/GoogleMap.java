// Stand-in for the Google Maps SDK, which draws only inside Google Play services (absent here).
// The map is a plain view: each marker is a tappable TextView with the marker's title and each
// ground overlay an ImageView, placed by a linear projection of the camera's visible box.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private LatLngBounds visible = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));
    private LatLngBounds targetBounds;
    private float minZoom;
    private boolean myLocationEnabled;
    private int overlayCount;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(Context context) {
        view = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                placeChildren(right - left, bottom - top);
            }
        };
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.rgb(229, 227, 223));
        // A tap off the markers reports the camera target.
        view.setOnClickListener(v -> {
            if (mapClickListener != null) {
                mapClickListener.onMapClick(target());
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // As in the SDK, both apply at once: the current camera is zoomed in to at least the minimum,
    // and its target is kept inside the box.
    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        if (visible.northeast.longitude - visible.southwest.longitude > 360 / Math.pow(2, minZoom)) {
            moveCamera(CameraUpdateFactory.newLatLngZoom(target(), minZoom));
        }
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        targetBounds = bounds;
        moveCamera(CameraUpdateFactory.newLatLngBounds(visible, 0));
    }

    // A zoom level z shows 360 / 2^z degrees of longitude; the camera target is kept inside the
    // target bounds.
    public void moveCamera(CameraUpdate update) {
        LatLngBounds b = update.bounds;
        double lat = b != null ? (b.southwest.latitude + b.northeast.latitude) / 2 : update.target.latitude;
        double lng = b != null ? (b.southwest.longitude + b.northeast.longitude) / 2 : update.target.longitude;
        double lngHalf = b != null ? (b.northeast.longitude - b.southwest.longitude) / 2 : 180 / Math.pow(2, Math.max(update.zoom, minZoom));
        double latHalf = b != null ? (b.northeast.latitude - b.southwest.latitude) / 2 : lngHalf * Math.cos(Math.toRadians(lat));
        if (targetBounds != null) {
            lat = Math.min(Math.max(lat, targetBounds.southwest.latitude), targetBounds.northeast.latitude);
            lng = Math.min(Math.max(lng, targetBounds.southwest.longitude), targetBounds.northeast.longitude);
        }
        // The box is stretched to the view's width and height, while the Maps SDK keeps one scale
        // on both axes and fits a bounds update inside the view.
        visible = new LatLngBounds(new LatLng(lat - latHalf, lng - lngHalf), new LatLng(lat + latHalf, lng + lngHalf));
        view.requestLayout();
    }

    // The camera target: the middle of the visible box.
    private LatLng target() {
        return new LatLng((visible.southwest.latitude + visible.northeast.latitude) / 2,
                (visible.southwest.longitude + visible.northeast.longitude) / 2);
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once; the Maps SDK animates the camera over time.
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored: no location layer is drawn and no location permission is checked, while the
        // Maps SDK throws SecurityException without one.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView label = new TextView(view.getContext());
        label.setText(marker.getTitle());
        label.setTextSize(10);
        label.setBackgroundColor(Color.WHITE);
        label.setTag(marker);
        label.setOnClickListener(v -> {
            if (markerClickListener != null) {
                // The returned value is ignored here; in the Maps SDK false lets the default run,
                // moving the camera to the marker and opening its info window.
                markerClickListener.onMarkerClick(marker);
            }
        });
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    // Overlays go under the markers, in the order they were added.
    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        ImageView image = new ImageView(view.getContext());
        GroundOverlay overlay = new GroundOverlay(image, options);
        image.setTag(overlay);
        view.addView(image, overlayCount++);
        return overlay;
    }

    public void clear() {
        view.removeAllViews();
        overlayCount = 0;
    }

    private void placeChildren(int width, int height) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child.getTag() instanceof Marker) {
                LatLng p = ((Marker) child.getTag()).getPosition();
                int x = x(p.longitude, width) - child.getMeasuredWidth() / 2;
                int y = y(p.latitude, height) - child.getMeasuredHeight();
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            } else {
                LatLngBounds b = ((GroundOverlay) child.getTag()).getBounds();
                int left = x(b.southwest.longitude, width), right = x(b.northeast.longitude, width);
                int top = y(b.northeast.latitude, height), bottom = y(b.southwest.latitude, height);
                child.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
                child.layout(left, top, right, bottom);
            }
        }
    }

    private int x(double longitude, int width) {
        return (int) ((longitude - visible.southwest.longitude) / (visible.northeast.longitude - visible.southwest.longitude) * width);
    }

    private int y(double latitude, int height) {
        return (int) ((visible.northeast.latitude - latitude) / (visible.northeast.latitude - visible.southwest.latitude) * height);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }
}
