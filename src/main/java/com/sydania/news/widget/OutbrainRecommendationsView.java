/*
 * Shows a vertical block made of a header, a RecyclerView of recommendation rows and a footer, and
 * keeps it hidden until a non-empty list arrives. loadRecommendations starts a thread that runs
 * RecommendationsRequest, which reads the app config and, for a default provider named "outbrain",
 * sends a request through the SDK. The success callback installs the rows with setRecommendations
 * and then calls reportRecommendations, or hides the view when the list is empty. The default
 * provider's widget id picks one of two sets of header, footer and row layouts. Taps on the header
 * text, the footer or a row are passed on as URLs to the SessionListener.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.session.SessionListener;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Recommendation;
import com.sydania.news.model.config.Recommendation.RecommendationProvider;
import com.sydania.news.util.DeviceUtils;
import com.sydania.news.util.DisplayUtils;
import com.sydania.news.R;
import com.outbrain.OBSDK.c.e_2;
import com.outbrain.OBSDK.d.g_2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OutbrainRecommendationsView extends LinearLayout {
	/**
	 * Set once in init from the default provider's widget id; the adapter and the view holders
	 * read it again to pick the row layout and thumbnail size.
	 */
	private boolean useSdk6;
	private RecyclerView recyclerView;
	private OBCustomTextView header;
	private RecommendationsAdapter adapter;
	private SessionListener clickListener;
	private Context context;
	/**
	 * Written only by refresh, and only when an adapter exists.
	 */
	private boolean refreshing = false;
	/**
	 * Set to true on any non-null response and to false on failure; while it is true,
	 * loadRecommendations does nothing, and a failure allows a later retry.
	 */
	private boolean loaded;

	public OutbrainRecommendationsView(Context context) {
		this(context, null);
	}

	public OutbrainRecommendationsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OutbrainRecommendationsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (recyclerView != null && recyclerView.getAdapter() != null) {
			// Installs a fresh layout manager and rebinds every row, so bind recomputes thumbnail
			// sizes from the current screen width.
			recyclerView.setLayoutManager(new LinearLayoutManager(context));
			recyclerView.getAdapter().notifyDataSetChanged();
		}
	}

	public void loadRecommendations(final String url) {
		if (!loaded) {
			// Each call made while loaded is false starts a new thread for the request.
			new Thread(new Runnable() {
				@Override
				public void run() {
					new RecommendationsRequest(url).run();
				}
			}).start();
		}
	}

	public void setRecommendationClickListener(SessionListener listener) {
		clickListener = listener;
	}

	public void refresh() {
		if (adapter != null) {
			if (refreshing) {
				return;
			} else {
				refreshing = true;
			}
		}
	}

	private void init() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setOrientation(LinearLayout.VERTICAL);
		// Starts hidden; setRecommendations makes the view visible once rows exist.
		setVisibility(GONE);

		RecommendationProvider provider = AppConfigManager.getInstance().getCurrentConfig().recommendation.getDefaultProvider();
		String widgetId = (provider != null) ? provider.widgetId : null;
		// A null or empty widget id becomes "" so the comparison below needs no null check; only
		// "SDK_6", in any letter case, selects the alternate layouts.
		if (TextUtils.isEmpty(widgetId)) {
			widgetId = "";
		}
		useSdk6 = widgetId.equalsIgnoreCase("SDK_6");

		final int headerLayout = (useSdk6) ? R.layout.frn_recommendation_header_outbrain_widget_sdk_6 : R.layout.frn_recommendation_header_outbrain;
		final int footerLayout = (useSdk6) ? R.layout.frn_recommendation_footer_outbrain_widget_sdk_6 : R.layout.frn_recommendation_footer_outbrain;

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates against this view so the header gets this view's layout params without being
		// attached, then adds it explicitly so the order is header, list, footer.
		View headerView = inflater.inflate(headerLayout, this, false);

		addView(headerView);
		if (useSdk6) {
			// The header text link is wired only when the SDK_6 header layout provides that view.
			TextView recommendedText = (TextView) headerView.findViewById(R.id.text_recommended);
			if (recommendedText != null) {
				recommendedText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openRecommendationsPage();
					}
				});
			}
		}
		// Found in either header layout, and later passed to the SDK in reportRecommendations.
		header = (OBCustomTextView) headerView.findViewById(R.id.frn_recommendation_header);

		recyclerView = new RecyclerView(context);
		addView(recyclerView);

		View footerView = inflater.inflate(footerLayout, this, false);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRecommendationsPage();
			}
		});
		addView(footerView);
	}

	private void openRecommendationsPage() {
		// The page URL comes from a string resource; nothing happens if it is empty or no listener
		// is set.
		String outbrainUrl = context.getResources().getString(R.string.frn_recommendation_outbrain_url);
		if (!TextUtils.isEmpty(outbrainUrl) && clickListener != null) {
			clickListener.onSessionChanged(outbrainUrl);
		}
	}

	private void setRecommendations(ArrayList<e_2> recommendations) {
		// Each call builds a new adapter and layout manager, replacing any earlier list.
		adapter = new RecommendationsAdapter(context, recommendations);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(adapter);
		setVisibility(VISIBLE);
	}

	private void reportRecommendations(String url) {
		AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
		// Looks the provider up by the name "outbrain" rather than taking the default provider;
		// when there is no such provider, nothing is sent.
		RecommendationProvider provider = config.recommendation.getProvider("outbrain");
		if (provider != null) {
			com.outbrain.OBSDK.b_2.a(header, provider.widgetId, url);
		}
	}

	private final class RecommendationsRequest implements Runnable {
		private final String url;

		public RecommendationsRequest(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// Returns without a request when the config has no recommendations, there is no
			// default provider, or the provider's name is not "outbrain".
			AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
			Recommendation recommendation = config.recommendation;
			if (config.hasRecommendations()) {
				RecommendationProvider provider = recommendation.getDefaultProvider();
				if (provider == null) {
					return;
				}
				String providerName = provider.name;
				if (providerName.equalsIgnoreCase("outbrain")) {
					com.outbrain.OBSDK.d.c_2 request = new com.outbrain.OBSDK.d.c_2();
					request.a(url);
					request.b(provider.widgetId);
					com.outbrain.OBSDK.b_2.a(request, new g_2() {
						@Override
						public void a(com.outbrain.OBSDK.c.g_2 response) {
							// A non-null response marks the view as loaded even when its list is
							// null. A non-empty list is shown and reported, an empty list hides
							// the view, and a null list changes nothing.
							if (response != null) {
								loaded = true;
								ArrayList<e_2> recommendations = response.c();
								if (recommendations != null) {
									if (recommendations.size() > 0) {
										setRecommendations(recommendations);
										reportRecommendations(url);
									} else {
										setVisibility(GONE);
									}
								}
							}
						}
						@Override
						public void a(Exception e) {
							Log.e("OutbrainRecommendationsView", "Outbrain Recommendation Request Failed", e);
							// Logs the error and clears loaded, so the next loadRecommendations
							// call tries again.
							loaded = false;
						}
					});
				}
			}
		}
	}

	private class RecommendationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private ArrayList<e_2> items;
		private LayoutInflater inflater;

		RecommendationsAdapter(Context context, ArrayList<e_2> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			int layoutId;
			// The row layout follows the header and footer choice made in init.
			if (useSdk6) {
				layoutId = R.layout.frn_list_item_recommendation_outbrain_widget_sdk_6;
			} else {
				layoutId = R.layout.frn_list_item_recommendation_outbrain;
			}
			View view = inflater.inflate(layoutId, parent, false);
			return new RecommendationViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((RecommendationViewHolder) holder).bind(items.get(position));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	private class RecommendationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public final ImageView thumbnail;
		public final CustomTextView title;
		public final CustomTextView sourceName;

		private Picasso imageLoader;
		private e_2 recommendation;
		private Context context;

		public RecommendationViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			context = itemView.getContext();
			imageLoader = Picasso.with(context);
			thumbnail = (ImageView) itemView.findViewById(R.id.frn_image_thumbnail);
			title = (CustomTextView) itemView.findViewById(R.id.frn_text_title);
			sourceName = (CustomTextView) itemView.findViewById(R.id.frn_text_source_name);
		}

		public void bind(e_2 recommendation) {
			this.recommendation = recommendation;

			String imageUrl = recommendation.b().a();
			if (!TextUtils.isEmpty(imageUrl)) {
				int width = 0;
				int height = 0;
				// On tablets with SDK_6 rows, the width is half of the screen width after
				// subtracting both paddings and both margins, and the height is 9/16 of that
				// width. For example, a screen of 1600 with padding 16 and margin 24 gives
				// (1600-32-48)/2 = 760 and a height of 427. Otherwise the thumbnail's own layout
				// size is used, which must be non-negative pixels for Picasso.
				if (DeviceUtils.isTablet() && useSdk6) {
					int screenWidth = DisplayUtils.getScreenWidth();
					Resources resources = getResources();
					width = (screenWidth - 2 * resources.getDimensionPixelSize(R.dimen.frn_recommendation_outbrain_list_item_padding) - 2 *resources.getDimensionPixelSize(R.dimen.frn_recommendation_outbrain_list_item_margin_horizontal)) / 2;
					height = (int) (width * 0.5625f); // 16:9
				} else {
					ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
					width = layoutParams.width;
					height = layoutParams.height;
				}
				imageLoader.load(imageUrl).centerCrop().resize(width, height).into(thumbnail);
			}

			title.setText(recommendation.c());

			String source = recommendation.d();
			// When a() is true and the source is non-empty, the source name is wrapped in the
			// frn_sponsored_by format string.
			if (recommendation.a() && !TextUtils.isEmpty(source)) {
				source = context.getResources().getString(R.string.frn_sponsored_by, source);
			}
			sourceName.setText(source);
		}

		@Override
		public void onClick(View v) {
			if (recommendation != null) {
				// The URL comes from the SDK for this row; it is ignored if it is empty or no
				// listener is set.
				String url = com.outbrain.OBSDK.b_2.a(recommendation);
				if (!TextUtils.isEmpty(url) && clickListener != null) {
					clickListener.onSessionChanged(url);
				}
			}
		}
	}
}
