// Stand-in for PhotoView, which no registry serves here (see PhotoView).
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
