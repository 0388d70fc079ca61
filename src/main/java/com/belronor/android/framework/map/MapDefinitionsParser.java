/*
 * Parses the layer and overlay definition sections of map settings XML into a MapDefinitions. It
 * keeps the default root mode, so parseElement receives the given root and registers one listener
 * chain per section: definitions element, then Layer or Overlay, its DataProvider, Parameters and
 * each Parameter. Because android.sax binds listeners to element paths once, Holder objects carry
 * the definition and parameter map currently being built from outer to inner listeners. Each
 * holder is nulled when its element ends. Finished maps reach MapDefinitions only when the
 * enclosing definitions element closes.
 */
package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.dataprovider.DataKind;
import com.belronor.android.framework.map.settings.ParameterMap;
import com.belronor.android.framework.map.settings.geodata.OverlayDefinition;
import com.belronor.android.framework.map.settings.sweep.LayerSource;
import com.belronor.android.framework.utils.Holder;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

class MapDefinitionsParser extends BaseXmlParser<String> {

    private static final String NODE_LAYER_SOURCE = "Layer";
    private static final String NODE_DATA_PROVIDER = "DataProvider";
    private static final String NODE_OVERLAY_SOURCE = "Overlay";
    private static final String NODE_WSI_LAYER_DEFINITIONS = "WSILayerDefinitions";
    private static final String NODE_WSI_OVERLAY_DEFINITIONS = "WSIOverlayDefinitions";
    private static final String NODE_PARAMETERS = "Parameters";
    private static final String NODE_PARAMETER = "Parameter";

    private static final String EMPTY = "";
    private static final String ATTR_ID = "id";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_PARAMETER_NAME = "name";

    private final MapDefinitions definitions;

    public MapDefinitionsParser(MapDefinitions definitions) {
        super();
        this.definitions = definitions;
    }


    private void parseLayers(Element layersSource,
                             final Holder<Map<String, LayerSource>> layerDefinitionsRef) {
        // Example: a Layer with id a whose DataProvider holds a Parameters block with Parameter k
        // set to v and an empty Parameter e yields a LayerSource with id a and parameters {k=v,
        // e=null}, stored under key a; a later Layer with id a replaces it.
        Element layer = layersSource.getChild(NODE_LAYER_SOURCE);
        // Holds the LayerSource being built between Layer start and end; the DataProvider and
        // Parameters listeners write into it.
        final Holder<LayerSource> layerRef = new Holder<LayerSource>();
        layer.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                layerRef.value = new LayerSource();
                layerRef.value.setId(attributes.getValue(EMPTY, ATTR_ID));
            }

            @Override
            public void end() {
                // Keyed by the id attribute; a missing id gives a null key, which HashMap accepts.
                layerDefinitionsRef.value.put(layerRef.value.getId(), layerRef.value);
                layerRef.value = null;
            }
        });
        Element dataProvider = layer.getChild(NODE_DATA_PROVIDER);
        dataProvider.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attrs) {
                // A type that DataKind maps to UNKNOWN leaves the layer without a data provider
                // instead of failing.
                DataKind dataKind = DataKind.fromType(attrs.getValue(EMPTY, ATTR_TYPE));
                if (DataKind.UNKNOWN != dataKind) {
                    layerRef.value.setDataProvider(dataKind.getLayerDataProvider());
                }
            }

            @Override
            public void end() {
                //do nothing
            }
        });
        Element params = dataProvider.getChild(NODE_PARAMETERS);
        final Holder<Map<String, String>> paramsRef = new Holder<Map<String, String>>();
        params.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attrs) {
                paramsRef.value = new ParameterMap();
            }

            @Override
            public void end() {
                // Each Parameters end replaces the layer's parameters, so with two Parameters
                // blocks only the last survives.
                layerRef.value.setParameters(paramsRef.value);
                paramsRef.value = null;
            }
        });

        Element param = params.getChild(NODE_PARAMETER);

        param.setTextElementListener(new TextElementListener() {

            private String paramName;

            @Override
            public void start(Attributes attrs) {
                paramName = attrs.getValue(EMPTY, ATTR_PARAMETER_NAME);
            }

            @Override
            public void end(String body) {
                // Empty or missing text is stored as null, not as an empty string; a repeated name
                // keeps the last value.
                paramsRef.value.put(paramName,
                        TextUtils.isEmpty(body) ? null : body);
                paramName = null;
            }
        });
    }

    /**
     * Mirrors parseLayers for Overlay elements, building OverlayDefinition objects with the
     * overlay variant of the data provider.
     */
    private void parseOverlays(Element overlaysSource,
                               final Holder<Map<String, OverlayDefinition>> overlayDefinitionsRef) {
        Element overlay = overlaysSource.getChild(NODE_OVERLAY_SOURCE);
        final Holder<OverlayDefinition> overlayRef = new Holder<OverlayDefinition>();
        overlay.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                overlayRef.value = new OverlayDefinition();
                overlayRef.value.setId(attributes.getValue(EMPTY, ATTR_ID));
            }

            @Override
            public void end() {
                overlayDefinitionsRef.value.put(overlayRef.value.getId(), overlayRef.value);
                overlayRef.value = null;
            }
        });
        Element dataProvider = overlay.getChild(NODE_DATA_PROVIDER);
        dataProvider.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attrs) {
                DataKind dataKind = DataKind.fromType(attrs.getValue(EMPTY, ATTR_TYPE));
                if (DataKind.UNKNOWN != dataKind) {
                    overlayRef.value.setDataProvider(dataKind.getOverlayDataProvider());
                }
            }

            @Override
            public void end() {
                //do nothing
            }
        });
        Element params = dataProvider.getChild(NODE_PARAMETERS);
        final Holder<Map<String, String>> paramsRef = new Holder<Map<String, String>>();
        params.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attrs) {
                paramsRef.value = new ParameterMap();
            }

            @Override
            public void end() {
                overlayRef.value.setParameters(paramsRef.value);
                paramsRef.value = null;
            }
        });

        Element param = params.getChild(NODE_PARAMETER);

        param.setTextElementListener(new TextElementListener() {

            private String paramName;

            @Override
            public void start(Attributes attrs) {
                paramName = attrs.getValue(EMPTY, ATTR_PARAMETER_NAME);
            }

            @Override
            public void end(String body) {
                paramsRef.value.put(paramName,
                        TextUtils.isEmpty(body) ? null : body);
                paramName = null;
            }
        });
    }


    private void parseWsiLayerDefinitions(Element root) {
        Element wsLayerDefinitions = root.getChild(NODE_WSI_LAYER_DEFINITIONS);
        final Holder<Map<String, LayerSource>> layerDefinitionsRef = new Holder<Map<String, LayerSource>>();
        wsLayerDefinitions.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                // A fresh map per section start, so each WSILayerDefinitions section replaces the
                // stored layer map wholesale; a document without that section leaves the map in
                // MapDefinitions untouched.
                layerDefinitionsRef.value = new HashMap<String, LayerSource>();
            }

            @Override
            public void end() {
                definitions.setLayerDefinitions(layerDefinitionsRef.value);
                layerDefinitionsRef.value = null;
            }
        });
        parseLayers(wsLayerDefinitions, layerDefinitionsRef);
    }

    private void parseWsiOverlayDefinitions(Element root) {
        Element wsOverlayDefinitions = root.getChild(NODE_WSI_OVERLAY_DEFINITIONS);
        final Holder<Map<String, OverlayDefinition>> overlayDefinitionsRef = new Holder<Map<String, OverlayDefinition>>();
        wsOverlayDefinitions.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Same replace-on-end handling as the layer section, for overlay definitions.
                overlayDefinitionsRef.value = new HashMap<String, OverlayDefinition>();
            }

            @Override
            public void end() {
                definitions.setOverlayDefinitions(overlayDefinitionsRef.value);
                overlayDefinitionsRef.value = null;
            }
        });
        parseOverlays(wsOverlayDefinitions, overlayDefinitionsRef);
    }

    @Override
    protected void parseElement(Element root) {
        // Both section chains are registered before parsing starts, so their order in the document
        // does not change the result.
        parseWsiLayerDefinitions(root);
        parseWsiOverlayDefinitions(root);
    }

}
