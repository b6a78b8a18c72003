/*
 * Loads, shows and reloads four kinds of SDK ads (banner, full-screen video, reward video and
 * native feed) through static methods and static state, reporting each event both to an optional
 * Java listener and to a Unity GameObject by message. Init must run first: on the UI thread it
 * starts the SDK, stores the Activity, creates the ad loader and adds two hidden overlay layers to
 * the root view. InitSubBuAD or RequestAd then loads an ad by type code and stores the result in a
 * field. ShowAd reads that field, and reloads follow from show, close or hide. Load failures
 * schedule a retry of the same slot.
 */
package com.talnerix.buad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.InvincibleWarriorGames.cashegg.cn.R;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

public class AdManager {

    /**
     * Name of the Unity GameObject that receives every event; the argument is the type code as a
     * string, so a loaded full-screen ad sends ("BuAdListener", "OnAdLoaded", "2").
     */
    private static final String UNITY_OBJ_NAME = "BuAdListener";
    /**
     * Type codes 1 to 4 select a case in every switch below and are the payload of each listener
     * call and Unity message; any other value hits the default branch and does nothing (IsAdReady
     * returns false).
     */
    public static final int Banner = 1;
    public static final int FullScreen = 2;
    public static final int RewardVideo = 3;
    public static final int Feed = 4;

    private static final String TAG = "[ADBridge][BUAD]";

    private static int mAdType = -1;

    /**
     * Set by Init and cast to Activity in GetRootView, ShowFullScreenAd and ShowRewardScreenAd, so
     * the context given to Init has to be an Activity or those casts throw.
     */
    private static Context mContext;
    /**
     * Stays null until the runnable posted by Init has run, and every Request method dereferences
     * it, so no request may start before then.
     */
    private static TTAdNative mTTAdNative;
    private static BuAdListener mListener;

    /**
     * Each field holds the most recently loaded ad of its type; null means nothing is loaded or
     * the last one was already shown.
     */
    private static TTBannerAd mBannerAD;
    private static TTFullScreenVideoAd mFullScreenAD;
    private static TTNativeExpressAd mFeedAD;
    private static TTRewardVideoAd mRewardAD;

    /**
     * mBannerView and mFeedView are full-screen overlay layers added to the root view; mContainer
     * sits inside mFeedView and holds the current feed ad view.
     */
    private static RelativeLayout mBannerView;
    private static RelativeLayout mFeedView;
    private static RelativeLayout mContainer;


    /**
     * Slot ids remembered so that ShowBannerAd and HideFeedAd can request a fresh ad without the
     * caller passing the id again.
     */
    private static String mBannerSlot;
    private static String mFeedSlot;
    private static String mFullScreenSlot;
    private static String mRewardSlot;


    /**
     * Callbacks mirrored to Unity; each receives the type code. OnAdComplete is called only for
     * full-screen and reward video, and feed clicks and shows are not delivered here.
     */
    public interface BuAdListener {
        void OnAdLoaded(int type);

        void OnAdLoadFailed(int type);

        void OnAdClick(int type);

        void OnAdShow(int type);

        void OnAdClose(int type);

        void OnAdComplete(int type);
    }

    /**
     * Posts all setup to the UI thread, so it returns before the SDK, the loader and the overlays
     * exist.
     */
    public static void Init(final Context context, final String appid, final String appName, final boolean debug) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTAdSdk.init(context,
                        new TTAdConfig.Builder()
                                .appId(appid)
                                .useTextureView(true) //使用TextureView控件播放视频
                                .supportMultiProcess(true)  //是否支持多进程，true支持
                                .allowShowNotify(false) //是否允许sdk展示通知栏提示
                                .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                                .titleBarTheme(-1)   //落地页主题
                                .appName(appName)
                                .debug(debug)
                                .needClearTaskReset()
                                .directDownloadNetworkType(4, 5, 3, 2)
                                .build());



                // The context must be stored before InitView, because both overlay builders create
                // views from mContext and GetRootView reads it.
                AdManager.mContext = context;
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);

                InitView();

                Log.d(TAG, "StartInit");
            }
        });
    }

    /**
     * Optional; every callback checks for null, so Unity messages are still sent when no listener
     * is set.
     */
    public static void SetListener(BuAdListener listener) {
        AdManager.mListener = listener;
    }

    private static void InitView() {
        CreateBannerView();
        CreateFeedView();
    }

    /**
     * Records the slot for the type, then requests that ad one second later on a new Timer thread.
     * An unknown type stores nothing and RequestAd then ignores it.
     */
    public static void InitSubBuAD(final int adType, final String slotId) {
        switch (adType) {
            case Banner:
                mBannerSlot = slotId;
                break;
            case FullScreen:
                mFullScreenSlot = slotId;
                break;
            case RewardVideo:
                mRewardSlot = slotId;
                break;
            case Feed:
                mFeedSlot = slotId;
                break;
        }

        // Each call creates its own Timer; the 1000 ms delay gives Init's UI-thread runnable time
        // to create mTTAdNative before RequestAd uses it.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                RequestAd(adType, slotId);
            }
        }, 1000);
    }

    /**
     * An ad counts as ready once its load callback has stored it. A shown full-screen or reward ad
     * is cleared, so it reads as ready again only when the next one loads.
     */
    public static boolean IsAdReady(final int adType) {
        switch (adType) {
            case Banner:
                return mBannerAD != null;
            case FullScreen:
                return mFullScreenAD != null;
            case RewardVideo:
                return mRewardAD != null;
            case Feed:
                return mFeedAD != null;
            default:
                return false;
        }
    }

    /**
     * Banner and feed store the slot here for their later reloads; full-screen and reward keep the
     * slot only in the closures of their load callbacks.
     */
    public static void RequestAd(final int adType, final String slotId) {
        switch (adType) {
            case Banner:
                RequestBannerAD(slotId);
                mBannerSlot = slotId;
                break;
            case FullScreen:
                RequestFullScreenAD(slotId);
                break;
            case RewardVideo:
                RequestRewardAD(slotId);
                break;
            case Feed:
                RequestFeedAD(slotId);
                mFeedSlot = slotId;
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches by type; each show method does nothing when no ad of that type is loaded.
     */
    public static void ShowAd(final int adType) {
        switch (adType) {
            case Banner:
                ShowBannerAd();
                break;
            case FullScreen:
                ShowFullScreenAd();
                break;
            case RewardVideo:
                ShowRewardScreenAd();
                break;
            case Feed:
                ShowFeedAd();
                break;
            default:
                break;
        }
    }

    /**
     * Only the Feed type has a hide action; the other types return without change.
     */
    public static void HideAd(final int adType) {
        switch (adType) {
            case Banner:

                break;
            case FullScreen:

                break;
            case RewardVideo:

                break;
            case Feed:
                HideFeedAd();
                break;
            default:
                break;
        }
    }

    /**
     * Requests one banner for the slot; on success it replaces whatever banner the overlay held,
     * and on failure it keeps retrying.
     */
    private static void RequestBannerAD(final String slotId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .build();

        //banner广告请求
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                // Each SDK event in this class is reported twice, first to the optional Java
                // listener and then to Unity, and the Unity message is sent whether or not a
                // listener exists.
                if (mListener != null) {
                    mListener.OnAdLoadFailed(Banner);
                }
                UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdLoadFailed", String.valueOf(Banner));
                Log.d(TAG, "Banner LoadFailed " + code + ", " + message);
                // Retries with the same slot after FAILED_RETRY_DELAY, on a Timer thread rather
                // than the UI thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {

                        RequestBannerAD(slotId);
                    }
                }, FAILED_RETRY_DELAY);
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ad) {
                if (mListener != null) {
                    mListener.OnAdLoaded(Banner);
                }
                UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdLoaded", String.valueOf(Banner));
                Log.d(TAG, "Banner Loaded ");
                // A newer banner replaces the field, and removeAllViews below keeps exactly one
                // banner view in the overlay.
                mBannerAD = ad;

                if (mBannerAD != null) {
                    mBannerView.removeAllViews();
                    mBannerView.addView(mBannerAD.getBannerView());

                    // Pixel sizes: a 600 by 275 view centred horizontally at the bottom of the
                    // full-screen overlay, lifted 50 px above the edge.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(600, 275);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                    params.bottomMargin = 50;

                    mBannerAD.getBannerView().setLayoutParams(params);

                    // A banner is shown as soon as it loads; only ShowBannerAd requests the next
                    // one.
                    mBannerView.setVisibility(RelativeLayout.VISIBLE);
                }

            }

        });
    }

    /**
     * Loads a full-screen video for the slot. The loaded ad's close callback requests the next
     * one, so the slot keeps cycling after the first show.
     */
    private static void RequestFullScreenAD(final String slotId) {
        //全屏广告请求
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (mListener != null) {
                    mListener.OnAdLoadFailed(FullScreen);
                }
                UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdLoadFailed", String.valueOf(FullScreen));
                Log.d(TAG, "FullScreen LoadFailed " + code + "," + message);

                // Same retry as the banner path; each failure schedules another attempt 8 seconds
                // later, with no limit on the number of attempts.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {

                        RequestFullScreenAD(slotId);
                    }
                }, FAILED_RETRY_DELAY);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The ad is stored before its interaction listener is attached; the listener's
                // close handler captures this request's slotId for the reload.
                mFullScreenAD = ad;
                mFullScreenAD.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        if (mListener != null) {
                            mListener.OnAdShow(FullScreen);
                        }
                        UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdShow", String.valueOf(FullScreen));
                        Log.d(TAG, "FullScreen OnAdShow ");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (mListener != null) {
                            mListener.OnAdClick(FullScreen);
                        }
                        UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdClick", String.valueOf(FullScreen));
                        Log.d(TAG, "FullScreen OnAdClick ");
                    }

                    @Override
                    public void onAdClose() {
                        if (mListener != null) {
                            mListener.OnAdClose(FullScreen);
                        }
                        // The next full-screen ad is requested on close; IsAdReady is false until
                        // it loads.
                        RequestAd(FullScreen, slotId);
                        UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdClose", String.valueOf(FullScreen));
                        Log.d(TAG, "FullScreen OnAdClick ");

                    }

                    @Override
                    public void onVideoComplete() {
                        if (mListener != null) {
                            mListener.OnAdComplete(FullScreen);
                        }
                        UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdComplete", String.valueOf(FullScreen));
                        Log.d(TAG, "FullScreen OnAdComplete ");

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });

                // Loaded is reported only after the interaction listener is attached, so a show
                // triggered by this callback already reports its events.
                if (mListener != null) {
                    mListener.OnAdLoaded(FullScreen);
                }
                UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdLoaded", String.valueOf(FullScreen));
                Log.d(TAG, "FullScreen OnAdLoaded ");


            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });



    }

    /**
     * Loads a reward video with fixed reward values (name "coins", amount 3, user id "1"). Its
     * close handler requests the next reward ad, as the full-screen path does.
     */
    private static void RequestRewardAD(final String slotId) {
        //请求激励广告
        AdSlot adSlot = new AdSlot.Builder().setCodeId(slotId)
                .setRewardName("coins") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("1")//用户id
                .setOrientation(1)
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (mListener != null) {
                    mListener.OnAdLoadFailed(RewardVideo);
                }
                UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdLoadFailed", String.valueOf(RewardVideo));
                Log.d(TAG, "Reward OnAdLoadFailed " + code + ", " + message);

                // Failure retries the same slot after FAILED_RETRY_DELAY, without limit.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {

                        RequestRewardAD(slotId);
                    }
                }, FAILED_RETRY_DELAY);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Stored for ShowRewardScreenAd, which clears the field once the ad is shown.
                mRewardAD = ad;
                mRewardAD.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        if (mListener != null) {
                            mListener.OnAdShow(RewardVideo);
                        }
                        UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdShow", String.valueOf(RewardVideo));
                        Log.d(TAG, "Reward OnAdShow ");

                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (mListener != null) {
                            mListener.OnAdClick(RewardVideo);
                        }
                        UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdClick", String.valueOf(RewardVideo));
                        Log.d(TAG, "Reward OnAdClick ");

                    }

                    @Override
                    public void onAdClose() {
                        if (mListener != null) {
                            mListener.OnAdClose(RewardVideo);
                        }
                        // The next reward ad is requested when this one closes, so
                        // IsAdReady(RewardVideo) stays false until that load succeeds.
                        RequestAd(RewardVideo, slotId);
                        UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdClose", String.valueOf(RewardVideo));
                        Log.d(TAG, "Reward OnAdClose ");
                    }

                    @Override
                    public void onVideoComplete() {
                        if (mListener != null) {
                            mListener.OnAdComplete(RewardVideo);
                        }
                        UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdComplete", String.valueOf(RewardVideo));
                        Log.d(TAG, "Reward OnAdCompletion ");
                    }

                    @Override
                    public void onVideoError() {

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {


                    }

                    @Override
                    public void onSkippedVideo() {


                    }
                });


                if (mListener != null) {
                    mListener.OnAdLoaded(RewardVideo);
                }
                UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdLoaded", String.valueOf(RewardVideo));
                Log.d(TAG, "Reward OnAdLoaded ");

            }

            @Override
            public void onRewardVideoCached() {

            }
        });
    }

    /**
     * Requests a single express feed ad at an accepted size of 640 by 320. On success it renders
     * the ad into mContainer but leaves mFeedView hidden until ShowFeedAd.
     */
    private static void RequestFeedAD(final String slotId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(640, 320)  //期望模板广告view的size,单位dp
                .setAdCount(1)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (mListener != null) {
                    mListener.OnAdLoadFailed(Feed);
                }
                UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdLoadFailed", String.valueOf(Feed));
                Log.d(TAG, "Feed OnAdLoadFailed " + code + ", " + message);

                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {

                        RequestFeedAD(slotId);
                    }
                }, FAILED_RETRY_DELAY);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // setAdCount(1) asks for one ad, so only the first list element is kept.
                mFeedAD = ads.get(0);

                if (mListener != null) {
                    mListener.OnAdLoaded(Feed);
                }
                UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdLoaded", String.valueOf(Feed));
                Log.d(TAG, "Feed OnAdLoaded ");

                if (mFeedAD != null) {
                    // Clearing the container first means a reload started by HideFeedAd swaps in
                    // the new view while the overlay is hidden.
                    mContainer.removeAllViews();
                    mFeedAD.render();
                    mContainer.addView(mFeedAD.getExpressAdView());

                    // The 800 by 425 ad view is centred in the 900 by 600 container, which leaves
                    // 50 px of the glow frame visible at each side and 87.5 px above and below.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(800, 425);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

                    mFeedAD.getVideoModel();
                    mFeedAD.getExpressAdView().setLayoutParams(params);
                    // Feed clicks and shows are sent only to Unity, not to mListener.
                    mFeedAD.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdClick", String.valueOf(Feed));
                            Log.d(TAG, "Feed OnAdClick ");
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, "OnAdShow", String.valueOf(Feed));
                            Log.d(TAG, "Feed OnAdShow ");
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {

                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {

                        }
                    });

                }


            }
        });
    }

    /**
     * The shown ad is dropped at once, so a second ShowAd(FullScreen) does nothing until the
     * reload started in onAdClose succeeds.
     */
    private static void ShowFullScreenAd() {
        if (mFullScreenAD != null) {
            mFullScreenAD.showFullScreenVideoAd((Activity) mContext);
            mFullScreenAD = null;
        }

    }

    /**
     * Clears the field after showing, so one loaded reward ad can be shown only once.
     */
    private static void ShowRewardScreenAd() {
        if (mRewardAD != null) {
            mRewardAD.showRewardVideoAd((Activity) mContext);
            mRewardAD = null;
        }
    }

    /**
     * Builds the hidden full-screen banner layer and adds it to the root view when one exists;
     * banner loads fill and show it.
     */
    private static void CreateBannerView() {
        mBannerView = new RelativeLayout(mContext);
        mBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mBannerView.setVisibility(RelativeLayout.GONE);

        if (GetRootView() != null) {
            GetRootView().addView(mBannerView);
        }
    }

    /**
     * Builds the hidden feed layer. A glow frame and the ad container share one position at the
     * bottom centre, and the frame is added first so it draws beneath the ad.
     */
    private static void CreateFeedView() {
        mFeedView = new RelativeLayout(mContext);
        mFeedView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mContainer = new RelativeLayout(mContext);


        RelativeLayout focus_frame = new RelativeLayout(mContext);


        mFeedView.addView(focus_frame);
        mFeedView.addView(mContainer);

        // One LayoutParams instance is given to both the frame and the container, so 900 by 600
        // pixels, bottom-centred with a 50 px margin, applies to both.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(900, 600);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        params.bottomMargin = 50;

        focus_frame.setLayoutParams(params);
        mContainer.setLayoutParams(params);

        // The animated glow fills the frame and shows around the edges of the smaller feed ad
        // view.
        GifImageView focusGif = new GifImageView(mContext);
        focus_frame.addView(focusGif);
        focusGif.setBackgroundResource(R.drawable.glow);
        focusGif.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mFeedView.setVisibility(RelativeLayout.GONE);

        if (GetRootView() != null) {
            GetRootView().addView(mFeedView);
        }

    }

    /**
     * Returns the first child of the Activity's content view; overlays are added to it last, so
     * they draw above its existing children.
     */
    private static ViewGroup GetRootView() {
        return (ViewGroup) ((ViewGroup) ((Activity) mContext).findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Shows the loaded banner layer and at once requests a new banner for mBannerSlot. That slot
     * is set only through InitSubBuAD or RequestAd, so one of them must have run for Banner first.
     */
    private static void ShowBannerAd() {

        if (mBannerAD != null) {
            mBannerView.setVisibility(RelativeLayout.VISIBLE);
            RequestAd(Banner, mBannerSlot);
        }

    }

    /**
     * Visibility is only switched on; the ad view was already rendered into mContainer when the ad
     * loaded.
     */
    private static void ShowFeedAd() {
        if (mFeedAD != null) {
            mFeedView.setVisibility(RelativeLayout.VISIBLE);
        }
    }

    /**
     * Checks the view and not the ad, so hiding works even before a feed loads, and each hide
     * requests a fresh feed for mFeedSlot.
     */
    private static void HideFeedAd() {
        if (mFeedView != null) {
            mFeedView.setVisibility(RelativeLayout.GONE);
            RequestAd(Feed, mFeedSlot);
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest integer: 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28.0, so 28 px.
     */
    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Delay in milliseconds between a failed load and its retry for every ad type.
     */
    private static final int FAILED_RETRY_DELAY = 8000;

}
