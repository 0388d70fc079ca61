/*
 * Wraps a LayerSettings as a MapLayer. It fetches the unit settings from the registry to work out
 * a priority, and passes mode checks and display text on to the wrapped settings. Equality and
 * hashing use only the wrapped LayerSettings, so two wrappers of equal settings are
 * interchangeable in sets and maps. After release() the fields are null and the layer must not be
 * used again.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.text.TextUtils;

import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.units.UnitSettings;
import com.belronor.android.framework.map.settings.sweep.LayerSettings;
import com.belronor.android.framework.map.settings.sweep.SettingsEditor;
import com.belronor.android.framework.utils.ResourceUtils;

import java.util.Iterator;
import java.util.Map;

class MapLayerImpl implements MapLayer
{
    private Context context;
    private UnitSettings unitsSettings;
    private LayerSettings layerConfig;
    private SettingsEditor layerStore;

    MapLayerImpl( Context context, LayerSettings layerConfig, MapSettings settingsRegistry )
    {
        this.layerConfig = layerConfig;
        layerStore = settingsRegistry.getSetting( SettingsEditor.class );
        unitsSettings = settingsRegistry.getSetting( UnitSettings.class );
        this.context = context;
    }

    @Override
    public String getDisplayName()
    {
        return layerConfig.getLanguageLabel( context );
    }

    void saveTo( SettingsEditor editor )
    {
        editor.setLayer( layerConfig );
    }

    @Override
    public boolean supportsMode( AnimationMode mode )
    {
        // Passes this layer's settings to the mode's PlaybackMode.appliesTo check.
        return mode.matches( layerConfig );
    }

    boolean isSameConfig( LayerSettings layer )
    {
        return layer != null && layer.equals( layerConfig );
    }

    @Override
    public String getKey()
    {
        return layerConfig.getId();
    }

    @Override
    public String getDefaultParam()
    {
        // Returns the first value the parameter map's iterator yields, or "" when the map is
        // empty. With no map at all, animated layers get "multiLayer" and all others get "".
        String value = "";
        if ( getParameters() != null )
        {
            Iterator< String > it = getParameters().values().iterator();
            if ( it.hasNext() ) value = it.next();
        }
        else if ( getSettings().isAnimated() )
        {
            value = "multiLayer";
        }
        return value;
    }

    @Override
    public Map< String, String > getParameters()
    {
        return layerConfig.getLayerSource().getParameters();
    }

    @Override
    public LayerSettings getSettings()
    {
        return layerConfig;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj ) return true;
        if ( obj == null ) return false;
        if ( getClass() != obj.getClass() ) return false;
        MapLayerImpl other = (MapLayerImpl)obj;
        if ( layerConfig == null )
        {
            if ( other.layerConfig != null ) return false;
        }
        else if ( !layerConfig.equals( other.layerConfig ) ) return false;
        return true;
    }

    @Override
    public int getPriority()
    {
        // An empty or null unit label returns -1 at once, without a resource lookup; otherwise
        // ResourceUtils.resolveLogo is called with -1 as its last argument.
        String label = layerConfig.getUnitLabel( unitsSettings );
        return !TextUtils.isEmpty( label ) ? ResourceUtils.resolveLogo( label, context, -1 ) : -1;
    }

    /**
     * Drops the held references, including the context; any later method that reads layerConfig or
     * context would throw NullPointerException.
     */
    void release()
    {
        context = null;
        layerConfig = null;
        layerStore = null;
        unitsSettings = null;
    }

    @Override
    public int hashCode()
    {
        // Uses the usual multiplier-31 hash over layerConfig alone, matching equals; a null config
        // hashes to 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( layerConfig == null ) ? 0 : layerConfig.hashCode() );
        return result;
    }

    @Override
    public String toString()
    {
        // Uses the localized label, so it needs a live context.
        return getDisplayName();
    }
}
