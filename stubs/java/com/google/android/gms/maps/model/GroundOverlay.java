// Stand-in for the Google Maps SDK (see LatLng): a ground overlay, shown by GoogleMap as an
// ImageView covering its bounds.
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public final class GroundOverlay {
    private final ImageView view;
    private final LatLngBounds bounds;

    public GroundOverlay(ImageView view, GroundOverlayOptions options) {
        this.view = view;
        bounds = options.getBounds();
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setAlpha(1 - options.getTransparency());
        setImage(options.getImage());
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setImage(BitmapDescriptor image) {
        view.setImageBitmap(image.bitmap);
    }
}
