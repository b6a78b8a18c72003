/*
 * Checks the ad plug-in that the game drives through AdManager's static methods, with ad-service
 * answers that arrive after a load delay. setUp clears the four cached ads, builds a game
 * activity, calls Init on it and registers a listener that records each callback as name:type.
 * Tests then request a slot with InitSubBuAD, wait for the recorded events with await and show or
 * hide ads by type. They check the listener events, the messages logged to Unity and the views
 * Init added to the game view. As the event strings show, the types are numbered 1 banner, 2 full
 * screen, 3 reward video and 4 feed.
 */
package com.talnerix.buad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Synchronized because callbacks may append while await counts entries on the test thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        // The cached ads are static and outlive the test's activity, so each test starts with none
        // loaded.
        for (String field : new String[] {"mBannerAD", "mFullScreenAD", "mRewardAD", "mFeedAD"}) {
            ReflectionHelpers.setStaticField(AdManager.class, field, null);
        }
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        AdManager.Init(activity, "5001", "Game", true);
        AdManager.SetListener(new AdManager.BuAdListener() {
            public void OnAdLoaded(int type) { events.add("OnAdLoaded:" + type); }
            public void OnAdLoadFailed(int type) { events.add("OnAdLoadFailed:" + type); }
            public void OnAdClick(int type) { events.add("OnAdClick:" + type); }
            public void OnAdShow(int type) { events.add("OnAdShow:" + type); }
            public void OnAdClose(int type) { events.add("OnAdClose:" + type); }
            public void OnAdComplete(int type) { events.add("OnAdComplete:" + type); }
        });
    }

    /** Lets real time pass for the plug-in's timers and ad-service time for its answers. */
    private void await(String event, int times) throws InterruptedException {
        // Polls for up to 300 rounds of 50 ms, about 15 s of real time. Each round also advances
        // the main looper by one load delay, and the loop fails, listing the events seen so far,
        // if the count is never reached.
        for (int n = 0; Collections.frequency(events, event) < times; n++) {
            assertTrue("no " + event + " in " + events, n < 300);
            Thread.sleep(50);
            shadowMainLooper().idleFor(Duration.ofMillis(TTAdNative.LOAD_DELAY_MS));
        }
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Messages to Unity are logged under UnityPlayer.TAG in the form
        // BuAdListener.Callback(type).
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private ViewGroup gameView() {
        // The game's own view is the first child of the content frame. Init adds the banner layer
        // at index 0 and the feed layer at index 1 inside it.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void initAddsTheHiddenBannerAndFeedLayersToTheGameView() {
        // Init alone adds both layers, and both stay hidden until an ad is shown.
        assertEquals(2, gameView().getChildCount());
        ViewGroup feedLayer = (ViewGroup) gameView().getChildAt(1);
        assertEquals(View.GONE, gameView().getChildAt(0).getVisibility());
        assertEquals(View.GONE, feedLayer.getVisibility());
        // The feed layer's first child holds a GIF view with a background, the glow frame around
        // the feed ad.
        View glow = ((ViewGroup) feedLayer.getChildAt(0)).getChildAt(0);
        assertTrue(glow instanceof GifImageView);
        assertTrue(glow.getBackground() != null);
    }

    @Test
    public void bannerIsShownAtTheBottomOfTheGameViewOnceLoaded() throws Exception {
        AdManager.InitSubBuAD(AdManager.Banner, "banner-1");
        await("OnAdLoaded:1", 1);
        assertTrue(unityMessages().contains("BuAdListener.OnAdLoaded(1)"));
        ViewGroup bannerLayer = (ViewGroup) gameView().getChildAt(0);
        assertEquals(View.VISIBLE, bannerLayer.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerLayer.getChildAt(0).getLayoutParams();
        // The banner view is pinned to the bottom of its layer.
        assertTrue(params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);

        AdManager.HideAd(AdManager.Banner);
        assertEquals("only the feed can be hidden", View.VISIBLE, bannerLayer.getVisibility());

        // Two seconds of looper time with the banner showing bring no second load. Only ShowAd
        // asks for the next banner, and only once.
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        assertEquals("a loaded banner asks for no other", 1, Collections.frequency(events, "OnAdLoaded:1"));
        AdManager.ShowAd(AdManager.Banner);
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        assertEquals("showing fetches the next banner once", 2, Collections.frequency(events, "OnAdLoaded:1"));
    }

    private void showsCompletesClosesAndReloads(int type, String slot) throws Exception {
        AdManager.InitSubBuAD(type, slot);
        await("OnAdLoaded:" + type, 1);
        assertTrue(AdManager.IsAdReady(type));
        AdManager.ShowAd(type);
        // Showing runs at once: show, complete and close follow in that order with nothing in
        // between.
        List<String> shown = new ArrayList<>(events.subList(events.indexOf("OnAdShow:" + type), events.size()));
        assertEquals(List.of("OnAdShow:" + type, "OnAdComplete:" + type, "OnAdClose:" + type), shown);
        List<String> unity = unityMessages();
        assertTrue(unity.containsAll(List.of("BuAdListener.OnAdShow(" + type + ")",
                "BuAdListener.OnAdComplete(" + type + ")", "BuAdListener.OnAdClose(" + type + ")")));
        assertFalse("a shown ad is used up", AdManager.IsAdReady(type));
        // A second ShowAd with nothing loaded shows nothing, yet a new load still follows the
        // close.
        AdManager.ShowAd(type);
        assertEquals(1, Collections.frequency(events, "OnAdShow:" + type));
        await("OnAdLoaded:" + type, 2);
        assertTrue(AdManager.IsAdReady(type));
    }

    @Test
    public void fullScreenVideoShowsCompletesClosesAndReloads() throws Exception {
        showsCompletesClosesAndReloads(AdManager.FullScreen, "full-1");
    }

    @Test
    public void rewardVideoShowsCompletesClosesAndReloads() throws Exception {
        showsCompletesClosesAndReloads(AdManager.RewardVideo, "reward-1");
    }

    @Test
    public void feedIsShownInItsGlowFrameThenHiddenAndReloaded() throws Exception {
        // Before any feed is loaded, ShowAd leaves the layer hidden.
        AdManager.ShowAd(AdManager.Feed);
        ViewGroup feedLayer = (ViewGroup) gameView().getChildAt(1);
        assertEquals("nothing loaded yet", View.GONE, feedLayer.getVisibility());

        AdManager.InitSubBuAD(AdManager.Feed, "feed-1");
        await("OnAdLoaded:4", 1);
        AdManager.ShowAd(AdManager.Feed);
        assertEquals(View.VISIBLE, feedLayer.getVisibility());
        // The loaded feed ad sits in the layer's second child and has a width of 800 in its layout
        // params.
        View ad = ((ViewGroup) feedLayer.getChildAt(1)).getChildAt(0);
        assertEquals(800, ad.getLayoutParams().width);
        // A click on the ad is passed to Unity as OnAdClick(4).
        ad.performClick();
        assertTrue(unityMessages().contains("BuAdListener.OnAdClick(4)"));

        // Hiding the feed removes it from view, and a fresh feed load follows, as the second
        // OnAdLoaded:4 shows.
        AdManager.HideAd(AdManager.Feed);
        assertEquals(View.GONE, feedLayer.getVisibility());
        await("OnAdLoaded:4", 2);
    }

    @Test
    public void refusedLoadIsReportedAndTriedAgainAfterEightSeconds() throws Exception {
        // An empty slot makes the load fail, and the failure is reported both to the listener and
        // to Unity.
        AdManager.InitSubBuAD(AdManager.FullScreen, "");
        await("OnAdLoadFailed:2", 1);
        assertTrue(unityMessages().contains("BuAdListener.OnAdLoadFailed(2)"));
        assertFalse(AdManager.IsAdReady(AdManager.FullScreen));
        // The retry is timed in real time: the second failure must come at least 7 s after the
        // first, a second's slack on the eight-second delay.
        long failedAt = System.nanoTime();
        await("OnAdLoadFailed:2", 2);
        assertTrue(System.nanoTime() - failedAt >= Duration.ofSeconds(7).toNanos());
    }

    @Test
    public void onlyTheLoadedTypeIsReadyAndUnknownTypesNever() throws Exception {
        AdManager.InitSubBuAD(AdManager.RewardVideo, "reward-2");
        await("OnAdLoaded:3", 1);
        assertTrue(AdManager.IsAdReady(AdManager.RewardVideo));
        assertFalse(AdManager.IsAdReady(AdManager.Banner));
        assertFalse(AdManager.IsAdReady(AdManager.FullScreen));
        assertFalse(AdManager.IsAdReady(AdManager.Feed));
        // An unknown type such as 99 is never ready.
        assertFalse(AdManager.IsAdReady(99));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dip2pxRoundsToTheNearestPixel() {
        // xhdpi has a density of 2. So 10.3 dp gives 20.6 and rounds to 21, and 10.2 dp gives 20.4
        // and rounds to 20.
        assertEquals(21, AdManager.dip2px(activity, 10.3f));
        assertEquals(20, AdManager.dip2px(activity, 10.2f));
    }
}
