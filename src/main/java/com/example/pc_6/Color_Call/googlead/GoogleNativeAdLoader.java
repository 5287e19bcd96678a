/*
 * Fetches one native ad through the Google Mobile Ads SDK and caches the first ad delivered in
 * unified. It tries adUnitId first, and after a failed load it tries fallbackAdUnitId. AdShow
 * hands the cached ad to the registered I_ad listener, or starts a request through loading() when
 * nothing is cached and the state is not LOADING. loading() marks LOADING, releases any cached ad
 * and calls refresh(), whose failure callback chains to againRefresh(). The listener is shared
 * with a view that sets and clears it, and an ad that arrives while it is null is only cached
 * until a later AdShow.
 */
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
    /**
     * The cached ad, or null when none is held; while it is non-null, both load callbacks destroy
     * every newly delivered ad instead of keeping it.
     */
    public UnifiedNativeAd unified;
    /**
     * Only LOADING changes behaviour, by stopping AdShow from starting a second request; DEFAULT,
     * SUCCESS and FAILURE all let AdShow request again.
     */
    public GoogleConstants.LoadState loadState= GoogleConstants.LoadState.DEFAULT;
    public String adUnitId,fallbackAdUnitId;
    public I_ad listener;
    public GoogleNativeAdLoader(String adUnitId,String fallbackAdUnitId){
        this.adUnitId=adUnitId;
        this.fallbackAdUnitId=fallbackAdUnitId;
    }


    public void AdShow(){
        try {
            if (listener==null)
                return;
            // A cached ad is re-rendered without a new request, so repeated AdShow calls reuse the
            // same ad until loading() or destroy() clears it.
            if (unified!=null)
                listener.init(unified);
            else if (GoogleConstants.LoadState.LOADING!=loadState)
                loading();

        }catch (Exception e){
            // Exceptions thrown by the listener's rendering are logged and swallowed here.
            Log.i("eeeeeeeee",e.toString());
        }
    }

    private void refresh(){
        AdLoader.Builder builder=new AdLoader.Builder(ColorPhoneApplication.getContext(),adUnitId);
        // Video assets in the requested ad start muted; againRefresh builds the same options.
        NativeAdOptions nativeAdOptions=new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build())
                .build();
        builder.withNativeAdOptions(nativeAdOptions);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Only the first ad delivered is kept; later ones are destroyed while a cached ad
                // exists.
                if (unified==null){
                    unified=unifiedNativeAd;
                    try{
                        if (listener!=null)
                            listener.init(unified);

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
                // Only the state is set here; the ad itself is stored by the unified-ad listener
                // registered above.
                loadState= GoogleConstants.LoadState.SUCCESS;
            }
        });
        // The request runs asynchronously, so loadState stays LOADING until one of the callbacks
        // above fires.
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Second-attempt request using fallbackAdUnitId. Failure here ends in FAILURE with no further
     * retry; a later AdShow or loading call starts over from adUnitId.
     */
    public void againRefresh(){
        AdLoader.Builder builder=new AdLoader.Builder(ColorPhoneApplication.getContext(),fallbackAdUnitId);
        NativeAdOptions nativeAdOptions=new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build())
                .build();
        builder.withNativeAdOptions(nativeAdOptions);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (unified==null){
                    unified=unifiedNativeAd;
                    try{
                        if (listener!=null)
                            listener.init(unified);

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
                // No further retry follows, but FAILURE does not block AdShow, so the next AdShow
                // call starts over from adUnitId.
                loadState= GoogleConstants.LoadState.FAILURE;
            }

            @Override
            public void onAdLoaded() {
                loadState= GoogleConstants.LoadState.SUCCESS;
            }
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Nulls the field after releasing the ad, so the next delivered ad passes the unified == null
     * check and is kept.
     */
    public void destroy(){
        if (unified!=null){
            unified.destroy();
            unified=null;
        }
    }

    public void setListener(I_ad listener){
        this.listener=listener;
    }

    public void clearListener(){
        this.listener=null;
    }

    /**
     * Forces a fresh request whatever the current state is; the manager calls this on activity
     * resume.
     */
    public void loading(){
        loadState= GoogleConstants.LoadState.LOADING;
        // Without this step a previously cached ad would stay in unified, and the newly loaded ad
        // would be destroyed on arrival.
        destroy();
        refresh();
    }

    /**
     * Receives the ad to render, either from AdShow or directly from a load callback.
     */
    public interface I_ad{
        void init(UnifiedNativeAd nativeAd);
    }

}
