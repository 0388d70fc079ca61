/*
 * Holds the services endpoint configuration parsed from XML. A ServicesXmlHandler attaches SAX
 * text listeners for ServicesURL and the XMLService children, keeps the values in its own fields
 * during parsing, and copies them onto the settings in onFinished, so the settings change only
 * once parsing completes.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.TextElementListener;

import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.services.ServicesConfig;
import com.belronor.android.framework.utils.ParseUtils;

import org.xml.sax.Attributes;

class ServicesSettings extends BaseSettings implements ServicesConfig
{
    /**
     * Written only by the handler's onFinished; null before any parse completes.
     */
    private String servicesUrl;
    private String serviceId;
    private boolean useShortPhrase;

    ServicesSettings( Context context, MapSettings settingsRegistry, SharedPreferences preferences )
    {
        super( context, settingsRegistry, preferences );
    }

    @Override
    public String getServicesUrl()
    {
        return servicesUrl;
    }

    @Override
    public ElementConfigurator getConfigurator()
    {
        return new ServicesXmlHandler();
    }

    @Override
    public String getServiceId()
    {
        return serviceId;
    }

    protected class ServicesXmlHandler extends BaseXmlParser< String >
    {
        private String servicesUrl;
        private String serviceId;
        private boolean useShortPhrase;

        private void parseServices( Element servicesXml )
        {
            servicesXml.getChild( "ServicesURL" ).setTextElementListener( new TextElementListener()
            {
                @Override
                public void end( String body )
                {
                    // Appends a fixed path segment to the base URL, so a body of "base" becomes
                    // "base/200904-01/".
                    servicesUrl = body + "/200904-01/";
                }

                @Override
                public void start( Attributes attributes )
                {
                    servicesUrl = null;
                }
            } );

            Element xmlService = servicesXml.getChild( "XMLService" );
            // ServiceID and UseShortPhrase are read only inside XMLService, so elements with those
            // names elsewhere are ignored.
            xmlService.getChild( "ServiceID" ).setTextElementListener( new TextElementListener()
            {
                @Override
                public void end( String body )
                {
                    serviceId = body;
                }

                @Override
                public void start( Attributes attributes )
                {
                    serviceId = null;
                }
            } );
            xmlService.getChild( "UseShortPhrase" ).setTextElementListener( new TextElementListener()
            {
                @Override
                public void end( String body )
                {
                    useShortPhrase = ParseUtils.parseBoolean( body );
                }

                @Override
                public void start( Attributes attributes )
                {
                    // Reset to false at start. end() overwrites it with ParseUtils.parseBoolean
                    // of the text.
                    useShortPhrase = false;
                }
            } );
        }

        @Override
        protected void parseElement( Element element )
        {
            // The element passed in is the root under which ServicesURL and XMLService are looked
            // up.
            parseServices( element );
        }

        @Override
        public void onFinished()
        {
            // Copies all three values at once; any value missing from the document overwrites the
            // earlier one with null or false.
            ServicesSettings.this.serviceId = serviceId;
            ServicesSettings.this.servicesUrl = servicesUrl;
            ServicesSettings.this.useShortPhrase = useShortPhrase;
        }
    }
}
