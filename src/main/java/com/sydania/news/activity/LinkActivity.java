/*
 * Shows a single web link in a LinkFragment under the branded toolbar, taking the url and title
 * from extras built by createIntent. The title is used only for analytics, and it falls back to
 * the url when empty or "default".
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.fragment.LinkFragment;

public final class LinkActivity extends BaseActivity {

    public static Intent createIntent(Context context, String title, String url) {
        return new Intent(context, LinkActivity.class)
                .putExtra("arg_link", url)
                .putExtra("arg_title", title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frn_activity_link);

        Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
        ImageView logo = (ImageView) findViewById(R.id.frn_image_logo);
        setSupportActionBar(toolbar);
        loadLogo(logo);
        setupActionBar();

        Intent intent = getIntent();
        Bundle args = new Bundle();
        LinkFragment fragment = new LinkFragment();
        String url = intent.getStringExtra("arg_link");
        String title = intent.getStringExtra("arg_title");
        args.putBoolean("isDefault", true);
        args.putString("link", url);
        args.putString("type", null);
        fragment.setArguments(args);

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction().add(R.id.frn_layout_container, fragment)
                    .commit();
        }

        // Track analytics
        if(TextUtils.isEmpty(title) || title.equalsIgnoreCase("default")) {
            title = url;
        }
        AnalyticsManager.INSTANCE.trackWebviewExternalOpen(title);
    }
}
