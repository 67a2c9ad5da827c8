/*
 * Shows four radar thumbnails fetched from remote JPGs, zooms a tapped thumbnail into a full-size
 * view with an animated transition, and can swap that view to the matching animated GIF or share
 * it. The main fab means "refresh thumbnails" while collapsed and "play GIF" while expanded. The
 * share fab appears only while an image is expanded. zoomImageFromThumb and closeExpanded share
 * isExpanded, imageIndex, animStartBounds, animStartScale and animator. A zoom has to happen
 * first, because it sets the imageIndex that the GIF loader and the share action read. The single
 * shared instance outlives its views, so fields not reset in onDestroyView carry over to the next
 * view.
 */
package fentevo.arpav.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fentevo.arpav.ArpavApplication;
import fentevo.arpav.GlideApp;
import fentevo.arpav.MainActivity;
import fentevo.arpav.R;
import fentevo.arpav.utils.Utils;

/**
 * Radar fragment
 */
public class RadarFragment extends ArpavFragment {
    /**
     * Created lazily by getInstance and then reused, so values such as imageIndex and duration
     * survive a view being destroyed and recreated.
     */
    private static RadarFragment instance;
    private static final String BASE_PATH = "http://www.arpa.veneto.it/previsioni/radar_";
    private FloatingActionButton fabMain, fabShare;
    /**
     * True from the start of a zoom until closeExpanded. It decides what the main fab click does
     * and whether setupFab also shows the share fab.
     */
    private boolean isExpanded = false;
    private ProgressBar progressBar;
    private View radarContainer;
    private PhotoView image1, image2, image3, image4;
    private PhotoView expandedImageView;
    /**
     * The running zoom or collapse set, cleared by its own end and cancel listeners. When it is
     * non-null an animation is in flight, and the next zoom or collapse cancels it before
     * starting.
     */
    private Animator animator;
    /**
     * The tapped thumbnail's bounds relative to the container, widened to the container's aspect
     * ratio. It is non-null only while an image is expanded, which is what onBackPress and the
     * expanded view's tap listener check.
     */
    private Rect animStartBounds;
    /**
     * The scale at which the container-sized expanded view covers the start bounds. The zoom
     * animates from it to 1, and the collapse animates back to it.
     */
    private float animStartScale;
    /**
     * Read from the platform short animation time on each zoom. The progress bar fades also use
     * it, so it stays 0 until the first zoom.
     */
    private int duration;
    /**
     * The thumbnail number, 1 to 4, of the last zoom. It selects the GIF URL, the GIF placeholder
     * and the analytics label, and it is 0 before any zoom.
     */
    private int imageIndex;

    /**
     * Returns the same instance on every call after the first.
     */
    public static RadarFragment getInstance() {
        if (instance == null)
            instance = new RadarFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_radar, container, false);

        fabMain = v.findViewById(R.id.radar_fab_main);
        fabShare = v.findViewById(R.id.radar_fab_share);
        fabMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When expanded, the click plays the GIF for the zoomed image; otherwise it
                // reloads all four thumbnails.
                if (isExpanded)
                    loadImagesAnimation();
                else updateImages();
            }
        });
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A GIF is turned into a file from its URL inside AsyncTask.execute, off the UI
                // thread. A still image is captured as a bitmap of the view and shared directly.
                // The authority string must match the FileProvider declared in the manifest.
                if (expandedImageView.getDrawable() instanceof GifDrawable) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) getActivity()).shareImage(FileProvider.getUriForFile(getActivity(), "fentevo.arpav.fileprovider", Utils.imageFileFromGifDrawable(getGifURL(), getActivity())));
                        }
                    });
                } else
                    ((MainActivity) getActivity()).shareImage(FileProvider.getUriForFile(getActivity(), "fentevo.arpav.fileprovider", Utils.imageFileFromBitmap(Utils.bitmapFromView(expandedImageView), getActivity())));
            }
        });
        // Both fabs start hidden, and the setupFab call at the end of this method shows the main
        // one only when the fragment is visible.
        fabMain.hide();
        fabShare.hide();
        progressBar = v.findViewById(R.id.radar_progress);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white), PorterDuff.Mode.MULTIPLY);
        radarContainer = v.findViewById(R.id.radar_container);
        expandedImageView = v.findViewById(R.id.radar_expanded);

        image1 = v.findViewById(R.id.radar_1);
        image2 = v.findViewById(R.id.radar_2);
        image3 = v.findViewById(R.id.radar_3);
        image4 = v.findViewById(R.id.radar_4);
        // One listener serves all four thumbnails. The tapped view is passed through so
        // zoomImageFromThumb can tell which thumbnail it was by identity.
        OnViewTapListener onViewTapListener = new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                zoomImageFromThumb((ImageView) view);
            }
        };
        image1.setOnViewTapListener(onViewTapListener);
        image2.setOnViewTapListener(onViewTapListener);
        image3.setOnViewTapListener(onViewTapListener);
        image4.setOnViewTapListener(onViewTapListener);
        // Thumbnails load on every view creation, because the previous views and their images are
        // dropped in onDestroyView.
        updateImages();
        setupFab(getUserVisibleHint());
        return v;
    }

    /**
     * This hint can arrive before the views exist. setupFab then returns early, and onCreateView
     * and onResume repeat the call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setupFab(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupFab(getUserVisibleHint());
    }

    /**
     * The shared instance outlives its views. Dropping them lets the activity that drew them go,
     * and the next view starts collapsed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (animator != null)
            animator.cancel();
        fabMain = fabShare = null;
        progressBar = null;
        radarContainer = null;
        image1 = image2 = image3 = image4 = expandedImageView = null;
        animStartBounds = null;
        isExpanded = false;
    }

    @Override
    public boolean onBackPress() {
        // While an image is expanded, back collapses it and consumes the event.
        if (animStartBounds != null) {
            closeExpanded();
            return true;
        }
        return super.onBackPress();
    }

    private void setupFab(boolean isVisible) {
        // Covers calls made before onCreateView, after onDestroyView, or while the fragment is
        // detached.
        if (fabMain == null || getActivity() == null)
            return;
        if (isVisible) {
            ((MainActivity) getActivity()).showFab(false);
            fabMain.show();
            // The share fab has something to share only while an image is expanded.
            if (isExpanded)
                fabShare.show();
        } else {
            fabMain.hide();
            fabShare.hide();
        }
    }

    /**
     * Reloads the four radar thumbnails, bypassing memory and disk caches.
     */
    private void updateImages() {
        // Clearing cancels pending requests, including a GIF still loading into the expanded view,
        // so an older load can't land after this refresh.
        GlideApp.with(this).clear(image1);
        GlideApp.with(this).clear(image2);
        GlideApp.with(this).clear(image3);
        GlideApp.with(this).clear(image4);
        GlideApp.with(this).clear(expandedImageView);
        // Both caches are skipped so each refresh fetches the images again, and a failed load
        // shows the same placeholder.
        GlideApp.with(this)
                .load(BASE_PATH + "teolo/1_BASE.jpg")
                .placeholder(R.drawable.radar_placeholder)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.radar_placeholder)
                .into(image1);
        GlideApp.with(this)
                .load(BASE_PATH + "teolo/LAST_250.jpg")
                .placeholder(R.drawable.radar_placeholder)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.radar_placeholder)
                .into(image2);
        GlideApp.with(this)
                .load(BASE_PATH + "concordia/1_BASE.jpg")
                .placeholder(R.drawable.radar_placeholder)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.radar_placeholder)
                .into(image3);
        GlideApp.with(this)
                .load(BASE_PATH + "concordia/LAST_250.jpg")
                .placeholder(R.drawable.radar_placeholder)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.radar_placeholder)
                .into(image4);
    }

    /**
     * Show image from thumb on fullscreen
     *
     * @param thumbView the clicked image view
     */
    private void zoomImageFromThumb(final ImageView thumbView) {
        // Set first, so a main fab click during the zoom already plays the GIF.
        isExpanded = true;
        // A view that is not one of the four leaves imageIndex at its previous value.
        if (thumbView == image1)
            imageIndex = 1;
        else if (thumbView == image2)
            imageIndex = 2;
        else if (thumbView == image3)
            imageIndex = 3;
        else if (thumbView == image4)
            imageIndex = 4;
        // Playable images are GIFs: swap the main fab to a play icon and show the share fab
        duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The icon is swapped only once the fab is hidden, so the change isn't seen mid-animation.
        // The share fab appears together with it.
        fabMain.hide(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(FloatingActionButton fab) {
                super.onHidden(fab);
                fab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_play_circle));
                fab.show();
                fabShare.show();
            }
        });

        // If there's an animation in progress, cancel it immediately and proceed with this one
        if (animator != null)
            animator.cancel();
        // The expanded view starts with the thumbnail's drawable, so the zoom shows the same
        // picture before any GIF is loaded. A GIF still loading for an earlier zoom is cancelled
        // first, so it can't replace that picture.
        GlideApp.with(this).clear(expandedImageView);
        expandedImageView.setImageDrawable(thumbView.getDrawable());
        // Calculate the starting and ending bounds for the zoomed-in image. This step involves lots of math. Yay, math.
        animStartBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        // Set the pivot point for SCALE_X and SCALE_Y transformations to the top-left corner of the zoomed in view (the default is the center of the view).
        expandedImageView.setPivotX(0f);
        expandedImageView.setPivotY(0f);
        // Make both bounds relative to the container by removing its global offset
        thumbView.getGlobalVisibleRect(animStartBounds);
        radarContainer.getGlobalVisibleRect(finalBounds, globalOffset);
        animStartBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        // Adjust the start bounds to be the same aspect ratio as the final bounds using the "center crop" technique.
        // This prevents undesirable stretching during the animation. Also calculate the start scaling factor (the end scaling factor is always 1.0).
        if ((float) finalBounds.width() / finalBounds.height() > (float) animStartBounds.width() / animStartBounds.height()) {
            // Extend start bounds horizontally
            animStartScale = (float) animStartBounds.height() / finalBounds.height();
            float startWidth = animStartScale * finalBounds.width();
            float deltaWidth = (startWidth - animStartBounds.width()) / 2;
            // Rect fields are ints, so these compound assignments truncate the float deltas.
            animStartBounds.left -= deltaWidth;
            animStartBounds.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            animStartScale = (float) animStartBounds.width() / finalBounds.width();
            // For a 1000x1600 container and a 400x400 thumbnail, 0.625 > 1 is false, so the scale
            // is 400/1000 = 0.4. The start height is then 0.4*1600 = 640 and the delta is
            // (640-400)/2 = 120, giving 400x640 start bounds.
            float startHeight = animStartScale * finalBounds.height();
            float deltaHeight = (startHeight - animStartBounds.height()) / 2;
            animStartBounds.top -= deltaHeight;
            animStartBounds.bottom += deltaHeight;
        }

        // Made visible here, and hidden again only by the collapse listeners.
        expandedImageView.setVisibility(View.VISIBLE);
        // Construct and run the parallel animation of the translation, scale and alpha properties
        AnimatorSet set = new AnimatorSet();
        // With the pivot at the top-left, X and Y place the scaled view's corner exactly on the
        // start bounds' corner while the scale shrinks it to their size.
        set
                .play(ObjectAnimator.ofFloat(expandedImageView, View.X, animStartBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.Y, animStartBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, animStartScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, animStartScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.ALPHA, 0, 1f));
        set.setDuration(duration);
        set.setInterpolator(new AccelerateInterpolator());
        // Both callbacks clear the field, so a finished set is never cancelled later as if it were
        // still running.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animator = null;
            }
        });
        set.start();
        animator = set;
        // Only closes while animStartBounds is set, so a second tap during the collapse does
        // nothing.
        expandedImageView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (animStartBounds != null)
                    closeExpanded();
            }
        });
        // Sends an analytics event labelled with the tapped thumbnail's number.
        ArpavApplication.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Radar")
                .setAction("Zoom")
                .setLabel("Image " + imageIndex)
                .build());
    }

    /**
     * Collapses expanded image
     * Called on click on the photoview, or when back is pressed
     */
    private void closeExpanded() {
        // Cleared first, so fab clicks and setupFab treat the image as collapsed right away.
        isExpanded = false;
        // Fades the spinner out in case a GIF load had shown it.
        progressBar.animate().alphaBy(1).alpha(0).setDuration(duration).start();
        fabShare.hide();
        fabMain.hide(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(FloatingActionButton fab) {
                super.onHidden(fab);
                fab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_refresh));
                fab.show();
            }
        });
        // If there's an animation in progress, cancel it immediately and proceed with this one
        if (animator != null)
            animator.cancel();
        // Only end values are given, so each animator starts from the view's current state. A
        // collapse that interrupts a zoom therefore continues from wherever the zoom had reached.
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(expandedImageView, View.X, animStartBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.Y, animStartBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, animStartScale))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, animStartScale))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.ALPHA, 0));
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both end and cancel hide the view. A collapse cut short by a new zoom is
                // cancelled before that zoom sets the view visible again.
                expandedImageView.setVisibility(View.GONE);
                animator = null;

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                expandedImageView.setVisibility(View.GONE);
                animator = null;
            }
        });
        set.start();
        animator = set;
        // Cleared only after the animators above have read its coordinates. From here on, back and
        // taps treat the image as closed.
        animStartBounds = null;
    }

    /**
     * Loads the animated GIF for the expanded image, using its thumbnail as placeholder
     */
    private void loadImagesAnimation() {
        // Sent before the guard below, so it is recorded even when nothing loads.
        ArpavApplication.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Radar")
                .setAction("Play")
                .setLabel("Image " + imageIndex)
                .build());
        try {
            // The view is null after onDestroyView.
            if (expandedImageView == null)
                return;
            Drawable placeholderDrawable = null;
            // Uses the zoomed thumbnail's current drawable, so the still image stays visible until
            // the GIF arrives. The placeholder resource is the fallback when the thumbnail has
            // none or imageIndex is outside 1 to 4.
            switch (imageIndex) {
                case 1:
                    placeholderDrawable = image1.getDrawable();
                    break;
                case 2:
                    placeholderDrawable = image2.getDrawable();
                    break;
                case 3:
                    placeholderDrawable = image3.getDrawable();
                    break;
                case 4:
                    placeholderDrawable = image4.getDrawable();
                    break;
            }
            if (placeholderDrawable == null)
                placeholderDrawable = ContextCompat.getDrawable(getContext(), R.drawable.radar_placeholder);
            // The spinner fades in here, and either listener callback fades it out. Returning
            // false lets Glide still set the resource or error drawable on the view.
            progressBar.animate().alphaBy(0).alpha(1).setDuration(duration).start();
            GlideApp.with(this)
                    .load(getGifURL())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(placeholderDrawable)
                    .error(placeholderDrawable)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.animate().alphaBy(1).alpha(0).setDuration(duration).start();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.animate().alphaBy(1).alpha(0).setDuration(duration).start();
                            return false;
                        }
                    })
                    .into(expandedImageView);
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors the thumbnail order in updateImages: thumbnail n's GIF sits in the same folder as
     * its JPG. Any other index, such as 0 before the first zoom, gives null.
     */
    private String getGifURL() {
        switch (imageIndex) {
            case 1:
                return BASE_PATH + "teolo/anim_BASE.gif";
            case 2:
                return BASE_PATH + "teolo/anim_250.gif";
            case 3:
                return BASE_PATH + "concordia/anim_BASE.gif";
            case 4:
                return BASE_PATH + "concordia/anim_250.gif";
            default:
                return null;
        }
    }

    @Override
    public String getTitle() {
        return "Radar";
    }
}
