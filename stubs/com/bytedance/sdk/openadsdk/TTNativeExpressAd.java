// Stand-in for the ad service's feed (express) ad: one plain view that needs no rendering and
// carries no video; clicking the view reports a click.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTNativeExpressAd {
    public static final int INTERACTION_TYPE_BROWSER = 2;

    private final View expressAdView;

    TTNativeExpressAd(View expressAdView) {
        this.expressAdView = expressAdView;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /**
     * Empty in this stub, so onRenderSuccess never fires, unlike the SDK, whose render() reports
     * it.
     */
    public void render() {
    }

    public View getExpressAdView() {
        return expressAdView;
    }

    public Object getVideoModel() {
        return null;
    }

    public void setExpressInteractionListener(final ExpressAdInteractionListener listener) {
        expressAdView.setOnClickListener(view -> listener.onAdClicked(view, INTERACTION_TYPE_BROWSER));
    }
}
