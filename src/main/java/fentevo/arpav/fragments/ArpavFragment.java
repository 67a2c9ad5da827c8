/*
 * Base for screens hosted in MainActivity. When its view is created it reports a screen view to
 * Google Analytics, and on resume it asks the host to show the floating share button. It also
 * supplies do-nothing defaults for the title, back-press and share hooks that subclasses override.
 */
package fentevo.arpav.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fentevo.arpav.ArpavApplication;
import fentevo.arpav.MainActivity;

public class ArpavFragment extends Fragment {
    public ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen name is the simple class name without Fragment, so BollettiniFragment reports
        // Bollettini. Classes whose name contains Activity send nothing.
        if (!getClass().getSimpleName().contains("Activity")) {
            Tracker mTracker = ArpavApplication.tracker;
            mTracker.setScreenName(getClass().getSimpleName().replace("Fragment", ""));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showFab(true);
        }
    }

    public String getTitle() {
        return "";
    }

    public boolean onBackPress() {
        return false;
    }

    public void onClickFabShare() {
    }
}
