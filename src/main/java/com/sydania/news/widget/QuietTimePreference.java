/*
 * Stores one time of day as a long, shows it in the preference row as "hh:mm a" and edits it in a
 * dialog holding a TimePicker. quietTime stays 0 until restoreQuietTime loads the persisted value,
 * so callers load it before the row or dialog is bound. The dialog is seeded from quietTime. A
 * positive close turns the picked hour and minute back into a long with DateUtils.timeOfDayMillis,
 * lets the change listener reject it, then persists it and refreshes the row. getDefaultStart and
 * getDefaultEnd return 22:00 and 07:00 for callers to use as defaults.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sydania.news.locale.LocaleManager;
import com.sydania.news.util.DateUtils;
import com.sydania.news.R;

import java.text.SimpleDateFormat;

public final class QuietTimePreference extends DialogPreference {
	/**
	 * The formatter is shared by all instances, and its locale is read once when the class loads.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", LocaleManager.INSTANCE.getLocale());
	private TimePicker timePicker = null;
	private long quietTime;

	public QuietTimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPositiveButtonText(R.string.frn_quiet_time_set);
		setNegativeButtonText(R.string.frn_quiet_time_cancel);
	}

	@Override
	protected void onBindView(View v) {
		super.onBindView(v);

		// The row layout must contain pref_title and pref_time views.
		TextView title = (TextView) v.findViewById(R.id.pref_title);
		TextView time = (TextView) v.findViewById(R.id.pref_time);

		title.setText(getTitle());
		time.setText(timeFormat.format(quietTime));
	}

	@Override
	protected View onCreateDialogView() {
		timePicker = new TimePicker(getContext());
		return (timePicker);
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);

		int hour = DateUtils.getHourOfDay(quietTime);
		int minute = DateUtils.getMinuteOfHour(quietTime);

		// API 23 added setHour and setMinute; older devices use the setCurrentHour and
		// setCurrentMinute pair instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			timePicker.setHour(hour);
			timePicker.setMinute(minute);
		} else {
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			int hour;
			int minute;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				hour = timePicker.getHour();
				minute = timePicker.getMinute();
			} else {
				hour = timePicker.getCurrentHour();
				minute = timePicker.getCurrentMinute();
			}
			long time = DateUtils.timeOfDayMillis(hour, minute);
			// If the change listener returns false, the picked time is discarded and nothing is
			// stored.
			if (callChangeListener(time)) {
				quietTime = time;
				persistLong(time);
				notifyChanged();
			}
		}
	}

	public void restoreQuietTime(long defaultValue) {
		quietTime = getPersistedLong(defaultValue);
	}

	public static long getDefaultStart() {
		return DateUtils.timeOfDayMillis(22, 0);
	}

	public static long getDefaultEnd() {
		return DateUtils.timeOfDayMillis(7, 0);
	}
}
