/*
 * Shows a fixed page offering the premium upgrade: a scrollable message, a button that calls
 * askPremium on the hosting activity and shows an error snackbar when it returns false, and five
 * zoomable images. The images are set on the first resume after each onCreateView, guarded by
 * imagesLoaded. The floating button is hidden whenever the page is visible, whether that is known
 * at view creation, at resume or through setUserVisibleHint. One shared instance comes from
 * getInstance.
 */
package fentevo.arpav.fragments;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import fentevo.arpav.MainActivity;
import fentevo.arpav.R;

public class PremiumFragment extends ArpavFragment {

    private static PremiumFragment instance;

    private PhotoView photoView1;
    private PhotoView photoView2;
    private PhotoView photoView3;
    private PhotoView photoView4;
    private PhotoView photoView5;
    /**
     * True once the images are in the current view; onCreateView resets it for each new view.
     */
    private boolean imagesLoaded = false;

    public PremiumFragment(){
        super();
    }

    public static PremiumFragment getInstance(){
        if(instance == null){
            instance = new PremiumFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_premium, container, false);

        TextView premiumMessage = view.findViewById(R.id.premium_message);
        // Lets the message scroll its own text within the TextView.
        premiumMessage.setMovementMethod(new ScrollingMovementMethod());
        view.findViewById(R.id.premium_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity()!=null && !((MainActivity) getActivity()).askPremium()) {
                    ((MainActivity) getActivity()).showSnackbar(R.string.error);
                }
            }
        });
        // Covers the case where the page is already visible when its view is created.
        setupFab(getUserVisibleHint());

        photoView1 = view.findViewById(R.id.premium_image_1);
        photoView2 = view.findViewById(R.id.premium_image_2);
        photoView3 = view.findViewById(R.id.premium_image_3);
        photoView4 = view.findViewById(R.id.premium_image_4);
        photoView5 = view.findViewById(R.id.premium_image_5);
        // A new view has no images yet, even when this shared instance loaded them into an
        // earlier one.
        imagesLoaded = false;

        return view;
    }

    /**
     * The shared instance outlives its views. Dropping them lets the activity that drew them go.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        photoView1 = photoView2 = photoView3 = photoView4 = photoView5 = null;
    }

    @Override
    public void onResume(){
        super.onResume();
        setupFab(getUserVisibleHint());

        // Images are set on the first resume of each view only. Checking photoView1 stands for all
        // five, since they are assigned together.
        if (!imagesLoaded){
            if (photoView1!=null) {
                photoView1.setImageResource(R.drawable.premium_screen_1);
                photoView2.setImageResource(R.drawable.premium_screen_2);
                photoView3.setImageResource(R.drawable.premium_screen_3);
                photoView4.setImageResource(R.drawable.premium_screen_4);
                photoView5.setImageResource(R.drawable.premium_screen_5);
                imagesLoaded = true;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        setupFab(isVisibleToUser);
    }

    /**
     * Only ever hides the button: a false hint leaves it as it is.
     */
    private void setupFab(boolean isVisibleToUser){
        if (isVisibleToUser && getActivity()!=null) {
            ((MainActivity) getActivity()).showFab(false);
        }
    }

    @Override
    public String getTitle() {
        return "Premium";
    }
}
