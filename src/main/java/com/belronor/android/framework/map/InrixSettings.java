/*
 * Holds traffic configuration read from XML. An InrixXmlHandler registers SAX listeners that fill
 * the Inrix API config directly while parsing, and that stage the Tessera credentials and tiles
 * URL until onFinished copies them onto the settings. The getters check the registry's
 * SdkMapConfig flags and return null when traffic or maps are disabled. The device id lives in
 * preferences: isEnabled clears it hourly, and setApiKey writes only when the stored value is
 * empty, so a clear lets the next key be saved.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.traffic.InrixApiConfig;
import com.belronor.android.framework.map.settings.traffic.TrafficConfig;
import com.belronor.android.framework.map.settings.traffic.TrafficSettings;
import com.belronor.android.framework.map.settings.traffic.TrafficSettingsBuilder;
import com.belronor.android.framework.utils.Holder;

import org.xml.sax.Attributes;

class InrixSettings extends BaseSettings implements TrafficSettings
{
    /**
     * The key comes from a string resource. Field initialisers run after the super constructor, so
     * context is already assigned here.
     */
    private final String deviceIdKey = context
            .getString( R.string.inrix_device_id );
    private InrixApiConfig inrix;
    private String tilesUrl;
    private TrafficConfig tessera;

    InrixSettings( Context context, MapSettings settingsRegistry, SharedPreferences preferences )
    {
        super( context, settingsRegistry, preferences );
    }


    void setInrix( InrixApiConfig inrix )
    {
        this.inrix = inrix;
    }

    void setTessera( TrafficConfig tessera )
    {
        this.tessera = tessera;
    }

    @Override
    public void setApiKey( String key )
    {
        // The id is written once. A non-empty stored id is kept, so later calls do nothing until
        // clearDeviceId or isEnabled empties it.
        if ( TextUtils.isEmpty( getApiKey() ) )
        {
            preferences.edit().putString( deviceIdKey, key ).apply();
        }
    }

    @Override
    public InrixApiConfig getConfig()
    {
        // Returns null while traffic is disabled, even if parsing filled the config.
        return settingsRegistry.getSdkMapConfig().isTrafficEnabled() ? inrix : null;
    }

    @Override
    public ElementConfigurator getConfigurator()
    {
        return new InrixXmlHandler();
    }

    @Override
    public String getApiKey()
    {
        return preferences.getString( deviceIdKey, null );
    }

    public void clearDeviceId()
    {
        // Stores an empty string instead of removing the key. getApiKey then returns "", which
        // still passes the empty check in setApiKey.
        preferences.edit().putString( deviceIdKey, "" ).apply();
    }

    // Clears the stored device id once an hour has passed since the last reset.
    @Override
    public boolean isEnabled()
    {
        // Elapsed milliseconds since the stored stamp. A missing stamp defaults to 0, so the first
        // call sees the whole epoch time and always resets.
        long oneDay = System.currentTimeMillis() - preferences.getLong( "inrix_deviceid_millis",
                0l );
        // The threshold is 1000 * 60 * 60 = 3,600,000 ms. For example, a stamp 30 minutes old
        // gives 1,800,000, so the method returns false and changes nothing.
        boolean invalidate = oneDay > 1000l * 60 * 60;
        if ( invalidate )
        {
            // Clears the id first, then restamps, so the next reset comes an hour after now; the
            // true result reports that a reset happened.
            clearDeviceId();
            preferences.edit().putLong( "inrix_deviceid_millis", System.currentTimeMillis() )
                    .apply();
            return true;
        }
        return false;
    }

    @Override
    public TrafficConfig getCredentials()
    {
        return settingsRegistry.getSdkMapConfig().isMapEnabled() ? tessera : null;
    }

    @Override
    public String getTilesUrl()
    {
        // Null while maps are disabled, like the Tessera credentials.
        return settingsRegistry.getSdkMapConfig().isMapEnabled() ? tilesUrl : null;
    }

    TrafficConfig getTessera()
    {
        return tessera;
    }

    InrixApiConfig getInrix()
    {
        return inrix;
    }

    /**
     * Builds default credentials from a builder given null, for when no Tessera element set them;
     * an existing value is kept.
     */
    void ensureTessera()
    {
        if ( tessera == null )
        {
            tessera = new TrafficSettingsBuilder( null ).build();
        }
    }

    /**
     * The handler's tessera and tilesUrl shadow the outer fields, so they collect here and reach
     * the settings only in onFinished. inrix has no shadow and is written on the outer instance
     * during parsing.
     */
    private class InrixXmlHandler extends BaseXmlParser< String >
    {
        private String tilesUrl;
        private TrafficConfig tessera;

        /**
         * Binds MobileToken and VendorID text to the app id and app key at the given slot. The
         * Inrix config must already exist, which the start listener in parseInrix ensures.
         */
        private void parseNaip( Element naip, final int index )
        {
            naip.getChild( "MobileToken" ).setEndTextElementListener( new EndTextElementListener()
            {
                @Override
                public void end( String token )
                {
                    inrix.setAppId( index, token );
                }
            } );
            naip.getChild( "VendorID" ).setEndTextElementListener( new EndTextElementListener()
            {
                @Override
                public void end( String vendorId )
                {
                    inrix.setAppKey( index, vendorId );
                }
            } );
        }

        private void parseTessera( Element root )
        {
            Element tesseraElement = root.getChild( "Tessera" );
            // The holder carries one builder across the listeners. It is created on the Tessera
            // start event and dropped on end, so each Tessera element builds from a fresh builder.
            final Holder< TrafficSettingsBuilder > holder = new Holder<>();
            tesseraElement.setElementListener( new ElementListener()
            {
                @Override
                public void end()
                {
                    tessera = holder.value.build();
                    holder.value = null;
                }

                @Override
                public void start( Attributes attributes )
                {
                    // Clears any earlier result and seeds the new builder from the current
                    // credentials before the children add their values.
                    tessera = null;
                    holder.value = new TrafficSettingsBuilder( getCredentials() );
                }
            } );
            // The element names differ from the builder setters they feed (Domain goes to withKey,
            // Release to withSecret, Culture to withUser, MemberID to withHost, MapID to
            // withRegion), so keep these pairs together when editing.
            tesseraElement.getChild( "Domain" ).setEndTextElementListener(
                    new EndTextElementListener()
                    {
                        @Override
                        public void end( String body )
                        {
                            holder.value.withKey( body );
                        }
                    } );
            tesseraElement.getChild( "Release" ).setEndTextElementListener(
                    new EndTextElementListener()
                    {
                        @Override
                        public void end( String body )
                        {
                            holder.value.withSecret( body );
                        }
                    } );
            tesseraElement.getChild( "Culture" ).setEndTextElementListener(
                    new EndTextElementListener()
                    {
                        @Override
                        public void end( String body )
                        {
                            holder.value.withUser( body );
                        }
                    } );
            tesseraElement.getChild( "MemberID" ).setEndTextElementListener(
                    new EndTextElementListener()
                    {
                        @Override
                        public void end( String body )
                        {
                            holder.value.withHost( body );
                        }
                    } );
            tesseraElement.getChild( "MapID" ).setEndTextElementListener(
                    new EndTextElementListener()
                    {
                        @Override
                        public void end( String body )
                        {
                            holder.value.withRegion( body );
                        }
                    } );
        }

        private void parseLayerTiles( Element root )
        {
            root.getChild( "LayerTilesURL" ).setTextElementListener( new TextElementListener()
            {
                @Override
                public void end( String body )
                {
                    // Appends the locale path, so a body of "base" becomes "base/en-us/".
                    tilesUrl = body + "/en-us/";
                }

                @Override
                public void start( Attributes attributes )
                {
                    tilesUrl = null;
                }
            } );
        }

        private void parseInrix( Element root )
        {
            Element inrixRoot = root.getChild( "Inrix" );
            inrixRoot.setElementListener( new ElementListener()
            {
                @Override
                public void end()
                {
                }

                @Override
                public void start( Attributes attributes )
                {
                    // The config is created only once, so a later Inrix element keeps writing into
                    // the same config.
                    if ( inrix == null )
                    {
                        inrix = new InrixApiConfig( getConfig() );
                    }
                }
            } );
            inrixRoot.getChild( "Domain" ).setEndTextElementListener( new EndTextElementListener()
            {
                @Override
                public void end( String body )
                {
                    inrix.setUrl( body );
                }
            } );

            Element config = inrixRoot.getChild( "NAIPConfig" );
            // Only slot 0 is bound, so the NAIP token and vendor id always land at index 0.
            parseNaip( config, 0 );
        }

        @Override
        protected void parseElement( Element root )
        {
            // These calls only attach listeners; the values arrive later, as the parser walks the
            // document.
            parseInrix( root );
            parseTessera( root );
            parseLayerTiles( root );
        }

        @Override
        public void onFinished()
        {
            // Runs after parsing. A document without Tessera or LayerTilesURL leaves the handler
            // field null, and that null replaces any earlier value; ensureTessera can then restore
            // default credentials.
            InrixSettings.this.tilesUrl = tilesUrl;
            InrixSettings.this.tessera = tessera;
        }
    }
}
