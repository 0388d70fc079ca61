/*
 * Screen showing closings for a section passed in the intent, with a toolbar title, a weather
 * readout and an optional banner. The section decides banner suppression and the ad target before
 * setContentView, because BaseActivity inflates and loads the banner there.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.model.config.Section;
import com.sydania.news.weather.WeatherWidgetController;
import com.sydania.news.widget.CustomTextView;

public class ClosingActivity extends BaseActivity
{
    
    private ImageView weatherIcon;
    private CustomTextView weatherTemperature;

    public ClosingActivity()
    {
    }

    public static Intent createIntent(Context context, Section closingSection)
    {
        // The section goes in as a Parcelable under "section", which onCreate reads back.
        return (new Intent(context, com.sydania.news.activity.ClosingActivity.class)).putExtra("section", closingSection);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Section closingSection = (Section)getIntent().getParcelableExtra("section");
        // Without a section, the banner is allowed and the title falls back to the closings
        // shortcut label.
        if(closingSection != null)
        {
            setBannerSuppressed(!closingSection.shouldShowAds());
            setAdTarget(closingSection.getFirstAdTarget());
        } else
        {
            setBannerSuppressed(false);
        }
        setContentView(R.layout.frn_activity_closing);
        Toolbar toolbar = (Toolbar)findViewById(R.id.frn_toolbar);
        setSupportActionBar(toolbar);
        // A null title hides the action bar title, leaving the toolbar's own title view to show
        // the name.
        setActionBarTitle(null);
        setupActionBar();
        weatherIcon = (ImageView)toolbar.findViewById(R.id.frn_weather_icon);
        weatherTemperature = (CustomTextView)toolbar.findViewById(R.id.frn_weather_temperature);
        CustomTextView title = (CustomTextView)toolbar.findViewById(R.id.frn_text_title);
        title.setText(closingSection != null ? closingSection.title : ((CharSequence) (getString(R.string.frn_shortcut_closings_label))));
    }

    protected void onStart()
    {
        super.onStart();
        AnalyticsManager.INSTANCE.trackClosingsScreen();
    }

    protected void onResume()
    {
        super.onResume();
        // Weather refreshes on every resume, using the views found in onCreate.
        WeatherWidgetController.getInstance().refresh(this, weatherIcon, weatherTemperature);
    }
}
