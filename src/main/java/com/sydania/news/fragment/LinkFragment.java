/*
 * Loads the link from the arguments into a web view built in code, whose client catches mail and
 * phone links and passes them to other apps through openLink; both helpers are public and static.
 */
package com.sydania.news.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the "link" argument in a web view. Mail and phone links go to the apps that handle them.
 */
public final class LinkFragment extends Fragment {

    public static boolean isMailOrPhoneUri(Uri uri) {
        // getScheme can be null for a link without a scheme; equalsIgnoreCase then returns false,
        // so such a link is not taken as mail or phone.
        return "mailto".equalsIgnoreCase(uri.getScheme()) || "tel".equalsIgnoreCase(uri.getScheme());
    }

    public static void openLink(String url, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No app takes the link; the page stays as it is.
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && isMailOrPhoneUri(Uri.parse(url))) {
                    openLink(url, getActivity());
                    // Returning true stops the web view from loading the link itself; returning
                    // false lets it load every other link in place.
                    return true;
                }
                return false;
            }
        });
        String link = getArguments() != null ? getArguments().getString("link") : null;
        // Without a "link" argument the web view stays blank.
        if (link != null) {
            webView.loadUrl(link);
        }
        return webView;
    }
}
