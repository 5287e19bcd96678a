/*
 * Keeps one process-wide set of three native ad loaders, built from string resources in loadAd,
 * and drives them from activity lifecycle callbacks. loadAd must run first, because the getters,
 * a_resume, a_destroy and refreshAd1 all use the loader fields, which are null until then. When
 * HomeActivity resumes, loader 2 starts a fresh request. When AdActivity resumes, loaders 1 and 3
 * do. When HomeActivity is destroyed, the ads held by all three loaders are released.
 */
package com.example.pc_6.Color_Call.googlead;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.example.pc_6.Color_Call.AdActivity;
import com.example.pc_6.Color_Call.HomeActivity;
import com.example.pc_6.Color_Call.R;

public class GoogleNativeAdManager {
    public static GoogleNativeAdManager googlenativeadmanager;
    public GoogleNativeAdLoader googlenativeadloader1;
    public GoogleNativeAdLoader googlenativeadloader2;
    public GoogleNativeAdLoader googlenativeadloader3;


    public GoogleNativeAdManager() {
    }

    /**
     * Creates the instance lazily. The second null check inside the lock means two threads that
     * both pass the first check still build only one manager.
     */
    public static GoogleNativeAdManager getInstance() {
        if (googlenativeadmanager==null)
            synchronized (GoogleNativeAdManager.class){
                if (googlenativeadmanager==null) {
                    googlenativeadmanager=new GoogleNativeAdManager();
                }
            }
        return googlenativeadmanager;
    }

    public GoogleNativeAdLoader getNativeAd1(){
        return googlenativeadloader1;
    }
    public GoogleNativeAdLoader getNativeAd2(){
        return googlenativeadloader2;
    }
    public GoogleNativeAdLoader getNativeAd3(){
        return googlenativeadloader3;
    }

    /**
     * Releases the cached ads but keeps the loaders and their listeners, so a later resume can
     * request again.
     */
    public void a_destroy(Activity activity){
        if (activity instanceof HomeActivity){
            googlenativeadloader1.destroy();
            googlenativeadloader2.destroy();
            googlenativeadloader3.destroy();
        }
    }

    public void a_resume(Activity activity){
        // Each resume calls loading(), which discards the current ad and requests a new one, so
        // every return to HomeActivity shows a freshly fetched ad.
        if (activity instanceof HomeActivity){
            googlenativeadloader2.loading();
        }else if (activity instanceof AdActivity){
            googlenativeadloader1.loading();
            googlenativeadloader3.loading();
        }
    }


    public void loadAd(Application application){
        // Each loader gets a primary id and a fallback id, and the fallback is used only after the
        // primary request fails.
        googlenativeadloader1=new GoogleNativeAdLoader(application.getString(R.string.button_native_1),application.getString(R.string.button_native_2));
        googlenativeadloader2=new GoogleNativeAdLoader(application.getString(R.string.home_native_1),application.getString(R.string.home_native_2));
        googlenativeadloader3=new GoogleNativeAdLoader(application.getString(R.string.exit_native_1),application.getString(R.string.exit_native_1));

        // The callbacks fire for every activity in the application, but only resume and destroy
        // events are acted on, filtered by activity type.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                a_destroy(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                a_resume(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        });
    }

    /**
     * Restarts loader 1 whatever its state, discarding its cached ad first.
     */
    public void refreshAd1(){
        googlenativeadloader1.loading();
    }
}
