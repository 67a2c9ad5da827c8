/*
 * Wraps the Mobile Ads rewarded video singleton so that an ad is requested at construction and
 * again after every close or load failure. A call to play records an analytics event and shows the
 * ad only if one has finished loading. When the ad grants a reward, the helper records a second
 * analytics event and forwards the reward to the caller's RewardedVideoListener. The other ad
 * callbacks only log.
 */
package fentevo.arpav.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.analytics.HitBuilders;

import fentevo.arpav.ArpavApplication;
import fentevo.arpav.R;

public class RewardedVideoHelper implements RewardedVideoAdListener {

    private RewardedVideoAd rewardedVideoAd;
    private Context context;

    private RewardedVideoListener listener;


    /**
     * Registering itself before calling loadVideo makes sure the load outcome reaches this
     * object's callbacks.
     */
    public RewardedVideoHelper(Context context, RewardedVideoListener listener) {
        this.context = context;
        this.listener = listener;
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadVideo();
    }

    private void loadVideo() {
        Log.d("arpav", "loadVideo");
        // The ad unit id comes from string resources, and each call builds a fresh request.
        rewardedVideoAd.loadAd(context.getString(R.string.video_ad_unit_id),
                new AdRequest.Builder().build());
    }

    /**
     * The null check guards the case where no ad instance was obtained.
     */
    public boolean videoIsLoaded() {
        if (rewardedVideoAd == null) {
            return false;
        } else {
            return rewardedVideoAd.isLoaded();
        }
    }

    public void play() {
        Log.d("arpav", "play");
        // Sent before the loaded check, so a Play event is recorded even when no ad is shown.
        ArpavApplication.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("RewardedVideo")
                .setAction("Play").build());
        // If no ad is loaded, the call does nothing visible to the user.
        if (videoIsLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("arpav", "onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d("arpav", "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("arpav", "onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("arpav", "onRewardedVideoAdClosed");
        // Starts loading the next ad right away, so one can be ready for the next play.
        loadVideo();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d("arpav", "onRewarded " + rewardItem.getType() + " amount " + rewardItem.getAmount());
        ArpavApplication.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("RewardedVideo")
                .setAction("Rewarded").build());
        // The listener may be null; the reward is then only logged and tracked.
        if (listener != null) {
            listener.onRewarded();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d("arpav", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.d("arpav", "onRewardedVideoAdFailedToLoad " + errorCode);
        // Requests another ad at once after a failure.
        loadVideo();
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d("arpav", "onRewardedVideoCompleted");
    }

    /**
     * Implemented by callers that need to act when the user earns the reward.
     */
    public interface RewardedVideoListener {
        void onRewarded();
    }
}
