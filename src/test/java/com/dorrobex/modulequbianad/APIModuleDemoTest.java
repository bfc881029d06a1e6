/*
 * Each test gets a fresh Robolectric activity with a UZWebView as its content, a listener that
 * records every view put directly into that page, and the module built on it. Results are read as
 * tag numbers: the tests expect 1 on exposure, 2 on click, 3 on reward, 0 on close and -1 when
 * loading fails. The first result also carries an id that moveView and removeView take. Ads in the
 * page are reached through added, and dialog ads through the latest Dialog; both are tapped by
 * their text. Places are checked in px on RelativeLayout params, and qualifiers fix the density
 * where it matters.
 */
package com.dorrobex.modulequbianad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the module as the engine does: a page in an Activity, the module made with it, and
 * jsmethod_<name> called with the JSON arguments. Ad events come from tapping the placeholder ads.
 */
@RunWith(RobolectricTestRunner.class)
public class APIModuleDemoTest {
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * JUnit makes a new instance for each test, so these fields and added start empty, and
     * openPage fills them.
     */
    private Activity activity;
    private UZWebView page;
    private APIModuleDemo module;
    /** Every view the module put into the page, in order, whether or not it is still there. */
    private final List<View> added = new ArrayList<>();

    /** Records what the module sends back to one script callback. */
    private static class Callback extends UZModuleContext {
        /**
         * Every result in the order it was sent, with or without a tag.
         */
        final List<JSONObject> sent = new ArrayList<>();
        /**
         * The delete flag of each result, at the same index as in sent.
         */
        final List<Boolean> done = new ArrayList<>();

        /**
         * Malformed JSON throws here and fails the test before the module is called.
         */
        Callback(String arguments) throws Exception {
            super(new JSONObject(arguments));
        }

        /**
         * Records the result instead of printing it, so it can be checked after the call returns.
         */
        @Override
        public void success(JSONObject ret, boolean delete) {
            sent.add(ret);
            done.add(delete);
        }

        /**
         * Results without a tag are skipped, so only event codes remain, in the order they were
         * sent.
         */
        List<Integer> tags() {
            List<Integer> tags = new ArrayList<>();
            for (JSONObject ret : sent) {
                if (ret.has("tag")) {
                    tags.add(ret.optInt("tag"));
                }
            }
            return tags;
        }

        /**
         * The flag of the latest result. It throws if nothing was sent, so use it only where a
         * result is expected.
         */
        boolean isDone() {
            return done.get(done.size() - 1);
        }

        /**
         * The id comes from the first result. It is empty if that result has none, and the call
         * throws if nothing was sent.
         */
        String id() {
            return sent.get(0).optString("id");
        }
    }

    @Before
    public void openPage() {
        // setup runs create, start and resume, so the activity can show dialogs and request
        // permissions.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new UZWebView(activity);
        activity.setContentView(page);
        // Only direct children of the page are seen: views put into a frame or shown in a dialog
        // are not recorded.
        page.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        module = new APIModuleDemo(page);
    }

    private Callback call(String name, String arguments) throws Exception {
        Callback callback = new Callback(arguments);
        // The method must be public. An exception it throws arrives wrapped in
        // InvocationTargetException and fails the test. Events fired during the call are already
        // recorded when this returns.
        APIModuleDemo.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module, callback);
        return callback;
    }

    /**
     * performClick runs the view's click listener at once, so any result it sends is recorded
     * before the next line.
     */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text + " to tap", view);
        view.performClick();
    }

    /**
     * Searches depth first in child order, checking the root before its children; contentEquals
     * matches any CharSequence text, styled or not.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The latest dialog must still be open; its decor view holds the content for find. If no
     * dialog was ever shown, this throws a NullPointerException.
     */
    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /**
     * Throws ClassCastException if the view's params are of another type.
     */
    private static RelativeLayout.LayoutParams params(View view) {
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    /**
     * All four values are px as stored on the params, with no dp conversion.
     */
    private static void assertPlace(View view, int w, int h, int x, int y) {
        RelativeLayout.LayoutParams params = params(view);
        assertEquals(w, params.width);
        assertEquals(h, params.height);
        assertEquals(x, params.leftMargin);
        assertEquals(y, params.topMargin);
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void splashGoesIntoItsFrameAndReportsEvents() throws Exception {
        RelativeLayout frame = new RelativeLayout(activity);
        // The tag is the name that frameName looks up, so the splash goes into this frame instead
        // of the page.
        frame.setTag("main");
        page.addView(frame);
        Callback splash = call("ad_splash", "{\"adId\":\"s1\",\"frameName\":\"main\",\"w\":300,\"h\":\"50%\",\"x\":10,\"y\":20}");

        // The container is read from the frame, since added only sees the page's own children.
        View container = frame.getChildAt(0);
        // The id in the first result is expected to be 32 characters long.
        assertEquals(32, splash.id().length());
        // At mdpi 1 dp is 1 px. h "50%" is half of the 480 dp height, giving 240, while w, x and y
        // pass through as 300, 10 and 20.
        assertPlace(container, 300, 240, 10, 20);
        // Exposure comes with the load (1), the tap on Ad gives a click (2), and × dismisses (0),
        // which is the result that ends the callback.
        tap(container, "Ad");
        tap(container, "×");
        assertEquals(List.of(1, 2, 0), splash.tags());
        assertTrue(splash.isDone());
        // Robolectric grants none of these by default, so all five are missing and are asked for
        // in this order.
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // With no frameName the splash goes into the page. added.get(0) is the frame, which makes
        // this container index 1, and 12.5% of 480 is 60.
        call("ad_splash", "{\"adId\":\"s2\",\"h\":\"12.5%\"}");
        assertEquals(60, params(added.get(1)).height);
    }

    @Test
    public void splashFillsForZeroSizeAndDropsAFailedContainer() throws Exception {
        // A width and height of 0 are expected to fill the page, placed at 0, 0.
        call("ad_splash", "{\"adId\":\"s1\",\"w\":0,\"h\":0}");
        assertPlace(added.get(0), MATCH, MATCH, 0, 0);

        // An empty adId fails at once in AdManager, so -1 is the only event.
        Callback failed = call("ad_splash", "{\"adId\":\"\",\"x\":3}");
        View container = added.get(1);
        assertEquals(List.of(-1), failed.tags());
        // The failed container is taken out of the page again.
        assertNull(container.getParent());
        // The id is forgotten, so the move is ignored and the left margin stays at the 3 given at
        // load.
        call("ad_moveView", "{\"id\":\"" + failed.id() + "\",\"x\":50,\"y\":50}");
        assertEquals(3, params(container).leftMargin);
    }

    @Test
    public void bannersReportToTheirOwnCallback() throws Exception {
        Callback first = call("ad_banner", "{\"adId\":\"b1\"}");
        Callback second = call("ad_banner", "{\"adId\":\"b2\",\"w\":200,\"x\":5,\"y\":6}");

        // Without w the width is 450, the height wraps the content, and x and y default to 0.
        assertPlace(added.get(0), 450, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
        assertPlace(added.get(1), 200, ViewGroup.LayoutParams.WRAP_CONTENT, 5, 6);
        // Only the second callback gets the click; the first has just its exposure.
        tap(added.get(1), "Ad");
        assertEquals(List.of(1), first.tags());
        assertEquals(List.of(1, 2), second.tags());
        assertNotEquals(first.id(), second.id());
    }

    @Test
    public void closedBannerIsTakenOutAndForgotten() throws Exception {
        Callback banner = call("ad_banner", "{\"adId\":\"b1\"}");
        View container = added.get(0);
        // Closing fires the dismiss, which must take the container out and drop its id.
        tap(container, "×");

        assertEquals(List.of(1, 0), banner.tags());
        assertTrue(banner.isDone());
        assertNull(container.getParent());
        // The move after closing is ignored, so the margin stays 0.
        call("ad_moveView", "{\"id\":\"" + banner.id() + "\",\"x\":50,\"y\":50}");
        assertEquals(0, params(container).leftMargin);
    }

    @Test
    public void nativeAdHasAHiddenOverlayOverItThatGoesWithIt() throws Exception {
        // A native ad puts two views into the page: the container, then an overlay in the same
        // place.
        Callback closed = call("ad_native", "{\"adId\":\"n1\",\"w\":300,\"h\":200,\"x\":10,\"y\":20}");
        View container = added.get(0);
        View overlay = added.get(1);
        assertPlace(container, 300, 200, 10, 20);
        assertPlace(overlay, 300, 200, 10, 20);
        // The overlay starts hidden and lies above the container. Because it is clickable, once
        // visible it takes touches on its area before the ad beneath it.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertTrue(page.indexOfChild(overlay) > page.indexOfChild(container));
        assertTrue(overlay.isClickable());

        // Closing takes the overlay out together with the container.
        tap(container, "Ad");
        tap(container, "×");
        assertEquals(List.of(1, 2, 0), closed.tags());
        assertNull(container.getParent());
        assertNull(overlay.getParent());

        // A failed load leaves neither view in the page. Its container, third in added, was still
        // placed first, 450 wide and full height.
        Callback failed = call("ad_native", "{\"adId\":\"\"}");
        assertEquals(List.of(-1), failed.tags());
        assertEquals(0, page.getChildCount());
        assertPlace(added.get(2), 450, MATCH, 0, 0);
    }

    @Test
    public void drawFeedFillsByDefaultAndDropsAFailedContainer() throws Exception {
        // Without sizes the draw feed fills the page. Its ad has no × because no close action is
        // given for it.
        Callback drawFeed = call("ad_expressdrawfeed", "{\"adId\":\"d1\"}");
        View container = added.get(0);
        assertPlace(container, MATCH, MATCH, 0, 0);
        assertNull(find(container, "×"));
        // 1 is expected before any tap: AdManager has no exposure event for draw feeds and reports
        // render success right after adding the ad. The tap adds 2.
        tap(container, "Ad");
        assertEquals(List.of(1, 2), drawFeed.tags());

        // With an empty adId, the container that was added before loading is taken out again, and
        // the failure ends the callback.
        Callback failed = call("ad_expressdrawfeed", "{\"adId\":\"\",\"w\":100,\"h\":100}");
        assertEquals(List.of(-1), failed.tags());
        assertTrue(failed.isDone());
        assertNull(added.get(1).getParent());
    }

    @Test
    public void interactionIsShownByTheSdk() throws Exception {
        // AdManager shows this ad in its own Dialog, so the test taps inside the dialog and the
        // page stays empty.
        Callback interaction = call("ad_interaction", "{\"adId\":\"i1\"}");
        View ad = dialog();
        tap(ad, "Ad");
        tap(ad, "×");

        assertEquals(List.of(1, 2, 0), interaction.tags());
        assertTrue(interaction.isDone());
        // × dismisses the dialog before the close result is sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, page.getChildCount());
    }

    @Test
    public void rewardVideoPlaysOnceCachedAndRewardsBeforeClose() throws Exception {
        // Loading reports the video as cached, and the module is expected to play it then, so a
        // dialog is already open.
        Callback reward = call("ad_rewardvideo", "{\"adId\":\"r1\"}");
        View ad = dialog();
        tap(ad, "Ad");
        tap(ad, "×");

        // Reward (3) comes before close (0) because × runs onRewardVerify before onAdClose. Only
        // the last result ends the callback.
        assertEquals(List.of(1, 2, 3, 0), reward.tags());
        assertEquals(List.of(false, false, false, true), reward.done);

        Callback failed = call("ad_rewardvideo", "{\"adId\":\"\"}");
        assertEquals(List.of(-1), failed.tags());
        assertTrue(failed.isDone());
    }

    @Test
    public void rewardVideoPlayNowPlaysWithOneCall() throws Exception {
        // One call both loads and plays. With no tap on Ad there is no 2, only exposure, reward
        // and close.
        Callback reward = call("ad_rewardvideo_playNow", "{\"adId\":\"r2\"}");
        tap(dialog(), "×");

        assertEquals(List.of(1, 3, 0), reward.tags());
        assertTrue(reward.isDone());
    }

    @Test
    public void fullScreenVideoReportsEvents() throws Exception {
        Callback video = call("ad_fullscreenvideo", "{\"adId\":\"f1\"}");
        View ad = dialog();
        tap(ad, "Ad");
        tap(ad, "×");

        // The expected events are exposure, click and close, and the close result ends the
        // callback.
        assertEquals(List.of(1, 2, 0), video.tags());
        assertTrue(video.isDone());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void moveViewTakesDpAndMovesTheOverlayToo() throws Exception {
        // At xhdpi (density 2) the load keeps w, h, x and y as given, but moveView takes dp: x 5
        // and y 7 become 10 and 14 px.
        Callback nativeAd = call("ad_native", "{\"adId\":\"n1\",\"w\":300,\"h\":200,\"x\":10,\"y\":20}");
        call("ad_moveView", "{\"id\":\"" + nativeAd.id() + "\",\"x\":5,\"y\":7}");
        // The left margin is 10 both before and after the move, so the top margin shows the
        // change, from 20 to 14. The overlay keeps the same place as the container.
        assertPlace(added.get(0), 300, 200, 10, 14);
        assertPlace(added.get(1), 300, 200, 10, 14);

        // An id that names nothing is ignored.
        call("ad_moveView", "{\"id\":\"unknown\",\"x\":50,\"y\":50}");
        assertPlace(added.get(0), 300, 200, 10, 14);
    }

    @Test
    public void removeViewByIdTakesContainerAndOverlay() throws Exception {
        // Removing the native ad by id takes out both of its views and leaves the banner in place.
        Callback nativeAd = call("ad_native", "{\"adId\":\"n1\",\"h\":100}");
        Callback banner = call("ad_banner", "{\"adId\":\"b1\"}");
        call("ad_removeView", "{\"id\":\"" + nativeAd.id() + "\"}");

        assertNull(added.get(0).getParent());
        assertNull(added.get(1).getParent());
        assertSame(page, added.get(2).getParent());
        // The removed id is forgotten, so the move is ignored, and the banner got no close event
        // from the removal.
        call("ad_moveView", "{\"id\":\"" + nativeAd.id() + "\",\"x\":50,\"y\":50}");
        assertEquals(0, params(added.get(0)).leftMargin);
        assertEquals(List.of(1), banner.tags());
    }

    @Test
    public void removeViewWithoutIdRemovesOneEntryAtATime() throws Exception {
        // Banners have no overlay, so each removal without an id lowers the child count by one.
        call("ad_banner", "{\"adId\":\"b1\"}");
        call("ad_banner", "{\"adId\":\"b2\"}");

        call("ad_removeView", "{}");
        assertEquals(1, page.getChildCount());
        // An empty id is treated as no id.
        call("ad_removeView", "{\"id\":\"\"}");
        assertEquals(0, page.getChildCount());
    }

    @Test
    public void setVisibilityShowsOverlaysThenHidesThemAfterTheInterval() throws Exception {
        // Each native ad adds its container and then its overlay, so the overlays are at indexes 1
        // and 3.
        call("ad_native", "{\"adId\":\"n1\",\"h\":100}");
        call("ad_native", "{\"adId\":\"n2\",\"h\":100}");
        View first = added.get(1);
        View second = added.get(3);

        // Without an interval the overlays are hidden 500 ms after being shown: still visible at
        // 499 ms, hidden at 500 ms.
        call("ad_setVisibility", "{}");
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(View.VISIBLE, second.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.INVISIBLE, first.getVisibility());
        assertEquals(View.INVISIBLE, second.getVisibility());

        // With interval 100 they hide at 100 ms instead.
        call("ad_setVisibility", "{\"interval\":100}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertEquals(View.VISIBLE, first.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.INVISIBLE, first.getVisibility());
    }

    @Test
    public void destroyNativeAllForgetsEveryId() throws Exception {
        // Two native ads (containers at 0 and 2, overlays at 1 and 3) and a banner at 4.
        Callback first = call("ad_native", "{\"adId\":\"n1\",\"h\":100}");
        call("ad_native", "{\"adId\":\"n2\",\"h\":100}");
        Callback banner = call("ad_banner", "{\"adId\":\"b1\"}");
        // AdManager takes every feed ad out of its container, so both native containers end up
        // empty.
        call("ad_destroyNativeAll", "{}");

        assertEquals(0, ((ViewGroup) added.get(0)).getChildCount());
        assertEquals(0, ((ViewGroup) added.get(2)).getChildCount());
        // The moves for a native id and for the banner's id are both ignored, so destroyNativeAll
        // forgets every id, the banner's included.
        call("ad_moveView", "{\"id\":\"" + first.id() + "\",\"x\":50,\"y\":50}");
        call("ad_moveView", "{\"id\":\"" + banner.id() + "\",\"x\":50,\"y\":50}");
        // After that, one removeView without an id must leave the page empty.
        call("ad_removeView", "{}");
        assertEquals(0, params(added.get(0)).leftMargin);
        assertEquals(0, params(added.get(4)).leftMargin);
        assertEquals(0, page.getChildCount());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpAndPxConvertWithTheDensity() throws Exception {
        // At xhdpi 10 dp is 20 px. 25 px is 12.5 dp, which getInt reads as 12.
        assertEquals(20, call("dp2px", "{\"dp\":10}").sent.get(0).getInt("px"));
        Callback dp = call("px2dp", "{\"px\":25}");
        assertEquals(12, dp.sent.get(0).getInt("dp"));
        assertTrue(dp.isDone());
    }
}
