/*
 * Custom FrameLayout that shows a horizontal strip of daily forecast cards under a title, with a
 * full-forecast label. The constructor inflates its layout, connects a horizontal RecyclerView to
 * the inner ForecastAdapter and makes the whole block open WeatherActivity on click. bind fills
 * it. It first applies the section's colors to the block and the adapter, then sets the title from
 * the day count and gives the forecast list to the adapter, which binds one DayViewHolder per day.
 */
package com.sydania.news.weather;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.core.weather.WeatherAlertLookup;
import com.sydania.news.core.model.weather.DailyForecast;
import com.sydania.news.core.model.weather.WeatherResponse;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public final class DailyForecastBlock extends FrameLayout {

    private ForecastAdapter adapter;
    private RecyclerView recyclerView;
    private CustomTextView titleText;
    private ConstraintLayout rootLayout;
    private CustomTextView fullForecastText;

    /**
     * Each shorter constructor delegates down the chain with null attributes or zero style values,
     * so views are looked up in the four-argument constructor only.
     */
    public DailyForecastBlock(@NonNull Context context) {
        this(context, null);
    }

    public DailyForecastBlock(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DailyForecastBlock(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DailyForecastBlock(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // The four-argument FrameLayout constructor exists only from API 21, and every constructor
        // here reaches it.
        super(context, attrs, defStyleAttr, defStyleRes);

        // Inflating with this as root attaches the layout's views directly under the block, so the
        // findViewById calls below search that tree.
        inflate(context, R.layout.frn_view_weather_x_day_forecast_horizontal_block, this);
        // The block takes the parent's full width and its content's height, centered vertically.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(params);

        titleText = findViewById(R.id.frn_text_title);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is kept in a field because bind and applyTheme give it data and colors
        // later.
        recyclerView.setAdapter((adapter = new ForecastAdapter(context)));

        rootLayout = findViewById(R.id.frn_layout_root);
        fullForecastText = findViewById(R.id.text_full_forecast);

        // Item cards set their own listener in DayViewHolder, which opens the same activity.
        setOnClickListener(DailyForecastBlock::openWeatherActivity);
    }

    private static void openWeatherActivity(View view) {
        Context context = view.getContext();
        context.startActivity(new Intent(context, WeatherActivity.class));
    }

    /**
     * isCelsius is passed to the adapter unchanged, and dayCount both fills the title and sets how
     * many cards are shown.
     */
    public void bind(@NonNull Section uiConfig, @NonNull WeatherResponse weatherResponse, boolean isCelsius, int dayCount, int tempMin) {


        // Theming comes first because setColorTheme creates the tinted icons that onBindViewHolder
        // attaches to each card.
        applyTheme(uiConfig.foregroundColorValue, uiConfig.backgroundColorValue);

        // dayCount is the format argument for the frn_x_day_forecast string.
        String title = getResources().getString(R.string.frn_x_day_forecast, dayCount);
        titleText.setText(title);

        adapter.setData(weatherResponse.getDailyForecasts(), isCelsius, dayCount);
        // Rebinding every card also applies the new theme color and icons to cards already on
        // screen.
        adapter.notifyDataSetChanged();
    }

    private void applyTheme(Integer foregroundColor, Integer backgroundColor) {

         // The Integer colors pass unchanged, null included, to the adapter and the ColorUtils
         // helpers.
         adapter.setColorTheme(foregroundColor);
        ColorUtils.setBackgroundColorOrDefault(this, backgroundColor);
        ColorUtils.setBackgroundColorOrDefault(rootLayout, backgroundColor);
        ColorUtils.setTextColorOrDefault(titleText, foregroundColor);
        ColorUtils.setTextColorOrDefault(fullForecastText, foregroundColor);

        // A fresh arrow drawable is loaded and tinted on each call, then set as the right-hand
        // drawable of the full-forecast label.
        Drawable arrowRight = ContextCompat.getDrawable(getContext(),
                R.drawable.frn_ic_arrow_right_weather_daily_home_page);
        ColorUtils.setTintOrDefault(arrowRight, foregroundColor);
        fullForecastText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRight, null);
    }

    private final class ForecastAdapter extends RecyclerView.Adapter<DayViewHolder> {

        /**
         * Both icons stay null until setColorTheme runs, and every card shares them.
         */
        private Drawable lowTempIcon;
        private Drawable highTempIcon;
        private LayoutInflater inflater;
        private boolean useCelsius;
        private Resources resources;
        private Integer themeColor;
        private int itemCount;
        /**
         * Starts as an empty list; setData replaces it by assignment.
         */
        private List<DailyForecast> forecasts = new ArrayList<>();

        ForecastAdapter(@NonNull Context context) {
            inflater = LayoutInflater.from(context);
            resources = context.getResources();
        }

        /**
         * Only stores the values; the caller must then call notifyDataSetChanged, as bind does.
         */
        void setData(@NonNull List<DailyForecast> forecasts, boolean useCelsius, int itemCount) {
            this.forecasts = forecasts;
            this.useCelsius = useCelsius;
            this.itemCount = itemCount;
        }

        void setColorTheme(Integer foregroundColor) {
            this.themeColor = foregroundColor;
            // Icons are reloaded on every call, so each theme change tints newly loaded drawables.
            this.lowTempIcon = ContextCompat.getDrawable(getContext(), R.drawable.frn_weather_low_temperature);
            ColorUtils.setTintOrDefault(lowTempIcon, themeColor);

            this.highTempIcon = ContextCompat.getDrawable(getContext(), R.drawable.frn_weather_high_temperature);
            ColorUtils.setTintOrDefault(highTempIcon, themeColor);
        }

        @NonNull
        @Override
        public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
            View root = inflater.inflate(R.layout.frn_view_weather_daily_forecast_vertical_list_item, parent, false);
            return new DayViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {

            // position runs from 0 to getItemCount() - 1, that is, up to dayCount - 1.
            DailyForecast forecast = forecasts.get(position);

            // day of the week
            String day = forecast.getDateText()
                    .substring(0, 3)
                    .toUpperCase();

            // The label is the first three characters upper-cased, so "Monday" becomes "MON"; a
            // date text shorter than three characters throws StringIndexOutOfBoundsException.
            holder.dayText.setText(day);
            ColorUtils.setTextColorOrDefault(holder.dayText, themeColor);

            int lowTemp = useCelsius ? forecast.getPrecipChance() : forecast.getHumidity();

            // Each value is formatted through frn_degree_symbol with the int as argument, and the
            // tinted icon from setColorTheme goes on the left.
            holder.lowTempText.setText(resources.getString(R.string.frn_degree_symbol, lowTemp));
            ColorUtils.setTextColorOrDefault(holder.lowTempText, themeColor);
            holder.lowTempText.setCompoundDrawablesWithIntrinsicBounds(lowTempIcon, null, null, null);

            int highTemp = useCelsius ? forecast.getTempHigh() : forecast.getTempLow();
            holder.highTempText.setText(resources.getString(R.string.frn_degree_symbol, highTemp));
            ColorUtils.setTextColorOrDefault(holder.highTempText, themeColor);
            holder.highTempText.setCompoundDrawablesWithIntrinsicBounds(highTempIcon, null, null, null);


            // weather icon for this day, or the default one
            int curWeather = WeatherAlertLookup.getIconOrDefault(3, forecast.getPressure(), R.drawable.frn_weather_no_weather_small);
            holder.iconImage.setImageResource(curWeather);

            holder.precipText.setText(resources.getString(R.string.frn_percent_placeholder, forecast.getWindDirection()));
            ColorUtils.setTextColorOrDefault(holder.precipText, themeColor);
        }

        @Override
        public int getItemCount() {
            // Returns the dayCount given to setData, not the list size, so the list must hold at
            // least that many entries or onBindViewHolder throws IndexOutOfBoundsException; before
            // setData it is 0 and no cards show.
            return itemCount;
        }
    }

    private final class DayViewHolder extends RecyclerView.ViewHolder implements OnClickListener {

        private CustomTextView dayText;
        private CustomTextView lowTempText;
        private CustomTextView highTempText;
        private ImageView iconImage;
        private CustomTextView precipText;

        public DayViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each card opens WeatherActivity on its own click, whichever day was tapped.
            itemView.setOnClickListener(this);

            dayText = itemView.findViewById(R.id.frn_text_day);
            lowTempText = itemView.findViewById(R.id.frn_text_low_temperature);
            highTempText = itemView.findViewById(R.id.frn_text_high_temperature);
            iconImage = itemView.findViewById(R.id.frn_image_icon);
            precipText = itemView.findViewById(R.id.frn_text_precipitation);
        }

        @Override
        public void onClick(View view) {
            final Context context = view.getContext();
            // Starts WeatherActivity from the view's context with no extras, the same target as
            // the block-level click.
            context.startActivity(new Intent(context, WeatherActivity.class));
        }
    }
}
