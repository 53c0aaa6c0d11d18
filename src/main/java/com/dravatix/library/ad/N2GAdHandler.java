/*
 * Picks an ad provider from DEFINE.DEF_AD_TYPE and builds either a full-screen loading ad or a
 * banner inside a caller-supplied container. For banners, "uplus" gives an LGUDMPAdView, "admob"
 * gives a Google Mobile Ads AdView, and any other value gives the SDK AdView. The banner just
 * built is kept in a field, and the lifecycle methods act only on that view. Callers must
 * therefore request a banner before calling onResume, onPause or onDestroy.
 */
package com.dravatix.library.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dravatix.library.DEFINE;
import com.dravatix.sdk.AdView;
import com.dravatix.viewer.Utils;

import kr.co.lanleno.dmpcontrol.LGUDMPAdView;

public class N2GAdHandler {

    /** The U+ ad delivery server. */
    public static String DEF_UAD_DELIVERY_URL = "http://uplus.kr/cd/cdNavi/retrieveAdnPortal.dmd";
    /**
     * One shared handler is created on the first getInstance call, so adView holds the most recent
     * banner across all callers.
     */
    private static N2GAdHandler instance = null;
    private View adView;


    public static N2GAdHandler getInstance() {
        // Lazy instantiation (생성이 될때 만드는 기법)
        if(instance == null) {
            instance = new N2GAdHandler();
        }
        
        return  instance;
    }


    public void showLoadingAd(Activity activity) {
        // With "uplus", a full-screen image ad is shown only when a loading slot id is configured.
        // Every other type uses the SDK AdView loading ad. Exceptions are printed and swallowed,
        // so a failing ad does not stop the calling activity.
        if(DEFINE.DEF_AD_TYPE.equals("uplus")) {
            try {
                if(!TextUtils.isEmpty(DEFINE.DEF_UAD_SLOT_ID_LOADING)) {
                    LGUDMPAdView.fullscreenImage(activity, 0, DEFINE.DEF_UAD_SLOT_ID_LOADING, true, null);
                } 
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                AdView loadingAdView = new AdView(activity, DEFINE.DEF_SDKAD_ISSUE_ID, DEFINE.DEF_SDKAD_LD_SLOT_ID);
                loadingAdView.showLoadingAD();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public View getBannerAdView(Activity activity, ViewGroup container) {
        // Reset first so the lifecycle methods cannot act on an earlier banner if building this
        // one throws.
        adView = null;

        if(DEFINE.DEF_AD_TYPE.equals("uplus")) {
            // Every branch fixes the container height at 50 dp, converted to pixels for the
            // device, and requests a new layout before the ad view is added.
            container.getLayoutParams().height = Utils.convertDpToPixel(50, activity);
            container.requestLayout();

            adView = getLanleNoView(activity, container);
        } else if(DEFINE.DEF_AD_TYPE.equals("admob")) {
            container.getLayoutParams().height = Utils.convertDpToPixel(50, activity);
            container.requestLayout();

            adView = getAdmobView(activity, container);
        } else {
            container.getLayoutParams().height = Utils.convertDpToPixel(50, activity);
            container.requestLayout();

            adView = getUplusPadAdView(activity, container);
        }
        
        return adView;
    }


    private View getAdmobView(Activity activity, ViewGroup container) {
        com.google.android.gms.ads.AdView adMobView = new com.google.android.gms.ads.AdView(activity);

        container.addView(adMobView);

        return  adMobView;
    }

    private View getLanleNoView(Activity activity, ViewGroup container) {
        LGUDMPAdView adView = new LGUDMPAdView(activity);
        container.addView(adView);

        adView.setDeliveryURL(DEF_UAD_DELIVERY_URL);
        adView.setSlotID(DEFINE.DEF_UAD_SLOT_ID);

        adView.setHouseAD(true);
        adView.execute();

        return adView;
    }


    private View getUplusPadAdView(Activity activity, ViewGroup container) {
        AdView padView = new AdView(activity, DEFINE.DEF_SDKAD_ISSUE_ID, DEFINE.DEF_SDKAD_BN2_SLOT_ID);
        container.addView(padView);

        return padView;
    }

    public void onResume() {
        // Pairs with onPause: pausing destroys this view type, and resuming calls execute again
        // once isDestroyed reports true.
        if (adView != null && adView instanceof LGUDMPAdView) {
            LGUDMPAdView adView = (LGUDMPAdView) this.adView;
            if (adView != null && adView.isDestroyed()) adView.execute();
        }
    }

    public void onPause() {
        if (adView != null && adView instanceof LGUDMPAdView) {
            ((LGUDMPAdView) adView).destroy();
        }
    }

    public void onDestroy() {
        // Only the Google Mobile Ads view is destroyed here. The LGUDMPAdView is destroyed in
        // onPause, and the SDK AdView gets no lifecycle call.
        if (adView != null && adView instanceof com.google.android.gms.ads.AdView) ((com.google.android.gms.ads.AdView) adView).destroy();
    }
}
