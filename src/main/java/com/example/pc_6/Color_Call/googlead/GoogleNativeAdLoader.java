package com.example.pc_6.Color_Call.googlead;

import android.util.Log;

import com.example.pc_6.Color_Call.CallerId.application.ColorPhoneApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class GoogleNativeAdLoader {
    public UnifiedNativeAd unified;
    public GoogleConstants.eConst dconst= GoogleConstants.eConst.DEFAULT;
    public String nid1,nid2;
    public I_ad uid;
    public GoogleNativeAdLoader(String id1,String id2){
        this.nid1=id1;
        this.nid2=id2;
    }


    /**
     * Shows a cached ad at once; starts a load only when none is cached and no load is in flight,
     * so repeated calls during LOADING do nothing.
     */
    public void AdShow(){
        try {
            if (uid==null)
                return;
            // A cached ad is handed to the current listener again, so a new view can reuse it
            // without a request.
            if (unified!=null)
                uid.init(unified);
            else if (GoogleConstants.eConst.LOADING!=dconst)
                loading();

        }catch (Exception e){
            Log.i("eeeeeeeee",e.toString());
        }
    }

    /**
     * Requests an ad from the first unit id; on failure it falls through to againRefresh with the
     * second id.
     */
    private void refresh(){
        AdLoader.Builder builder=new AdLoader.Builder(ColorPhoneApplication.getContext(),nid1);
        NativeAdOptions nativeAdOptions=new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build())
                .build();
        builder.withNativeAdOptions(nativeAdOptions);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
                // Only the first ad delivered is kept; later ones are destroyed while a cached ad
                // exists.
                if (unified==null){
                    unified=unifiedNativeAd;
                    try{
                        if (uid!=null)
                            uid.init(unified);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    unifiedNativeAd.destroy();
                }
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorcode) {
                // Fall back to the second ad unit id
                againRefresh();
            }

            @Override
            public void onAdLoaded() {
                // State becomes SUCCESS here, but the ad itself is stored in the unified-ad
                // listener, not in this callback.
                GoogleNativeAdLoader.this.dconst= GoogleConstants.eConst.SUCCESS;
            }
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Second-attempt request using nid2. Failure here ends in FAILURE with no further retry; a
     * later AdShow or loading call starts over from nid1.
     */
    public void againRefresh(){
        AdLoader.Builder builder=new AdLoader.Builder(ColorPhoneApplication.getContext(),nid2);
        NativeAdOptions nativeAdOptions=new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build())
                .build();
        builder.withNativeAdOptions(nativeAdOptions);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
                if (unified==null){
                    unified=unifiedNativeAd;
                    try{
                        if (uid!=null)
                            uid.init(unified);

                    }catch (Exception e){

                    }
                } else {
                    unifiedNativeAd.destroy();
                }
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorcode) {
                GoogleNativeAdLoader.this.dconst= GoogleConstants.eConst.FAILURE;
            }

            @Override
            public void onAdLoaded() {
                GoogleNativeAdLoader.this.dconst= GoogleConstants.eConst.SUCCESS;
            }
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Releases the cached ad and clears it, so the next AdShow starts a fresh load instead of
     * reusing it.
     */
    public void destroy(){
        if (unified!=null){
            unified.destroy();
            unified=null;
        }
    }

    /**
     * Only one listener is held; setting a new one replaces the previous view's callback.
     */
    public void iadinstance(I_ad iadinstance){
        this.uid=iadinstance;
    }

    public void iadinstnull(){
        this.uid=null;
    }

    /**
     * Order matters: the state is set to LOADING first so AdShow will not start a second request,
     * then the old ad is destroyed so the new one is accepted by the null check in the load
     * listener.
     */
    public void loading(){
        dconst= GoogleConstants.eConst.LOADING;
        destroy();
        refresh();
    }

    public interface I_ad{
        void init(UnifiedNativeAd nativeAd);
    }

}
