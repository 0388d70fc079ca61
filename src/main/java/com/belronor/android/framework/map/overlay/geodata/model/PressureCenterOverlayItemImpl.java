/*
 * Text overlay item for a pressure centre. Its label, line style and callout all come from the
 * centre's data. The label and the Paint styling are delegated to the centre's type. The callout
 * lists pressure, latitude and longitude, plus the valid time when one is set. The drawer and
 * region matcher are shared single instances, and the item can be rebuilt from a Parcel through
 * CREATOR.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.units.UnitSettings;
import com.belronor.android.framework.utils.DateUtils;
import com.belronor.android.framework.utils.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Internal implementation of {@link GeoOverlayItem} for {@link PressureCenter}.
 */
class PressureCenterOverlayItemImpl extends AbstractTextGeoOverlayItem {

    private static class OverlayItemCreator implements Parcelable.Creator<PressureCenterOverlayItemImpl> {

        @Override
        public PressureCenterOverlayItemImpl createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public PressureCenterOverlayItemImpl[] newArray(int size) {
            return newItemArray(size);
        }

        public PressureCenterOverlayItemImpl newItem(Parcel in) {
            return new PressureCenterOverlayItemImpl(in);
        }

        public PressureCenterOverlayItemImpl [] newItemArray(int size) {
            return new PressureCenterOverlayItemImpl[size];
        }

    }

    public static final Parcelable.Creator<PressureCenterOverlayItemImpl> CREATOR = new OverlayItemCreator();

    private PressureCenterOverlayItemImpl(Parcel in) {super(in);}

    PressureCenterOverlayItemImpl(PressureCenter geoObject) {super(geoObject);}

    /**
     * A static helper that lets drawing code style a line for any item whose geo object is a
     * pressure centre. The centre's type sets the paint for the given line width.
     */
    static void applyStyle(GeoOverlayItem overlayItem, Paint paint, double lineWidth, Context context) {
        overlayItem.getGeoObject().asPressureCenter().getType().applyStyle(paint, lineWidth, context);
    }

    @Override
    protected GeoOverlayItemDrawer getDrawer() {return PressureCenterOverlayItemDrawerImpl.instance;}

    @Override
    protected GeoOverlayItemRegionMatcher getRegionMatcher() {return PressureCenterOverlayItemRegionMatcherImpl.instance;}

    /**
     * Uses the type's label text rather than any value from the centre itself.
     */
    @Override
    public String getText() {return getGeoObject().asPressureCenter().getType().getLabel();}

    @Override
    public boolean hasCallout() {return true;}

    /**
     * Lines are joined with '\n' and there is no trailing newline. With no valid time the text has
     * exactly three lines: pressure, latitude and longitude.
     */
    @Override
    public String getCalloutText(MapSettings mapSettings, Context context) {
        final PressureCenter center = getGeoObject().asPressureCenter();
        final StringBuilder sb = new StringBuilder();

        sb.append(context.getString(R.string.geo_callout_pc_pressure));
        sb.append(' ');
        // The pressure is formatted with the unit settings taken from the map settings, so its
        // units follow what the user has chosen.
        sb.append(FormatUtils.formatPressure(
                context.getResources(),
                center.getPressure(),
                mapSettings.getSetting(UnitSettings.class)));
        sb.append('\n');

        final LatLng position = center.getPosition();

        sb.append(context.getString(R.string.geo_callout_pc_latitude));
        sb.append(' ');
        // The coordinate is cast to float before formatting; the pattern asks for two decimal
        // places.
        sb.append(FormatUtils.formatNumber((float) position.latitude, "####0.00"));
        sb.append('\n');

        sb.append(context.getString(R.string.geo_callout_pc_longitude));
        sb.append(' ');
        sb.append(FormatUtils.formatNumber((float) position.longitude, "####0.00"));

        final Date validTime = center.getValidTime();

        // The valid-time line is added only when a time exists, which keeps a missing time out of
        // the text.
        if (validTime != null) {
            sb.append('\n');

            sb.append(context.getString(R.string.geo_callout_pc_validtime));
            sb.append(' ');

            // A new formatter is made on each call. Its default constructor uses the device's
            // default locale and time zone, so the valid time is shown in local time.
            final SimpleDateFormat timeFormat = new SimpleDateFormat();
            // DateUtils chooses between the 12-hour and 24-hour pattern resources.
            timeFormat.applyPattern(DateUtils.getTimePattern(
                    R.string.geo_callout_time_pattern,
                    R.string.geo_callout_time_pattern_h24,
                    context));

            sb.append(timeFormat.format(validTime));
        }

        return sb.toString();
    }

}
