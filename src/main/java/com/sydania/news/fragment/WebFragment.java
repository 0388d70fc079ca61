/*
 * Shows the page or image named by the fragment's "link" argument in a WebView, reloading it on
 * resume only after five minutes have passed since the last finished load. The WebViewClient
 * switches between the progress bar, the page and the error overlay, and hands URLs that
 * LinkFragment.isMailOrPhoneUri accepts to LinkFragment.openLink. loadPage clears history and
 * cache before each load; links ending in .gif or .jpg are wrapped in a black HTML page, and other
 * links load with JavaScript, DOM storage and geolocation turned on. Geolocation is granted only
 * to origins matching the link's scheme, host and port, and isn't remembered.
 */
package com.sydania.news.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydania.news.R;
import com.sydania.news.model.config.Section;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public final class WebFragment extends Fragment {
    /**
     * Read from the "section" argument; it isn't used elsewhere in this class.
     */
    protected Section section;

    /** The time when the current web page session expires */
    protected Calendar expiresAt;

    /** Widget that displays a loading progress indicator */
    protected ProgressBar loadProgress;

    /** Widget that displays an error overlay after a load failure */
    protected TextView errorView;

    /** The web view that renders the page */
    protected WebView webView;

    /**
     * Must be non-null before loadPage runs, which calls endsWith on it.
     */
    protected String link;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final Bundle args = getArguments();

        // Without arguments, section and link both stay null.
        if (args != null) {
            this.section = args
                    .getParcelable("section");
            this.link = args.getString("link");
        }

        View v = inflater.inflate(R.layout.fragment_web, container, false);
        loadProgress = (ProgressBar) v.findViewById(R.id.loadProgress);
        errorView = (TextView) v.findViewById(R.id.loadFailed);

        webView = (WebView) v.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page shows the web view again, which may have been hidden by an earlier
                // error.
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                loadProgress.setVisibility(View.VISIBLE);
                Log.d("WebFragment", "Started page download: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // isExpired compares the current time with this expiry, so onResume reloads only
                // after it passes.
                loadProgress.setVisibility(View.GONE);

                // Set the expiry time to 5 minutes from now
                expiresAt = Calendar.getInstance();
                expiresAt.add(Calendar.SECOND, 5 * 60);
                Log.d("WebFragment", "Finished page download: " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The web view is hidden so that only the error overlay shows.
                webView.setVisibility(View.GONE);
                loadProgress.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                Log.d("WebFragment", "Page download error: " + description);
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading the URL itself; every other URL
                // returns false and loads in place.
                if (url != null && LinkFragment.isMailOrPhoneUri(Uri.parse(url))) {
                    LinkFragment.openLink(url, getActivity());
                    return true;
                }
                return false;
            }
        });

        // Set web chrome client
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The third argument is false, so the grant lasts only for this request and isn't
                // retained.
                callback.invoke(origin, isLinkOrigin(origin), false);
            }
        });

        webView.requestFocus(View.FOCUS_DOWN);

        // Request focus on touch so the web view receives input
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                // Returning false lets the WebView still handle the touch after focus is
                // requested.
                return false;
            }
        });

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // expiresAt is null before the first finished load, so the first resume always loads;
        // resuming three minutes after a load keeps the current page.
        if (isExpired()) {
            loadPage();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.section_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // The refresh action always reloads, whatever the expiry.
            loadPage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (webView != null) {
            // The web view's history and state are written into the outgoing bundle.
            webView.saveState(outState);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (webView != null) {
            // Only the web view is destroyed here; the other views stay.
            webView.destroy();
        }
        Log.d("WebFragment", "WebView destroyed");
    }

    private void loadPage() {
        // History and cache are cleared on every load, so each reload fetches afresh.
        webView.clearHistory();
        webView.clearCache(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        configureZoom(settings);
        settings.setUseWideViewPort(true);

        // Only these four exact suffixes match; mixed case such as ".Jpg", or other formats, take
        // the normal page branch.
        if (link.endsWith(".gif") || link.endsWith(".GIF")
                || link.endsWith(".jpg") || link.endsWith(".JPG")) {
            // The link is HTML-encoded before it goes into the img src attribute.
            String message = "<html>" +
                    "<meta name=\"viewport\"" +
                    "content=\"width=device-width\"/>" +
                    "<body style=\"background-color:black;margin:0;padding:0\">" +
                    "<center><img src=\"" + TextUtils.htmlEncode(link) + "\"\"></center>" +
                    "</body></html>";

            // Fix zoomed gif background
            webView.setBackgroundColor(Color.BLACK);

            // Load the page with the appended image tag
            webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);

        } else {
            // These settings are set only on the page branch, but they stay on the same WebView
            // for any later image load.
            enableDomStorage(settings);
            settings.setLoadWithOverviewMode(true);
            settings.setGeolocationEnabled(true);
            settings.setJavaScriptEnabled(true);
            webView.loadUrl(link);
        }
    }

    private void enableDomStorage(WebSettings settings) {
        try {
            Class<?>[] parameterTypes = new Class[]{boolean.class};
            // setDomStorageEnabled is looked up by reflection; when it is missing or fails, the
            // problem is logged and loading goes on.
            Method setEnabled = settings.getClass().getMethod("setDomStorageEnabled", parameterTypes);
            setEnabled.invoke(settings, true);
        } catch (NoSuchMethodException e) {
            Log.d("WebFragment", "Dom storage not available: " + e);
        } catch (InvocationTargetException e) {
            Log.w("WebFragment", "Invocation of method for dom storage failed: " + e);
        } catch (IllegalAccessException e) {
            Log.w("WebFragment", "Dom storage failed with illegal access: " + e);
        } catch (Exception e) {
            Log.d("WebFragment", "Could not enable dom storage: " + e);
        }
    }

    /**
     * Determines if the given origin matches the scheme, host and port of the section link.
     */
    private boolean isLinkOrigin(String origin) {
        if (origin == null || link == null) {
            return false;
        }
        Uri originUri = Uri.parse(origin);
        Uri linkUri = Uri.parse(link);
        // Scheme and host are compared without case; Uri.getPort returns -1 when no port is given,
        // so an origin without a port matches a link without one, but not a link with an explicit
        // 443.
        return originUri.getScheme() != null
                && originUri.getScheme().equalsIgnoreCase(linkUri.getScheme())
                && originUri.getHost() != null
                && originUri.getHost().equalsIgnoreCase(linkUri.getHost())
                && originUri.getPort() == linkUri.getPort();
    }

    /**
     * Enables pinch-to-zoom for the selected WebSettings.
     */
    private void configureZoom(WebSettings settings) {
        settings.setBuiltInZoomControls(true);
        // Built-in pinch zoom stays on; from Honeycomb on, the on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
    }

    /**
     * Determines if the displayed page is expired
     * in order to know whether it should be reloaded.
     */
    private boolean isExpired() {
        // Returns true when no page has finished loading or the five-minute expiry has passed.
        return expiresAt == null
                || Calendar.getInstance().after(expiresAt);
    }
}
