/*
 * Serves the user's measurement units. Each getter reads a preference stored under a
 * resource-named key and falls back to the unit parsed from XML. A UnitsXmlHandler listens on the
 * children of the Units element, stages the unit values while parsing, and copies them onto the
 * settings in onFinished. Each listener receives the five current units once, when it is first
 * added.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.TextElementListener;

import com.belronor.android.framework.R;
import com.belronor.android.framework.units.MeasurementSystem;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.units.DistanceUnit;
import com.belronor.android.framework.map.settings.units.PrecipitationUnit;
import com.belronor.android.framework.map.settings.units.PressureUnit;
import com.belronor.android.framework.map.settings.units.SpeedUnit;
import com.belronor.android.framework.map.settings.units.TemperatureUnit;
import com.belronor.android.framework.map.settings.units.UnitSettings;
import com.belronor.android.framework.map.settings.units.UnitsListener;

import java.util.LinkedHashSet;
import java.util.Set;

import org.xml.sax.Attributes;

class UnitsSettings extends BaseSettings implements UnitSettings
{
    /**
     * The keys come from string resources. Field initialisers run after the super constructor, so
     * context is already assigned here.
     */
    private final String temperatureKey = context
            .getString( R.string.temperature_units );
    private final String windSpeedKey = context
            .getString( R.string.wind_speed_units );
    private final String distanceKey = context
            .getString( R.string.distance_units );
    private final String heightKey = context
            .getString( R.string.height_units );
    private final String pressureKey = context
            .getString( R.string.pressure_units );

    /**
     * An insertion-ordered set, guarded by synchronizing on the set itself; adding a listener
     * twice has no effect.
     */
    private final Set< UnitsListener > listeners = new LinkedHashSet<>();
    /**
     * Defaults parsed from XML, written only by the handler's onFinished; a stored preference
     * takes precedence over them.
     */
    private SpeedUnit windUnit;
    private TemperatureUnit temperatureUnit;
    private DistanceUnit distanceUnit;
    private PrecipitationUnit heightUnit;
    private PressureUnit pressureUnit;
    private MeasurementSystem measurementSystem;

    UnitsSettings( Context context, MapSettings settingsRegistry, SharedPreferences preferences )
    {
        super( context, settingsRegistry, preferences );
    }

    @Override
    public void addListener( UnitsListener listener )
    {
        synchronized ( listeners )
        {
            // Only a newly added listener is primed, with the units sent in the order distance,
            // precipitation, pressure, speed, temperature. Re-adding an existing listener triggers
            // nothing. The callbacks run while the lock is held.
            if ( listeners.add( listener ) )
            {
                listener.onDistanceChanged( getDistanceUnit() );
                listener.onPrecipitationChanged( getPrecipitationUnit() );
                listener.onPressureChanged( getPressureUnit() );
                listener.onSpeedChanged( getSpeedUnit() );
                listener.onTemperatureChanged( getTemperatureUnit() );
            }
        }
    }

    @Override
    public SpeedUnit getSpeedUnit()
    {
        // A stored preference wins over the XML default. For example, with MPH from XML and
        // nothing stored, the default "MPH" is parsed back to MPH; with neither, SpeedUnit.parse
        // receives null.
        String defaultValue = windUnit != null ? windUnit.name() : null;
        String value = preferences.getString( windSpeedKey, defaultValue );
        return SpeedUnit.parse( value );
    }

    @Override
    public void removeListener( UnitsListener listener )
    {
        synchronized ( listeners )
        {
            listeners.remove( listener );
        }
    }

    @Override
    public ElementConfigurator getConfigurator()
    {
        return new UnitsXmlHandler();
    }

    @Override
    public TemperatureUnit getTemperatureUnit()
    {
        String defaultValue = temperatureUnit != null ? temperatureUnit.name() : null;
        String value = preferences.getString( temperatureKey, defaultValue );
        return TemperatureUnit.parse( value );
    }

    @Override
    public DistanceUnit getDistanceUnit()
    {
        String defaultValue = distanceUnit != null ? distanceUnit.name() : null;
        String value = preferences.getString( distanceKey, defaultValue );
        return DistanceUnit.parse( value );
    }

    @Override
    public PrecipitationUnit getPrecipitationUnit()
    {
        // The height key and the heightUnit field supply the precipitation unit.
        String defaultValue = heightUnit != null ? heightUnit.name() : null;
        String value = preferences.getString( heightKey, defaultValue );
        return PrecipitationUnit.parse( value );
    }

    @Override
    public PressureUnit getPressureUnit()
    {
        String defaultValue = pressureUnit != null ? pressureUnit.name() : null;
        String value = preferences.getString( pressureKey, defaultValue );
        return PressureUnit.parse( value );
    }

    private class UnitsXmlHandler extends BaseXmlParser< String >
    {
        private SpeedUnit windUnit;
        private TemperatureUnit temperatureUnit;
        private DistanceUnit distanceUnit;
        private PrecipitationUnit heightUnit;
        private PressureUnit pressureUnit;
        private MeasurementSystem measurementSystem;

        /**
         * Names the element under which this handler binds its listeners.
         */
        @Override
        protected String getRootElementName()
        {
            return "Units";
        }

        @Override
        protected void parseElement( Element element )
        {
            parseUnits( element );
        }

        @Override
        public void onFinished()
        {
            // Publishes all staged values at once after parsing; a unit missing from the document
            // becomes null, so only the preferences can supply it.
            UnitsSettings.this.windUnit = windUnit;
            UnitsSettings.this.temperatureUnit = temperatureUnit;
            UnitsSettings.this.distanceUnit = distanceUnit;
            UnitsSettings.this.heightUnit = heightUnit;
            UnitsSettings.this.pressureUnit = pressureUnit;
            UnitsSettings.this.measurementSystem = measurementSystem;
        }

        /**
         * Listeners fire in document order, so the last element to set a unit wins. For example, a
         * DistanceUnit element after MeasurementUnits overrides the system default.
         */
        private void parseUnits( Element element )
        {
            element.getChild( "TemperatureUnit" ).setTextElementListener(
                    new TextElementListener()
                    {
                        @Override
                        public void end( String value )
                        {
                            temperatureUnit = TemperatureUnit.parse( value );
                        }

                        @Override
                        public void start( Attributes attributes )
                        {
                            temperatureUnit = null;
                        }
                    } );
            element.getChild( "WindUnit" ).setTextElementListener( new TextElementListener()
            {
                @Override
                public void end( String value )
                {
                    windUnit = SpeedUnit.parse( value );
                }

                @Override
                public void start( Attributes attributes )
                {
                    windUnit = null;
                }
            } );
            element.getChild( "MeasurementUnits" ).setTextElementListener( new TextElementListener()
            {
                @Override
                public void end( String value )
                {
                    // parse maps null or unrecognised text to ENGLISH, so the else branch runs
                    // only for METRIC; "METRIC" gives C, KPH, KM, METER and MILLIBARS.
                    MeasurementSystem system = MeasurementSystem.parse( value );
                    if ( MeasurementSystem.ENGLISH == system )
                    {
                        temperatureUnit = TemperatureUnit.F;
                        windUnit = SpeedUnit.MPH;
                        distanceUnit = DistanceUnit.MILES;
                        heightUnit = PrecipitationUnit.FEET;
                        pressureUnit = PressureUnit.INCHES;
                    }
                    else
                    {
                        temperatureUnit = TemperatureUnit.C;
                        windUnit = SpeedUnit.KPH;
                        distanceUnit = DistanceUnit.KM;
                        heightUnit = PrecipitationUnit.METER;
                        pressureUnit = PressureUnit.MILLIBARS;
                    }
                    measurementSystem = system;
                }

                @Override
                public void start( Attributes attributes )
                {
                    // Resets every unit the system sets, so unit elements that come before
                    // MeasurementUnits are discarded.
                    temperatureUnit = null;
                    windUnit = null;
                    distanceUnit = null;
                    heightUnit = null;
                    pressureUnit = null;
                    measurementSystem = null;
                }
            } );
            element.getChild( "DistanceUnit" ).setTextElementListener( new TextElementListener()
            {
                @Override
                public void end( String value )
                {
                    distanceUnit = DistanceUnit.parse( value );
                }

                @Override
                public void start( Attributes attributes )
                {
                    distanceUnit = null;
                }
            } );
            element.getChild( "HeightUnit" ).setTextElementListener( new TextElementListener()
            {
                @Override
                public void end( String value )
                {
                    heightUnit = PrecipitationUnit.parse( value );
                }

                @Override
                public void start( Attributes attributes )
                {
                    heightUnit = null;
                }
            } );
            element.getChild( "PressureUnit" ).setTextElementListener( new TextElementListener()
            {
                @Override
                public void end( String value )
                {
                    pressureUnit = PressureUnit.parse( value );
                }

                @Override
                public void start( Attributes attributes )
                {
                    pressureUnit = null;
                }
            } );
        }
    }
}
