// Stand-in for the ad service's ad loader. Every load answers on the main looper a short while
// later, as a network answer would; a slot with no id is refused with onError. The ads are plain
// views made from the loader's context.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK, it loads no ads from a network. Each load answers after a fixed 100 ms on the
 * main looper with local text views. The only request it refuses is a slot with an empty id.
 */
public class TTAdNative {
    public static final long LOAD_DELAY_MS = 100;
    public static final int ERROR_NO_AD = 20001;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    interface ErrorListener {
        void onError(int code, String message);
    }

    public interface BannerAdListener extends ErrorListener {
        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public void loadBannerAd(AdSlot slot, final BannerAdListener listener) {
        answer(slot, listener, () -> listener.onBannerAdLoad(new TTBannerAd(adView(slot))));
    }

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        answer(slot, listener, () -> {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            listener.onFullScreenVideoCached();
        });
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        answer(slot, listener, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.getRewardName(), slot.getRewardAmount()));
            listener.onRewardVideoCached();
        });
    }

    public void loadNativeExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
        answer(slot, listener, () -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int n = 0; n < slot.getAdCount(); n++) {
                ads.add(new TTNativeExpressAd(adView(slot)));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    private void answer(AdSlot slot, final ErrorListener listener, final Runnable load) {
        final boolean refused = TextUtils.isEmpty(slot.getCodeId());
        mainHandler.postDelayed(() -> {
            if (refused) {
                listener.onError(ERROR_NO_AD, "no ad for an empty slot id");
            } else {
                load.run();
            }
        }, LOAD_DELAY_MS);
    }

    private View adView(AdSlot slot) {
        TextView view = new TextView(context);
        view.setText("AD " + slot.getCodeId());
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(21, 101, 192));
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
