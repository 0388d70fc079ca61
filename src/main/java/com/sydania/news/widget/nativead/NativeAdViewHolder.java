/*
 * Holds one native ad row with two alternative layouts, content and install, and binds either a
 * custom template ad or a unified ad. NativeAdManager decides which layout an ad uses. Template
 * ads are filled by asset name, and click listeners report the clicked asset through performClick.
 * Unified ads register each filled view with the UnifiedNativeAdView and finish with setNativeAd.
 * hide and show collapse or restore the row height, and the style setters recolor the background
 * and text across both layouts.
 */
package com.sydania.news.widget.nativead;

import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.sydania.news.R;
import com.sydania.news.ads.nativeads.NativeAdManager;
import com.sydania.news.widget.CustomTextView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    private UnifiedNativeAdView adView;
    private ConstraintLayout rootLayout;

    private ConstraintLayout contentLayout;
    private ImageView contentImage;
    private CustomTextView contentHeadline;
    private CustomTextView contentBody;

    private ConstraintLayout installLayout;
    private ImageView installImage;
    private CustomTextView installHeadline;
    private CustomTextView installStore;
    private CustomTextView installPrice;
    private RatingBar installRating;
    private Button installCta;
    private ImageView installAppIcon;

    public NativeAdViewHolder(View view) {
        super(view);
        adView = view.findViewById(R.id.layout_unified_native_ad);
        rootLayout = view.findViewById(R.id.frn_layout_root);

        contentLayout = view.findViewById(R.id.frn_layout_native_content_ad);
        contentImage = view.findViewById(R.id.frn_content_ad_image_main);
        contentHeadline = view.findViewById(R.id.frn_content_ad_text_headline);
        contentBody = view.findViewById(R.id.frn_content_ad_text_body);

        installLayout = view.findViewById(R.id.frn_layout_native_install_ad);
        installImage = view.findViewById(R.id.frn_install_ad_main_image);
        installHeadline = view.findViewById(R.id.frn_install_ad_text_headline);
        installPrice = view.findViewById(R.id.frn_install_ad_price);
        installStore = view.findViewById(R.id.frn_install_ad_store);
        installRating = view.findViewById(R.id.frn_install_ad_rating_bar);
        installAppIcon = view.findViewById(R.id.frn_install_ad_app_icon);
        installCta = view.findViewById(R.id.frn_install_ad_button_cta);
    }

    public void hide() {
        // Zero height together with GONE keeps the row from taking space in the list.
        itemView.getLayoutParams().height = 0;
        itemView.setVisibility(View.GONE);
    }

    public void show() {
        // WRAP_CONTENT restores the natural height after an earlier hide().
        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        itemView.setVisibility(View.VISIBLE);
    }

    public void setBackground(Integer background) {
        // A null background falls back to white for both the root layout and the install image.
        rootLayout.setBackgroundColor(background == null ? Color.WHITE : background);
        installImage.setBackgroundColor(background == null ? Color.WHITE : background);
    }

    /**
     * Recolors text in both layouts; the call-to-action button keeps its own color.
     */
    public void setTextColor(int textColor) {
        contentHeadline.setTextColor(textColor);
        contentBody.setTextColor(textColor);
        installStore.setTextColor(textColor);
        installPrice.setTextColor(textColor);
        installHeadline.setTextColor(textColor);
    }

    /**
     * @param ad Ad to bind
     */
    public void bindTemplateAd(NativeCustomTemplateAd ad) {
        // The impression is recorded on every call, before the layout is chosen, so rebinding a
        // recycled row records it again.
        ad.recordImpression();

        if(NativeAdManager.getInstance().isContentTemplate(ad)) {
            bindTemplateContent(ad);
        } else {
            bindTemplateInstall(ad);
        }
    }

    /**
     * @param ad Ad to bind
     */
    public void bindUnifiedAd(UnifiedNativeAd ad) {
        if(NativeAdManager.getInstance().isContentUnified(ad)) {
            bindUnifiedContent(ad);
        } else {
            bindUnifiedInstall(ad);
        }
    }

    private void bindTemplateContent(NativeCustomTemplateAd ad) {
        contentLayout.setVisibility(View.VISIBLE);
        installLayout.setVisibility(View.GONE);

        // A tap anywhere on the content layout is reported as a click on the "Image" asset.
        contentLayout.setOnClickListener((view) -> performContentClick(ad, view));
        contentHeadline.setText(ad.getText("Headline"));
        contentBody.setText(ad.getText("Body"));
        NativeAd.Image image = ad.getImage("Image");
        if(image != null) {
            contentImage.setImageDrawable(image.getDrawable());
        }
    }

    private static void performContentClick(NativeCustomTemplateAd ad, View view) {
        ad.performClick("Image");
    }

    private void bindTemplateInstall(NativeCustomTemplateAd ad) {
        contentLayout.setVisibility(View.GONE);
        installLayout.setVisibility(View.VISIBLE);

        installLayout.setOnClickListener((view) -> performImageClick(ad, view));

        installHeadline.setText(ad.getText("Headline"));

        CharSequence rating = ad.getText("Starrating");
        // A non-empty value such as "4.5" sets 4.5 stars, while null or empty leaves the bar
        // unchanged. Text that is not a number makes parseFloat throw NumberFormatException.
        if (rating != null && !rating.equals("")) {
            installRating.setRating(Float.parseFloat(rating.toString()));
        }

        installStore.setText(ad.getText("Store"));
        installPrice.setText(ad.getText("Price"));

        NativeAd.Image mainImage = ad.getImage("Image");
        if(mainImage != null) {
            installImage.setImageDrawable(mainImage.getDrawable());
        }

        NativeAd.Image appIcon = ad.getImage("Appicon");
        // Without an app icon, both the drawable and the listener are cleared, so a recycled row
        // keeps neither from a previous ad.
        if(appIcon != null) {
            installAppIcon.setImageDrawable(appIcon.getDrawable());
            installAppIcon.setOnClickListener((view) -> performAppIconClick(ad, view));
        } else {
            installAppIcon.setImageDrawable(null);
            installAppIcon.setOnClickListener(null);
        }

        installCta.setText(ad.getText("Calltoaction"));
        installCta.setOnClickListener((view) -> performCtaClick(ad, view));
    }

    private static void performImageClick(NativeCustomTemplateAd ad, View view) {
        ad.performClick("Image");
    }

    private static void performAppIconClick(NativeCustomTemplateAd ad, View view) {
        ad.performClick("Appicon");
    }

    private static void performCtaClick(NativeCustomTemplateAd ad, View view) {
        ad.performClick("Calltoaction");
    }

    private void bindUnifiedContent(UnifiedNativeAd ad) {
        contentLayout.setVisibility(View.VISIBLE);
        installLayout.setVisibility(View.GONE);

        contentHeadline.setText(ad.getHeadline());
        // Each filled view is registered with adView so the SDK tracks its clicks; setNativeAd is
        // called only after all of them.
        adView.setHeadlineView(contentHeadline);

        contentBody.setText(ad.getBody());
        adView.setBodyView(contentBody);

        // getImages() is dereferenced directly and must be non-null; only the first image is
        // shown.
        if(ad.getImages().size() > 0) {
            NativeAd.Image image = ad.getImages().get(0);
            if(image != null) {
                contentImage.setImageDrawable(image.getDrawable());
                adView.setImageView(contentImage);
            }
        }

        adView.setNativeAd(ad);
    }

    private void bindUnifiedInstall(UnifiedNativeAd ad) {
        contentLayout.setVisibility(View.GONE);
        installLayout.setVisibility(View.VISIBLE);

        installHeadline.setText(ad.getHeadline());
        adView.setHeadlineView(installHeadline);

        Double starRating = ad.getStarRating();
        // A missing star rating shows as 0 stars.
        installRating.setRating(starRating == null ? 0f : starRating.floatValue());
        adView.setStarRatingView(installRating);

        installPrice.setText(ad.getPrice());
        adView.setPriceView(installPrice);

        installStore.setText(ad.getStore());
        adView.setStoreView(installStore);

        installCta.setText(ad.getCallToAction());
        adView.setCallToActionView(installCta);

        // In this layout, the ad icon goes into installImage, registered as the icon view, while
        // the first main image goes into installAppIcon, registered as the image view.
        installImage.setImageDrawable(ad.getIcon() != null ? ad.getIcon().getDrawable() : null);
        adView.setIconView(installImage);

        // installAppIcon is hidden only when there are no images; a null first image leaves its
        // visibility as before.
        if(ad.getImages().size() > 0) {
            NativeAd.Image mainImage = ad.getImages().get(0);
            if(mainImage != null) {
                installAppIcon.setVisibility(View.VISIBLE);
                installAppIcon.setImageDrawable(mainImage.getDrawable());
                adView.setImageView(installAppIcon);
            }
        } else {
            installAppIcon.setVisibility(View.GONE);
        }

        // Called last, after every asset view has been registered with adView.
        adView.setNativeAd(ad);
    }
}
