/*
 * A RelativeLayout that renders a loader's native ad into one of two inflated layouts, and renders
 * again each time the loader delivers an ad. setNativeAdLoader registers a listener on the loader
 * that picks refreshAd (compact) or refreshAdFull (with media) by the compact flag. show() then
 * asks the loader to hand over its cached ad or to start a request. Height and margins are read
 * only when an ad view is added, so they must be set before rendering. Detaching the view clears
 * the loader's listener, so ads arriving afterwards stay cached in the loader without touching
 * this view.
 */
package com.example.pc_6.Color_Call.googlead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pc_6.Color_Call.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class GoogleNativeAdView extends RelativeLayout {
    /**
     * Margins apply only when height is positive; for example, height 200 with mleft 16 adds the
     * ad view 200 pixels tall, full width, with a 16 pixel left margin.
     */
    public int mleft, mright, mtop, mbottom, height;
    /**
     * Notified after either render method has bound an ad.
     */
    public I_Ad callback;
    /**
     * The loader whose listener this view installed; show() and onDetachedFromWindow act on it.
     */
    public GoogleNativeAdLoader googlenativeadLoader;

    /**
     * Compact rendering: replaces any previous child, binds the asset views, then calls callback. A
     * null ad leaves the current content untouched.
     */
    public void refreshAd(UnifiedNativeAd unifiedNativeAd) {
        if (unifiedNativeAd == null) return;
        // Clearing first keeps at most one ad view inside this layout when an ad is rendered
        // again.
        removeAllViews();
        // Inflated without attaching, so the addView calls below decide the layout params.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.google_unified_native_ad, this, false);
        // A height of zero or less keeps the inflated layout's own params and ignores all margins.
        if (height > 0) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            layoutParams.leftMargin = mleft;
            layoutParams.topMargin = mtop;
            layoutParams.rightMargin = mright;
            layoutParams.bottomMargin = mbottom;
            addView(adView, layoutParams);
        } else {
            addView(adView);
        }
        // Registering the asset views lets the SDK attribute clicks on them to the ad, and
        // setNativeAd at the end relies on these registrations.
        adView.setIconView(adView.findViewById(R.id.unified_app_icon_view));
        adView.setHeadlineView(adView.findViewById(R.id.unified_headline_view));
        adView.setBodyView(adView.findViewById(R.id.unified_ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.unified_call_to_action_view));
        adView.setStarRatingView(adView.findViewById(R.id.unified_ad_stars));
        adView.setPriceView(adView.findViewById(R.id.unified_ad_price));

        // A missing icon or drawable hides the icon with GONE, which frees its space, while the
        // other optional assets use INVISIBLE and keep theirs.
        NativeAd.Image icon = unifiedNativeAd.getIcon();
        if (icon != null) {
            Drawable drawable = icon.getDrawable();
            if (drawable != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(drawable);
            } else {
                adView.getIconView().setVisibility(View.GONE);
            }
        } else {
            adView.getIconView().setVisibility(View.GONE);
        }
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        // A null body leaves its view INVISIBLE, but the line-count choice below still applies to
        // it.
        if (unifiedNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }

        // A rating is shown only when one is present; its value goes straight into the RatingBar.
        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
        }

        // Give the body an extra line when neither rating nor price is shown
        if (unifiedNativeAd.getStarRating() == null && unifiedNativeAd.getPrice() == null) {
            ((TextView) adView.getBodyView()).setMaxLines(2);
        } else {
            ((TextView) adView.getBodyView()).setMaxLines(1);
        }

        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

        // Binding comes after every asset is filled, so the SDK sees the completed view.
        adView.setNativeAd(unifiedNativeAd);
        if (callback != null)
            callback.load();

    }

    /**
     * Full rendering follows the same container steps with the media layout. It shows media and
     * advertiser but no body or price, and it hides the call-to-action button when the ad has
     * none.
     */
    public void refreshAdFull(UnifiedNativeAd unifiedNativeAd) {
        if (unifiedNativeAd == null) return;
        removeAllViews();
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(R.layout.admob_unified, this, false);
        if (height > 0) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            layoutParams.leftMargin = mleft;
            layoutParams.topMargin = mtop;
            layoutParams.rightMargin = mright;
            layoutParams.bottomMargin = mbottom;
            addView(adView, layoutParams);
        } else {
            addView(adView);
        }

        // The SDK fills the registered MediaView with the ad's main media, so no content is set on
        // it here.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));

        NativeAd.Image icon = unifiedNativeAd.getIcon();

        if (icon != null) {
            Drawable drawable = icon.getDrawable();
            if (drawable != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(drawable);
            } else {
                adView.getIconView().setVisibility(View.GONE);
            }
        } else {
            adView.getIconView().setVisibility(View.GONE);
        }
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        // A missing advertiser keeps its space as INVISIBLE rather than collapsing the layout.
        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Unlike the compact layout, this one checks for a null call to action before setting the
        // button text.
        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }
        adView.setNativeAd(unifiedNativeAd);
        if (callback != null)
            callback.load();
    }


    public void setCallback(I_Ad callback) {
        this.callback = callback;
    }

    public void setMarginBottom(int margin) {
        this.mbottom = margin;
    }

    public void setMarginLeft(int margin) {
        this.mleft = margin;
    }

    public void setMarginRight(int margin) {
        this.mright = margin;
    }

    public void setMarginTop(int margin) {
        this.mtop = margin;
    }

    /**
     * Like the margin setters, this affects only the next render; an ad already shown keeps its
     * layout.
     */
    public void setHeight(int h) {
        this.height = h;
    }

    // compact selects the small layout, otherwise the full media layout is used
    public void setNativeAdLoader(GoogleNativeAdLoader googlenativeadloader, final boolean compact) {
        try {
            googlenativeadLoader = googlenativeadloader;
            // The loader holds a single listener, so if two views are wired to the same shared
            // loader, only the view set last receives ads.
            googlenativeadLoader.setListener(new GoogleNativeAdLoader.I_ad() {
                @Override
                public void init(UnifiedNativeAd nativeAd) {
                    // Rendering errors are swallowed so that they do not reach the loader's load
                    // callback.
                    try {
                        if (compact)
                            refreshAd(nativeAd);
                        else
                            refreshAdFull(nativeAd);
                        Log.i("eeeeeeeee", "ad loaded");
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {
            Log.i("eeeeeeeee", e.toString());
        }
    }


    /**
     * Does nothing until setNativeAdLoader has been called; otherwise it either renders the cached
     * ad at once or starts a request that renders on arrival.
     */
    public void show() {
        try {
            if (googlenativeadLoader != null)
                googlenativeadLoader.AdShow();

        } catch (Exception e) {
            Log.i("eeeeeeeeee", e.toString());
        }

    }

    public GoogleNativeAdView(Context context) {
        super(context);
    }

    public GoogleNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing on detach stops later load callbacks from inflating views into a layout that is
        // no longer on screen.
        try {
            if (googlenativeadLoader != null)
                googlenativeadLoader.clearListener();
        } catch (Exception e) {
        }
    }


    /**
     * Signals that an ad has just been bound into this view.
     */
    public interface I_Ad {
        void load();
    }
}
