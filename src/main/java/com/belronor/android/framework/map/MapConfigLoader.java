/*
 * Holds feature on/off flags parsed from settings XML and answers isFeatureEnabled from them.
 * getConfigurator hands out a FeatureParser that, inside each Features element, collects plain
 * Feature entries and IAPFeatureGroup groups into a fresh map keyed by definition name. The parser
 * publishes that map in one atomic set when onFinished is called. Readers therefore see either the
 * previous map or the complete new one, never a half-filled map.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.TextElementListener;

import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.feature.FeatureDefinition;
import com.belronor.android.framework.map.settings.feature.FeatureFactory;
import com.belronor.android.framework.map.settings.feature.FeatureProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.xml.sax.Attributes;

class MapConfigLoader extends BaseSettings implements FeatureProvider {

    /**
     * Starts as an empty map, so every lookup reports disabled until a parse finishes.
     */
    private final AtomicReference<Map<String, FeatureDefinition>> featuresByName = new AtomicReference<Map<String, FeatureDefinition>>();

    MapConfigLoader(Context context, MapSettings mapSettings, SharedPreferences appConfig) {
        super(context, mapSettings, appConfig);
        featuresByName.set(new HashMap<String, FeatureDefinition>(0));
    }

    @Override
    public boolean isFeatureEnabled(String featureName) {
        Map<String, FeatureDefinition> features = featuresByName.get();
        FeatureDefinition featureDefinition = features.get(featureName);
        // Unknown names give false rather than an error.
        return featureDefinition == null ? false : featureDefinition.isEnabled();
    }

    @Override
    public ElementConfigurator getConfigurator() {
        // A new parser per call, each with its own working map; only onFinished touches the shared
        // reference.
        return new FeatureParser();
    }

    private class FeatureParser extends BaseXmlParser<String> {

        private Map<String, FeatureDefinition> features;

        @Override
        protected String getRootElementName() {
            return "Features";
        }

        @Override
        protected void onElementStart(Attributes attributes) {
            // A fresh map per Features element start; later entries with the same name overwrite
            // earlier ones through put.
            features = new HashMap<String, FeatureDefinition>();
        }

        private void parseFeatures(Element features) {
            Element feature = features.getChild("Feature");
            // Only direct Feature children of Features are handled here; a Feature inside
            // IAPFeatureGroup has its own listener below. Attributes missing from the element come
            // back as null from SAX getValue.
            feature.setTextElementListener(new TextElementListener() {
                private String name;
                private String productId;
                private String layerDefinitionId;
                private String overlayDefinitionId;

                @Override
                public void start(Attributes attributes) {
                    name = attributes.getValue("", "name");
                    productId = attributes.getValue("", "productId");
                    layerDefinitionId = attributes.getValue("", "layerDefinitionId");
                    overlayDefinitionId = attributes.getValue("", "overlayDefinitionId");
                }

                @Override
                public void end(String value) {
                    FeatureDefinition featureDefinition = FeatureFactory.create(name, value, productId, layerDefinitionId, overlayDefinitionId);
                    // Keyed by getName of the created definition rather than by the raw name
                    // attribute.
                    FeatureParser.this.features.put(featureDefinition.getName(), featureDefinition);
                }
            });

            parseIapFeatureGroups(features);
        }

        private void parseIapFeatureGroups(Element features) {
            Element serviceGroup = features.getChild("IAPFeatureGroup");
            // One list shared by every group: cleared at each group start, filled as nested
            // Feature elements end, and passed to createGroup at group end, so the same list
            // object goes to each createGroup call.
            final List<FeatureDefinition> featureList = new ArrayList<FeatureDefinition>();
            serviceGroup.setElementListener(new ElementListener() {
                private String name;
                private String productId;

                @Override
                public void start(Attributes attributes) {
                    name = attributes.getValue("", "name");
                    productId = attributes.getValue("", "productId");
                    featureList.clear();
                }

                @Override
                public void end() {
                    FeatureDefinition featureDefinition = FeatureFactory.createGroup(name, productId, featureList);
                    FeatureParser.this.features.put(featureDefinition.getName(), featureDefinition);
                }
            });
            // Nested Feature entries go only into the group list, not into the top-level map.
            Element feature = serviceGroup.getChild("Feature");
            feature.setTextElementListener(new TextElementListener() {
                private String name;
                private String productId;
                private String layerDefinitionId;
                private String overlayDefinitionId;

                @Override
                public void start(Attributes attributes) {
                    name = attributes.getValue("", "name");
                    productId = attributes.getValue("", "productId");
                    layerDefinitionId = attributes.getValue("", "layerDefinitionId");
                    overlayDefinitionId = attributes.getValue("", "overlayDefinitionId");
                }

                @Override
                public void end(String value) {
                    FeatureDefinition item = FeatureFactory.create(name, value, productId, layerDefinitionId, overlayDefinitionId);
                    featureList.add(item);
                }
            });
        }

        @Override
        protected void parseElement(Element root) {
            parseFeatures(root);
        }

        @Override
        public void onFinished() {
            // Replaces the whole map at once with the one built during this parse.
            featuresByName.set(features);
        }
    }

}
