/*
 * Opens a web page inside the app. A caller builds the launch intent with createIntent, and
 * onCreate reads the same extra keys back to set banner suppression and the toolbar title, hand
 * the link to a WebFragment under the "link" key, and log an analytics event.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.fragment.WebFragment;

public final class WebActivity extends BaseActivity {

	/**
	 * The extra keys written here must match the ones onCreate reads.
	 */
	public static Intent createIntent(Context context, String title, String url, boolean noAds) {
		return new Intent(context, WebActivity.class)
				.putExtra("arg_title", title)
				.putExtra("arg_link", url)
				.putExtra("arg_ad_suppressed", noAds);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// The extra defaults to false, so an intent not built by createIntent leaves suppression
		// off.
		setBannerSuppressed(intent.getBooleanExtra("arg_ad_suppressed", false));
		setContentView(R.layout.frn_activity_web);

		setSupportActionBar((Toolbar)findViewById(R.id.frn_toolbar));
		setupActionBar();

		String title = intent.getStringExtra("arg_title");
		setActionBarTitle(title);

		String articleLink = intent.getStringExtra("arg_link");

		Bundle bundle = new Bundle();
		WebFragment articleFragment = new WebFragment();
		bundle.putString("link", articleLink);
		articleFragment.setArguments(bundle);

		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores the earlier one. In that case the fragment built above is discarded.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.frn_layout_container, articleFragment)
					.commit();
		}

		// track event
		AnalyticsManager.INSTANCE.trackWebviewInternalOpen(TextUtils.isEmpty(title) || title.equalsIgnoreCase("default") ? "unknown" : title);
	}

}
