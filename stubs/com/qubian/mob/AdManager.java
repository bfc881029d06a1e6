// Plain stand-in for the ad SDK (an ad service: not rebuilt, and no registry serves it). Each ad is
// a placeholder made in code: a solid body with the word "Ad" and a close button "×". Splash,
// banner, feed and draw feed ads go into the container they are given; interaction, reward and
// full-screen video ads are shown by the SDK itself, here in a Dialog.
package com.qubian.mob;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
    public enum Orientation { VIDEO_VERTICAL }

    public interface SplashAdLoadListener {
        void onAdFail(String s);
        void onAdClicked();
        void onAdDismiss();
        void onAdExposure();
    }

    public interface BannerAdLoadListener extends SplashAdLoadListener {
    }

    public interface FeedAdLoadListener extends SplashAdLoadListener {
        void onVideoReady();
        void onVideoComplete();
    }

    public interface DrawFeedAdLoadListener {
        void onAdFail(String s);
        void onRenderSuccess();
        void onRenderFail();
        void onAdClicked();
    }

    public interface InteractionAdLoadListener extends SplashAdLoadListener {
        void onVideoReady();
        void onVideoComplete();
    }

    public interface RewardVideoAdLoadListener {
        void onAdFail(String s);
        void onAdExposure();
        void onAdClick();
        void onAdClose();
        void onRewardVerify();
        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdLoadListener {
        void onAdFail(String s);
        void onAdExposure();
        void onAdClick();
        void onAdClose();
        void onVideoComplete();
        void onFullScreenVideoCached();
    }

    private static final String NO_AD_ID = "adId is empty";
    private static final List<View> sFeedAds = new ArrayList<>();
    private static RewardVideoAdLoadListener sLoadedRewardVideo;

    public static void loadSplashAd(String adId, String channelNum, String channelVersion,
                                    Activity activity, ViewGroup container,
                                    SplashAdLoadListener listener) {
        addAd(adId, activity, container, listener);
    }

    public static void loadBannerAd(String adId, String channelNum, String channelVersion, int width,
                                    Activity activity, ViewGroup container,
                                    BannerAdLoadListener listener) {
        addAd(adId, activity, container, listener);
    }

    public static void loadFeedAd(String adId, String channelNum, String channelVersion, int width,
                                  int height, Activity activity, ViewGroup container,
                                  FeedAdLoadListener listener) {
        View ad = addAd(adId, activity, container, listener);
        if (ad != null) {
            sFeedAds.add(ad);
        }
    }

    public static void loadDrawFeedAd(String adId, String channelNum, String channelVersion,
                                      int height, Activity activity, ViewGroup container,
                                      final DrawFeedAdLoadListener listener) {
        if (TextUtils.isEmpty(adId)) {
            listener.onAdFail(NO_AD_ID);
            return;
        }
        container.addView(placeholder(activity, listener::onAdClicked, null));
        listener.onRenderSuccess();
    }

    public static void loadInteractionAd(String adId, String channelNum, String channelVersion,
                                         int width, Activity activity,
                                         final InteractionAdLoadListener listener) {
        if (TextUtils.isEmpty(adId)) {
            listener.onAdFail(NO_AD_ID);
            return;
        }
        show(activity, width, listener::onAdClicked, listener::onAdDismiss);
        listener.onAdExposure();
    }

    public static void loadFullScreenVideoAd(String adId, String channelNum, String channelVersion,
                                             Orientation orientation, Activity activity,
                                             final FullScreenVideoAdLoadListener listener) {
        if (TextUtils.isEmpty(adId)) {
            listener.onAdFail(NO_AD_ID);
            return;
        }
        show(activity, ViewGroup.LayoutParams.MATCH_PARENT, listener::onAdClick, () -> {
            listener.onVideoComplete();
            listener.onAdClose();
        });
        listener.onAdExposure();
    }

    /** Only loads: the ad is played by playRewardVideoAd. */
    public static void loadRewardVideoAd(String adId, String channelNum, String channelVersion,
                                         String userId, Orientation orientation, Activity activity,
                                         RewardVideoAdLoadListener listener) {
        if (TextUtils.isEmpty(adId)) {
            listener.onAdFail(NO_AD_ID);
            return;
        }
        sLoadedRewardVideo = listener;
        listener.onRewardVideoCached();
    }

    /** Loads and plays at once. */
    public static void loadPlayRewardVideoAd(String adId, String channelNum, String channelVersion,
                                             String userId, Orientation orientation,
                                             Activity activity, RewardVideoAdLoadListener listener) {
        loadRewardVideoAd(adId, channelNum, channelVersion, userId, orientation, activity, listener);
        if (!TextUtils.isEmpty(adId)) {
            playRewardVideoAd(activity);
        }
    }

    /** Plays the reward video loaded last, once. */
    public static void playRewardVideoAd(Activity activity) {
        final RewardVideoAdLoadListener listener = sLoadedRewardVideo;
        if (listener == null) {
            return;
        }
        sLoadedRewardVideo = null;
        show(activity, ViewGroup.LayoutParams.MATCH_PARENT, listener::onAdClick, () -> {
            listener.onRewardVerify();
            listener.onAdClose();
        });
        listener.onAdExposure();
    }

    /** Takes every feed ad loaded so far out of its container. */
    public static void destroyFeedAdAll() {
        for (View ad : sFeedAds) {
            if (ad.getParent() instanceof ViewGroup) {
                ((ViewGroup) ad.getParent()).removeView(ad);
            }
        }
        sFeedAds.clear();
    }

    /** Puts a placeholder into the container and shows it; null when adId is empty. */
    private static View addAd(String adId, Activity activity, ViewGroup container,
                              SplashAdLoadListener listener) {
        if (TextUtils.isEmpty(adId)) {
            listener.onAdFail(NO_AD_ID);
            return null;
        }
        View ad = placeholder(activity, listener::onAdClicked, listener::onAdDismiss);
        container.addView(ad);
        listener.onAdExposure();
        return ad;
    }

    private static void show(Activity activity, int width, Runnable onClick, final Runnable onClose) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(placeholder(activity, onClick, () -> {
            dialog.dismiss();
            onClose.run();
        }), new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

    /** A blue body "Ad" that reports a tap, and, where onClose is given, a red close button "×". */
    private static View placeholder(Context context, final Runnable onClick, final Runnable onClose) {
        FrameLayout ad = new FrameLayout(context);
        TextView body = new TextView(context);
        body.setText("Ad");
        body.setTextColor(Color.WHITE);
        body.setBackgroundColor(0xFF1565C0);
        body.setGravity(Gravity.CENTER);
        body.setMinHeight(120);
        body.setOnClickListener(v -> onClick.run());
        ad.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (onClose != null) {
            TextView close = new TextView(context);
            close.setText("×");
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(0xFFC62828);
            close.setPadding(24, 8, 24, 8);
            close.setOnClickListener(v -> onClose.run());
            ad.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return ad;
    }
}
