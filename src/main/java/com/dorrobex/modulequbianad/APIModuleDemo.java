/*
 * Connects web-page JavaScript to the AdManager ad SDK: each public jsmethod_ method can be called
 * from the page through the UZModule host, and most read their arguments from the UZModuleContext.
 * Splash, banner, native and draw-feed ads are drawn into a MyContainer. That container is put
 * into the current window at the requested size and offset and stored under a fresh random id, and
 * the id is returned to JavaScript before the SDK starts loading. Later SDK events reach the same
 * JavaScript callback as {tag, msg}: -1 is failure, 0 close, 1 shown, 2 click and 3 reward.
 * ad_moveView, ad_removeView, ad_setVisibility and ad_destroyNativeAll then act on the tracked
 * containers through two id-keyed maps.
 */
package com.dorrobex.modulequbianad;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qubian.mob.AdManager;
import com.qubian.mob.utils.RequestPermission;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to one UZWebView, and its two maps are instance fields, so containers and
 * ids tracked by one module instance are not seen by another.
 */
public class APIModuleDemo extends UZModule {
    /**
     * Passed to RequestPermission.setPermissionsContact at the start of every ad-loading method,
     * just before RequestPermissionIfNecessary is called with the current activity. It is static,
     * so all module instances share this one array.
     */
    private static String[] permissions_contact = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Main ad containers by id. A splash, banner, native or draw-feed call adds one entry, which
     * stays until a failure or dismiss handler, ad_removeView or ad_destroyNativeAll removes it.
     */
    private  ArrayMap<String,MyContainer> mMyContainers;
    /**
     * Click-blocking overlays by id. Only ad_native adds entries, under the same id as its main
     * container, so both maps can be updated together by key.
     */
    private  ArrayMap<String,MyContainer> mMyContainers2;
    public APIModuleDemo(UZWebView webView) {
        super(webView);
        // android.util.ArrayMap exists from API 19 (KITKAT). Below that both maps stay null, which
        // ad_removeView tests before use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mMyContainers = new ArrayMap<>();
            mMyContainers2 = new ArrayMap<>();
        }
    }
    /**
     * Asks the SDK to destroy every feed ad, then takes every tracked container of every ad type
     * out of the window and forgets it. After this no earlier id is found by ad_moveView or
     * ad_removeView.
     */
    public void jsmethod_ad_destroyNativeAll(final UZModuleContext moduleContext) {
        // The SDK call comes first and the containers are detached afterwards. The maps are
        // cleared only after both loops, so neither loop walks a map that is changing under it.
        AdManager.destroyFeedAdAll();
        for (MyContainer container : mMyContainers.values()) {
            removeViewFromCurWindow(container);
        }
        for (MyContainer container : mMyContainers2.values()) {
            removeViewFromCurWindow(container);
        }
        mMyContainers.clear();
        mMyContainers2.clear();
    }
    /**
     * Converts a dp count to pixels for the page and replies once with {px}.
     */
    public void jsmethod_dp2px(final UZModuleContext moduleContext){
        // The dp value is read with optInt, so it arrives as a whole number and is only widened to
        // float for DensityUtil.
        float dp = moduleContext.optInt("dp");
        int px = DensityUtil.dp2px(context(),dp);
        JSONObject ret = new JSONObject();
        try {
            ret.put("px",px);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is sent with true as the second argument, as in px2dp, unlike the id replies
        // of the ad methods.
        moduleContext.success(ret,true);
    }
    /**
     * Converts a pixel count to dp for the page and replies once with {dp}.
     */
    public void jsmethod_px2dp(final UZModuleContext moduleContext){
        float px = moduleContext.optInt("px");
        // The float result of DensityUtil.px2dp is cast to int, which drops the fraction toward
        // zero; for example, 2.9 becomes 2.
        int dp = (int) DensityUtil.px2dp(context(),px);
        JSONObject ret = new JSONObject();
        try {
            ret.put("dp",dp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret,true);
    }
    /**
     * Briefly shows every native-ad overlay, which blocks taps on the ad beneath it, and hides
     * each one again after a delay.
     */
    public void jsmethod_ad_setVisibility(final UZModuleContext moduleContext) {
        // Show time in milliseconds. 0 is taken to mean not given and becomes 500, so {interval:
        // 0} cannot ask for an immediate hide.
        int interval = moduleContext.optInt("interval");
        if(interval == 0){
            interval = 500;
        }
        // Only native-ad overlays are affected. They are shown at once, and a separate delayed
        // hide is scheduled for each of them.
        Set<String> keys = mMyContainers2.keySet();
        for (String key : keys) {
            // The key comes from the map's own key set, so this lookup finds an entry.
            final MyContainer container = mMyContainers2.get(key);
            container.setVisibility(View.VISIBLE);
            // new Handler() binds to the calling thread's Looper, so this method has to run on a
            // thread that has one, such as the main thread, and the hide runs there after interval
            // ms. If the method is called again before a hide fires, the overlays are shown again,
            // but the earlier hide still fires at its own time.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    container.setVisibility(View.INVISIBLE);
                }
            }, interval);
        }
    }
    /**
     * Removes one ad's container, plus a native ad's overlay, from the window and from both maps;
     * given no id, it picks an entry by index instead.
     */
    public void jsmethod_ad_removeView(final UZModuleContext moduleContext){
        String id = moduleContext.optString("id");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Nothing happens when no container is tracked. The size check also keeps size()-1
            // below from being -1.
            if (mMyContainers!=null&&mMyContainers.size()>0){
                if (TextUtils.isEmpty(id)){
                    // ArrayMap keeps its entries sorted by key hash, not by insertion order, so
                    // with no id the entry at the last index is removed, which need not be the
                    // most recently added container. A native ad's overlay goes with it.
                    removeViewFromCurWindow(mMyContainers.valueAt(mMyContainers.size()-1));
                    // The overlay is looked up by the key at the last index before removeAt on the
                    // next line shifts that index. For a key that is not a native ad, remove finds
                    // no overlay and returns null.
                    removeViewFromCurWindow(mMyContainers2.remove(mMyContainers.keyAt(mMyContainers.size()-1)));
                    mMyContainers.removeAt(mMyContainers.size()-1);
                }else {
                    // With an id, both maps are looked up. An id from a non-native ad has no
                    // overlay entry, and an unknown id has neither.
                    MyContainer myContainer = mMyContainers.get(id);
                    MyContainer myContainer2 = mMyContainers2.get(id);
                    removeViewFromCurWindow(myContainer);
                    removeViewFromCurWindow(myContainer2);
                    // The map entries are dropped after the views are detached. Removing a key
                    // that is absent leaves the map unchanged.
                    mMyContainers.remove(id);
                    mMyContainers2.remove(id);
                }
            }
        }
    }
    /**
     * Moves an ad's container, and a native ad's overlay, to a new offset given in dp.
     */
    public void jsmethod_ad_moveView(final UZModuleContext moduleContext){
        String id = moduleContext.optString("id");
        // Only containers tracked by this instance can be moved. An unknown or empty id matches
        // neither map, and both null checks below then skip all work.
        final MyContainer container = mMyContainers.get(id);
        final MyContainer container2 = mMyContainers2.get(id);
        if (container!=null){
            // x and y are read as dp and converted to pixels with DensityUtil before they are
            // stored in the layout params.
            int x = moduleContext.optInt("x");
            int y = moduleContext.optInt("y");
            int make_x = DensityUtil.dp2px(context(),x);
            int make_y = DensityUtil.dp2px(context(),y);
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // RelativeLayout.LayoutParams, which the ad methods create, is a MarginLayoutParams,
            // so changing its margins moves the container. The AbsoluteLayout branch places a
            // container whose params are of that type by x and y. Params of any other type are
            // left unchanged.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) layoutParams;
                layoutParams1.leftMargin = make_x;
                layoutParams1.topMargin = make_y;
                // setLayoutParams is called after the fields are changed in place because it makes
                // the view request a new layout. Editing the params object alone does not move the
                // view on screen.
                container.setLayoutParams(layoutParams1);
            }else if (layoutParams instanceof AbsoluteLayout.LayoutParams){
                AbsoluteLayout.LayoutParams layoutParams1 = (AbsoluteLayout.LayoutParams) layoutParams;
                layoutParams1.x = make_x;
                layoutParams1.y = make_y;
                container.setLayoutParams(layoutParams1);
            }
        }
        // The native overlay gets the same offset so it stays over the ad it covers. For other ad
        // types container2 is null, and this block is skipped.
        if (container2!=null){
            int x = moduleContext.optInt("x");
            int y = moduleContext.optInt("y");
            int make_x = DensityUtil.dp2px(context(),x);
            int make_y = DensityUtil.dp2px(context(),y);
            ViewGroup.LayoutParams layoutParams = container2.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) layoutParams;
                layoutParams1.leftMargin = make_x;
                layoutParams1.topMargin = make_y;
                container2.setLayoutParams(layoutParams1);
            }else if (layoutParams instanceof AbsoluteLayout.LayoutParams){
                AbsoluteLayout.LayoutParams layoutParams1 = (AbsoluteLayout.LayoutParams) layoutParams;
                layoutParams1.x = make_x;
                layoutParams1.y = make_y;
                container2.setLayoutParams(layoutParams1);
            }
        }
    }
    /**
     * A plain FrameLayout with nothing added. Every view this module places in the window and
     * keeps in the maps is of this type.
     */
    class MyContainer extends FrameLayout{
        public MyContainer(Context context) {
            super(context);
        }
    }
    /**
     * Places a splash ad container at the given size and offset, returns its id, then loads the ad
     * into it and forwards the SDK events.
     */
    public void jsmethod_ad_splash(final UZModuleContext moduleContext) {
        RequestPermission.setPermissionsContact(permissions_contact);
        RequestPermission.RequestPermissionIfNecessary(activity());
        String adId = moduleContext.optString("adId");
        String channelNum = moduleContext.optString("channelNum");
        String channelVersion = moduleContext.optString("channelVersion");
        String frameName = moduleContext.optString("frameName");
        // fixed defaults to true. Together with frameName it is passed straight to
        // insertViewToCurWindow.
        boolean fixed = moduleContext.optBoolean("fixed", true);
        int wDefault = moduleContext.optInt("w");
        // -1 only fills the variable; both branches below assign the real height.
        int hDefault = -1;
        String h_temp = moduleContext.optString("h");
        // "h" may be a percentage of the screen height, e.g. "50%"
        if (h_temp.contains("%")){
            // The "%" must be the last character and the rest a number. For example "12.5%" on a
            // 1920 px tall display gives 0.125 * 1920 = 240 px. "%" or "50%x" make parseFloat
            // throw NumberFormatException.
            float h_definite = Float.parseFloat(h_temp.substring(0,h_temp.length()-1))/100f;
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)context().getSystemService(Context.WINDOW_SERVICE);
            // The metrics of the default display supply its full height in pixels.
            windowManager.getDefaultDisplay().getMetrics(dm);
            // The cast truncates, so "33.3%" on a 1920 px display gives (int) 639.36 = 639.
            hDefault = (int)(dm.heightPixels * h_definite);
        }else {
            // Without "%", h is a plain pixel count read as an int.
            hDefault = moduleContext.optInt("h");
        }
        int xDefault = moduleContext.optInt("x");
        int yDefault = moduleContext.optInt("y");
        // The UUID text minus its four hyphens gives a random 32-hex-character key, which is used
        // for both maps and handed to JavaScript.
        final String id = UUID.randomUUID().toString().replace("-","");
        //获取广告展示布局
        final MyContainer mSplashContainer = new MyContainer(context());
        // The container is registered before it is inserted and before loading, so ad_moveView and
        // ad_removeView work on it as soon as JavaScript has the id.
        mMyContainers.put(id,mSplashContainer);
        // A w or h of 0 (not given) becomes MATCH_PARENT, so a bare call fills the parent. A
        // percentage that works out to 0 px, such as "0%", also ends up as MATCH_PARENT.
        wDefault = wDefault == 0?ViewGroup.LayoutParams.MATCH_PARENT:wDefault;
        hDefault = hDefault == 0?ViewGroup.LayoutParams.MATCH_PARENT:hDefault;
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(wDefault,hDefault);
        // x and y go into the margins as given, with no dp conversion.
        layoutParams.leftMargin = xDefault;
        layoutParams.topMargin = yDefault;
        // The container is in the window before it is handed to the SDK, together with the
        // frameName, fixed and true arguments.
        insertViewToCurWindow(mSplashContainer,layoutParams,frameName,fixed,true);
        JSONObject ret = new JSONObject();
        try {
            ret.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first reply on this callback is {id}, sent with false. The ad events below arrive
        // later on the same callback.
        moduleContext.success(ret, false);

        //广告加载
        AdManager.loadSplashAd(adId, channelNum, channelVersion,
                activity(), mSplashContainer, new AdManager.SplashAdLoadListener() {
                    @Override
                    public void onAdFail(String s) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", -1);
                            ret.put("msg", "广告请求错误");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // On failure the reply goes out first, and then the container is detached
                        // and its id forgotten. A later ad_removeView with this id therefore finds
                        // nothing.
                        moduleContext.success(ret, false);
                        removeViewFromCurWindow(mSplashContainer);
                        mMyContainers.remove(id);
                    }
                    @Override
                    public void onAdClicked() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 2);
                            ret.put("msg", "广告被点击");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                    @Override
                    public void onAdDismiss() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 0);
                            ret.put("msg", "广告被关闭");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Dismiss reports tag 0 but leaves the container in the window and in
                        // mMyContainers. ad_removeView or ad_destroyNativeAll takes it out.
                        moduleContext.success(ret, true);
                    }
                    @Override
                    public void onAdExposure() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 1);
                            ret.put("msg", "广告请求成功并展现");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);

                    }
                });
    }

    /**
     * Places a banner container at the given width and offset, returns its id, then loads a banner
     * of the same width into it.
     */
    public void jsmethod_ad_banner(final UZModuleContext moduleContext) {
        RequestPermission.setPermissionsContact(permissions_contact);
        RequestPermission.RequestPermissionIfNecessary(activity());
        String adId = moduleContext.optString("adId");
        String channelNum = moduleContext.optString("channelNum");
        String channelVersion = moduleContext.optString("channelVersion");
        String frameName = moduleContext.optString("frameName");
        boolean fixed = moduleContext.optBoolean("fixed", true);
        int wDefault = moduleContext.optInt("w");
        int xDefault = moduleContext.optInt("x");
        int yDefault = moduleContext.optInt("y");
        // Width defaults to 450 px when w is 0.
        wDefault = wDefault == 0?450:wDefault;
        final String id = UUID.randomUUID().toString().replace("-","");
        //获取广告展示布局
        final MyContainer mBannerContainer = new MyContainer(context());
        mMyContainers.put(id,mBannerContainer);
        // Height is fixed at WRAP_CONTENT, so the banner's container takes the height of whatever
        // the SDK puts inside it.
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(wDefault, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = xDefault;
        layoutParams.topMargin = yDefault;
        insertViewToCurWindow(mBannerContainer,layoutParams,frameName,fixed,true);
        JSONObject ret = new JSONObject();
        try {
            ret.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, false);

        //广告加载
        AdManager.loadBannerAd(adId, channelNum, channelVersion,
                wDefault, activity(), mBannerContainer, new AdManager.BannerAdLoadListener() {
                    @Override
                    public void onAdFail(String s) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", -1);
                            ret.put("msg", "广告请求错误");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                        removeViewFromCurWindow(mBannerContainer);
                        mMyContainers.remove(id);
                    }
                    @Override
                    public void onAdClicked() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 2);
                            ret.put("msg", "广告被点击");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                    @Override
                    public void onAdDismiss() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 0);
                            ret.put("msg", "广告被关闭");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                        // A dismissed banner is taken out of the window and the map, so its id no
                        // longer works for ad_moveView or ad_removeView.
                        removeViewFromCurWindow(mBannerContainer);
                        mMyContainers.remove(id);
                    }

                    @Override
                    public void onAdExposure() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 1);
                            ret.put("msg", "广告请求成功并展现");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                });
    }

    /**
     * Places a native-ad container and a hidden overlay of the same size and offset, returns the
     * shared id, then loads a feed ad into the container.
     */
    public void jsmethod_ad_native(final UZModuleContext moduleContext) {
        RequestPermission.setPermissionsContact(permissions_contact);
        RequestPermission.RequestPermissionIfNecessary(activity());
        final String adId = moduleContext.optString("adId");
        final String channelNum = moduleContext.optString("channelNum");
        final String channelVersion = moduleContext.optString("channelVersion");
        final String frameName = moduleContext.optString("frameName");
        final boolean fixed = moduleContext.optBoolean("fixed", true);
        int wDefault = moduleContext.optInt("w");
        // h stays 0 when not given. The layout below turns 0 into MATCH_PARENT, but loadFeedAd
        // receives the raw value.
        final int hDefault = moduleContext.optInt("h");
        int xDefault = moduleContext.optInt("x");
        int yDefault = moduleContext.optInt("y");
        // Width defaults to 450 px when w is 0, and this same width goes to the SDK.
        wDefault = wDefault == 0?450:wDefault;
        final String id = UUID.randomUUID().toString().replace("-","");
        //获取广告展示布局
        final MyContainer mNativeContainer = new MyContainer(context());
        // The ad container goes into mMyContainers and its overlay into mMyContainers2 under the
        // same id. That shared key lets ad_moveView, ad_removeView, ad_setVisibility and the
        // failure and dismiss handlers find the pair.
        mMyContainers.put(id,mNativeContainer);
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(wDefault, hDefault==0?ViewGroup.LayoutParams.MATCH_PARENT:hDefault);
        layoutParams.leftMargin = xDefault;
        layoutParams.topMargin = yDefault;
        insertViewToCurWindow(mNativeContainer,layoutParams,frameName,fixed,true);
        // Hidden overlay over the ad that swallows clicks while shown by ad_setVisibility
        MyContainer mNativeContainer2 = new MyContainer(context());
        // The empty listener makes the overlay clickable, so while it is visible, taps on it are
        // consumed there and do not reach the ad below.
        mNativeContainer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mMyContainers2.put(id,mNativeContainer2);
        // A new params object is built for the overlay rather than reusing the first, so each view
        // owns its own params and ad_moveView edits them separately.
        layoutParams =  new RelativeLayout.LayoutParams(wDefault, hDefault==0?ViewGroup.LayoutParams.MATCH_PARENT:hDefault);
        layoutParams.leftMargin = xDefault;
        layoutParams.topMargin = yDefault;
        // The overlay is inserted after the ad container, with identical size, offset, frameName
        // and fixed flag.
        insertViewToCurWindow(mNativeContainer2,layoutParams,frameName,fixed,true);
        // It is hidden straight after insertion and becomes visible only through ad_setVisibility.
        mNativeContainer2.setVisibility(View.INVISIBLE);
        JSONObject ret = new JSONObject();
        try {
            ret.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, false);

        //广告加载
        AdManager.loadFeedAd(adId, channelNum, channelVersion,
                wDefault, hDefault, activity(), mNativeContainer, new AdManager.FeedAdLoadListener() {

                    @Override
                    public void onAdFail(String s) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", -1);
                            ret.put("msg", "广告请求错误");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Failure and dismiss both detach the ad container and its overlay and
                        // drop both map entries for this id.
                        moduleContext.success(ret, true);
                        removeViewFromCurWindow(mNativeContainer);
                        removeViewFromCurWindow(mNativeContainer2);
                        mMyContainers.remove(id);
                        mMyContainers2.remove(id);
                    }
                    @Override
                    public void onAdClicked() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 2);
                            ret.put("msg", "广告被点击");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                    @Override
                    public void onAdDismiss() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 0);
                            ret.put("msg", "广告被关闭");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                        removeViewFromCurWindow(mNativeContainer);
                        removeViewFromCurWindow(mNativeContainer2);
                        mMyContainers.remove(id);
                        mMyContainers2.remove(id);
                    }
                    @Override
                    public void onAdExposure() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 1);
                            ret.put("msg", "广告请求成功并展现");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }

                    // Video readiness and completion send nothing to JavaScript.
                    @Override
                    public void onVideoReady() {

                    }
                    @Override
                    public void onVideoComplete() {

                    }


                });
    }

    /**
     * Loads an interaction ad and forwards its events; there is no container, no id reply and no
     * entry in the maps.
     */
    public void jsmethod_ad_interaction(final UZModuleContext moduleContext) {
        RequestPermission.setPermissionsContact(permissions_contact);
        RequestPermission.RequestPermissionIfNecessary(activity());
        String adId = moduleContext.optString("adId");
        String channelNum = moduleContext.optString("channelNum");
        String channelVersion = moduleContext.optString("channelVersion");
        // A fixed 600 is passed to the SDK along with the ids and the current activity. The
        // JavaScript callback receives only the tag events.
        AdManager.loadInteractionAd(adId, channelNum, channelVersion, 600,
                activity(), new AdManager.InteractionAdLoadListener() {

                    @Override
                    public void onAdFail(String s) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", -1);
                            ret.put("msg", "广告请求错误");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                    }
                    @Override
                    public void onAdClicked() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 2);
                            ret.put("msg", "广告被点击");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                    @Override
                    public void onAdDismiss() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 0);
                            ret.put("msg", "广告被关闭");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                    }

                    @Override
                    public void onAdExposure() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 1);
                            ret.put("msg", "广告请求成功并展现");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                    @Override
                    public void onVideoReady() {

                    }
                    @Override
                    public void onVideoComplete() {

                    }
                });
    }

    /**
     * Loads a vertical reward video and starts playing it once the SDK reports it cached,
     * forwarding events including the reward.
     */
    public void jsmethod_ad_rewardvideo(final UZModuleContext moduleContext) {
        RequestPermission.setPermissionsContact(permissions_contact);
        RequestPermission.RequestPermissionIfNecessary(activity());

        String adId = moduleContext.optString("adId");
        String channelNum = moduleContext.optString("channelNum");
        String channelVersion = moduleContext.optString("channelVersion");
        // No user id is sent, and the orientation is fixed to vertical video.
        String userId = "";
        AdManager.Orientation orientation = AdManager.Orientation.VIDEO_VERTICAL;
        // This only loads the video; playback is started by onRewardVideoCached below.
        AdManager.loadRewardVideoAd(adId, channelNum, channelVersion, userId, orientation,
                activity(), new AdManager.RewardVideoAdLoadListener() {
                    @Override
                    public void onAdFail(String s) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", -1);
                            ret.put("msg", "广告请求错误");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                    }
                    @Override
                    public void onAdExposure() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 1);
                            ret.put("msg", "广告请求成功并展现");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                    @Override
                    public void onAdClick() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 2);
                            ret.put("msg", "广告被点击");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                    @Override
                    public void onAdClose() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 0);
                            ret.put("msg", "广告被关闭");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                    }
                    @Override
                    public void onRewardVerify() {
                        JSONObject ret = new JSONObject();
                        try {
                            // Tag 3 is used only by the two reward-video listeners, to report the
                            // reward.
                            ret.put("tag", 3);
                            ret.put("msg", "激励视频广告发送奖励");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                    @Override
                    public void onRewardVideoCached() {
                        // Playback uses the activity that is current when the cache callback runs,
                        // not the one from the time of the load call.
                        AdManager.playRewardVideoAd(activity());
                    }
                });
    }

    /**
     * Loads a vertical reward video through loadPlayRewardVideoAd and forwards the same events as
     * ad_rewardvideo.
     */
    public void jsmethod_ad_rewardvideo_playNow(final UZModuleContext moduleContext) {
        RequestPermission.setPermissionsContact(permissions_contact);
        RequestPermission.RequestPermissionIfNecessary(activity());

        String adId = moduleContext.optString("adId");
        String channelNum = moduleContext.optString("channelNum");
        String channelVersion = moduleContext.optString("channelVersion");
        String userId = "";
        AdManager.Orientation orientation = AdManager.Orientation.VIDEO_VERTICAL;
        // Unlike ad_rewardvideo, its onRewardVideoCached below does nothing, so this method never
        // calls playRewardVideoAd itself.
        AdManager.loadPlayRewardVideoAd(adId, channelNum, channelVersion, userId, orientation,
                activity(), new AdManager.RewardVideoAdLoadListener() {
                    @Override
                    public void onAdFail(String s) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", -1);
                            ret.put("msg", "广告请求错误");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                    }
                    @Override
                    public void onAdExposure() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 1);
                            ret.put("msg", "广告请求成功并展现");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                    @Override
                    public void onAdClick() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 2);
                            ret.put("msg", "广告被点击");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                    @Override
                    public void onAdClose() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 0);
                            ret.put("msg", "广告被关闭");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                    }
                    @Override
                    public void onRewardVerify() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 3);
                            ret.put("msg", "激励视频广告发送奖励");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                    @Override
                    public void onRewardVideoCached() {

                    }
                });
    }

    /**
     * Loads a vertical full-screen video with no container or id. Caching and completion send
     * nothing to JavaScript.
     */
    public void jsmethod_ad_fullscreenvideo(final UZModuleContext moduleContext) {
        RequestPermission.setPermissionsContact(permissions_contact);
        RequestPermission.RequestPermissionIfNecessary(activity());
        String adId = moduleContext.optString("adId");
        String channelNum = moduleContext.optString("channelNum");
        String channelVersion = moduleContext.optString("channelVersion");
        AdManager.Orientation orientation = AdManager.Orientation.VIDEO_VERTICAL;
        AdManager.loadFullScreenVideoAd(adId, channelNum, channelVersion,orientation,
                activity(), new AdManager.FullScreenVideoAdLoadListener() {

                    @Override
                    public void onAdFail(String s) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", -1);
                            ret.put("msg", "广告请求错误");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                    }
                    @Override
                    public void onAdExposure() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 1);
                            ret.put("msg", "广告请求成功并展现");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                    @Override
                    public void onAdClick() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 2);
                            ret.put("msg", "广告被点击");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                    @Override
                    public void onAdClose() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 0);
                            ret.put("msg", "广告被关闭");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                    }
                    @Override
                    public void onVideoComplete() {

                    }
                    @Override
                    public void onFullScreenVideoCached() {

                    }
                });
    }

    /**
     * Places a draw-feed container at the given size and offset, returns its id, then loads a
     * draw-feed ad into it.
     */
    public void jsmethod_ad_expressdrawfeed(final UZModuleContext moduleContext) {
        RequestPermission.setPermissionsContact(permissions_contact);
        RequestPermission.RequestPermissionIfNecessary(activity());
        String adId = moduleContext.optString("adId");
        String channelNum = moduleContext.optString("channelNum");
        String channelVersion = moduleContext.optString("channelVersion");
        String frameName = moduleContext.optString("frameName");
        boolean fixed = moduleContext.optBoolean("fixed", true);
        int wDefault = moduleContext.optInt("w");
        int hDefault = moduleContext.optInt("h");
        int xDefault = moduleContext.optInt("x");
        int yDefault = moduleContext.optInt("y");
        // A w of 0 becomes MATCH_PARENT here, not 450 as for banner and native ads.
        wDefault = wDefault == 0?ViewGroup.LayoutParams.MATCH_PARENT:wDefault;
        final String id = UUID.randomUUID().toString().replace("-","");
        //获取广告展示布局
        final MyContainer mDrawfeedContainer = new MyContainer(context());
        mMyContainers.put(id,mDrawfeedContainer);
        // An h of 0 becomes MATCH_PARENT for the layout, while loadDrawFeedAd below receives the
        // raw hDefault.
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(wDefault,hDefault == 0?ViewGroup.LayoutParams.MATCH_PARENT:hDefault);
        layoutParams.leftMargin = xDefault;
        layoutParams.topMargin = yDefault;
        insertViewToCurWindow(mDrawfeedContainer,layoutParams,frameName,fixed,true);
        JSONObject ret = new JSONObject();
        try {
            ret.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, false);
        //广告加载
        AdManager.loadDrawFeedAd(adId, channelNum, channelVersion, hDefault, activity(),
                mDrawfeedContainer, new AdManager.DrawFeedAdLoadListener() {
                    @Override
                    public void onAdFail(String s) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", -1);
                            ret.put("msg", "广告请求错误");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, true);
                        removeViewFromCurWindow(mDrawfeedContainer);
                        mMyContainers.remove(id);
                    }

                    @Override
                    public void onRenderSuccess() {//模板广告渲染成功
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 1);
                            ret.put("msg", "广告请求成功并展现");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }

                    // A render failure sends nothing to JavaScript and leaves the container
                    // tracked; only onAdFail removes it.
                    @Override
                    public void onRenderFail() {//模板广告渲染失败

                    }

                    @Override
                    public void onAdClicked() {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("tag", 2);
                            ret.put("msg", "广告被点击");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }
                });
    }
}
