/*
 * Loads geo-data overlay configuration from XML and answers which overlays exist, which are shown
 * and how they are grouped. OverlayParser registers SAX listeners on the root element; as the
 * document streams, overlay definitions, weather groups, traffic settings and per-layer name
 * overrides fill parser and manager fields, and onFinished turns the parsed group blueprints into
 * GeoOverlayGroup objects stored by index. selectGroup is meant to run after parsing: it makes a
 * stored group current, collects overlays whose provider layers cannot be registered and splits
 * the primary and secondary sets into available and unavailable ones. On/off and category choices
 * live in SharedPreferences; setOverlayEnabled writes them and notifies registered listeners.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belronor.android.framework.map.overlay.dataprovider.DataKind;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.Interval;
import com.belronor.android.framework.map.settings.IntervalUnit;
import com.belronor.android.framework.map.settings.feature.FeatureProvider;
import com.belronor.android.framework.map.settings.geodata.GeoObject;
import com.belronor.android.framework.map.settings.geodata.GeoObjectType;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCollection;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayGroup;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayListener;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaySettings;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayStyleProvider;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaySubGroup;
import com.belronor.android.framework.map.settings.geodata.OverlayDefinition;
import com.belronor.android.framework.map.settings.geodata.PolygonOverlayStyle;
import com.belronor.android.framework.map.settings.traffic.TrafficSettings;
import com.belronor.android.framework.utils.Defaults;
import com.belronor.android.framework.utils.Holder;
import com.belronor.android.framework.utils.ParseUtils;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.TimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

class OverlayManager extends BaseSettings implements GeoOverlaySettings {

	/**
	 * Month/day pattern for SinceDay and UpToDay text, e.g. "3/15" for March 15; the pattern has
	 * no year field.
	 */
	private static final DateFormat dayFormat = new SimpleDateFormat("M/d", Defaults.LOCALE);

	/**
	 * Replaced with a fresh collection when an OverlayDefinitions element starts, and null until a
	 * parsed document contains one.
	 */
	private GeoOverlayCollection overlayDefinitions;
	/**
	 * Supplied from outside through setPrimaryOverlays and setSecondaryOverlays; selectGroup sorts
	 * their members into allOverlays or unavailableOverlays.
	 */
	private Set<GeoObject> primaryOverlays = new LinkedHashSet<GeoObject>();
	private Set<GeoObject> secondaryOverlays = new LinkedHashSet<GeoObject>();

	/**
	 * Starts as an empty group so getOverlay and isEnabled can query it before selectGroup picks a
	 * parsed one.
	 */
	private GeoOverlayGroup currentGroup = new GeoOverlayGroup();
	/**
	 * Filled by OverlayParser.processGroups, keyed by the group index passed to parseGroups (1 for
	 * the weather groups).
	 */
	private final SparseArray<GeoOverlayGroup> groupsById = new SparseArray<>();
	/**
	 * Primary and secondary overlays whose provider layers registered; also the fallback lookup
	 * for getOverlay and isEnabled when currentGroup lacks the id.
	 */
	private final GeoOverlayCollection allOverlays = new GeoOverlayCollection();

	private final GeoOverlayCollection pendingOverlays = new GeoOverlayCollection();
	/**
	 * disabledOverlays holds current-group overlays that registered nothing, unavailableOverlays
	 * holds primary or secondary ones that registered nothing; isAvailable rejects an overlay
	 * found in either.
	 */
	private final GeoOverlayCollection disabledOverlays = new GeoOverlayCollection();
	private final GeoOverlayCollection unavailableOverlays = new GeoOverlayCollection();
	/**
	 * Categories met with an empty id during registration; they add no provider layer.
	 */
	private final Set<GeoOverlayCategory> emptyCategories = new HashSet<GeoOverlayCategory>();

	/**
	 * Provider layer ids gathered per data kind by registerDataProviders; getProviderLayers
	 * returns the set for one kind.
	 */
	private final Map<DataKind, Set<String>> providerLayers = new EnumMap<DataKind, Set<String>>(DataKind.class);

	/**
	 * Guarded by synchronizing on the set itself; insertion order decides the order in which
	 * listeners are notified.
	 */
	private final Set<GeoOverlayListener> listeners = new LinkedHashSet<GeoOverlayListener>();

	private final GeoOverlayStyleProvider styleProvider;
	private final MapDefinitions layerRegistry;

	/**
	 * The style provider comes from the overridable createStyleProvider, so a subclass override
	 * runs during this constructor, before the subclass's own field initializers. layerRegistry
	 * later resolves LayerID text to overlay definitions.
	 */
	OverlayManager(Context context, MapSettings settingsRegistry, LayerConfigurationSource source, SharedPreferences preferences) {
		super(context, settingsRegistry, preferences);
		styleProvider = createStyleProvider();
		layerRegistry = source.getConfiguration();
	}

	/**
	 * Hook for subclasses to supply their own polygon styles; called once from the constructor.
	 */
	protected GeoOverlayStyleProvider createStyleProvider() {
		return new GeoOverlayStyleProvider();
	}

	/**
	 * Parse-time blueprint of one overlay subgroup: localized titles keyed by locale and the layer
	 * ids it lists, in document order; processGroups resolves it into a GeoOverlaySubGroup.
	 */
	private static class OverlayGroup {

		private final Map<String, String> titles = new LinkedHashMap<String, String>();
		private final Set<String> layerIds = new LinkedHashSet<String>();

	}

	/**
	 * Only wires SAX element listeners; their bodies run later, while the document is read, and
	 * share state through holders and the fields below, so an element's start callback must have
	 * set a holder before its children's end callbacks use it.
	 */
	protected class OverlayParser extends BaseXmlParser<GeoOverlayGroup> {

		/**
		 * The blueprint being built and the blueprint set of the groups element being read; each
		 * is replaced when its element starts.
		 */
		private OverlayGroup currentGroup;
		private Set<OverlayGroup> groups;
		/**
		 * Blueprint sets keyed by group index, filed at each groups element's end and emptied by
		 * processGroups.
		 */
		private final SparseArray<Set<OverlayGroup>> groupsByIndex = new SparseArray<>();

		private SparseArray<Map<String, String>> trafficSettings;
		/**
		 * Stays -1 unless a TrafficSettings element starts, which sets it to 0; onFinished pushes
		 * it to the traffic settings only when it is not -1.
		 */
		private int trafficIndex = -1;

		protected final FeatureProvider settingsAccessor = settingsRegistry.getSetting(FeatureProvider.class);
		/**
		 * Layer id to locale-to-name map; null unless the document has an OverlayNameOverrides
		 * element.
		 */
		private Map<String, Map<String, String>> nameOverrides;

		/**
		 * Every callback writes to holder.value, which the Overlay start listener in
		 * parseOverlayDefinitions sets to a fresh GeoObject.
		 */
		private void parseOverlay(Element element, final Holder<GeoObject> holder) {
			element.getChild("OverlayIndex").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					// Text that does not parse as an integer falls back to 0 before the id lookup.
					GeoDataType type = GeoDataType.fromId(ParseUtils.parseInt(body, 0));
					holder.value.setGeoDataType(type);
				}
			});
			element.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					// Looks up the overlay definition registered under the LayerID text and casts
					// it to OverlayDefinition.
					holder.value.setOverlayDefinition((OverlayDefinition) layerRegistry.getOverlayDefinitions().get(body));
				}
			});
			// Localized names come from attributes named by locale, e.g. an en attribute gives the
			// en name; the element body is ignored, and a missing attribute yields null from
			// getValue.
			element.getChild("Name").setTextElementListener(new TextElementListener() {

				@Override
				public void start(Attributes attributes) {
					for (String locale: supportedLocales) {
						holder.value.setName(locale, attributes.getValue("", locale));
					}
				}
				
				@Override
				public void end(String body) {

				}
			});
			element.getChild("PollingIntervalSeconds").setTextElementListener(new TextElementListener() {

				@Override
				public void start(Attributes attributes) {

				}

				@Override
				public void end(String body) {
					// Seconds become an Interval; non-numeric text gives a zero-second interval.
					holder.value.setPollingInterval(new Interval(IntervalUnit.SEC, ParseUtils.parseInt(body, 0)));
				}
			});
			element.getChild("Decluttering").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					holder.value.setDecluttering(ParseUtils.parseBoolean(body));
				}
			});
			element.getChild("TurnOnByDefault").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					holder.value.setTurnOnByDefault(ParseUtils.parseBoolean(body));
				}
			});
			element.getChild("LogoName").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					// The logo name is normalized and then resolved against the app resources,
					// with -1 passed as the third argument.
					holder.value.setLogo(ResourceUtils.resolveLogo(ResourceUtils.normalize(body), context, -1));
				}
			});
			// Categories and ExcludeOptions are children of the same Overlay element, so their
			// listeners share this holder.
			parseCategories(element, holder);
			parseExcludeOptions(element, holder);
		}

		/**
		 * Sets names per locale from the override map for the overlay's layer id; locales absent
		 * from the map keep their parsed names.
		 */
		private void applyNameOverrides(GeoObject overlay) {
			if (nameOverrides != null) {
				Map<String, String> names = nameOverrides.get(overlay.getLayer().getId());
				if (names != null) {
					for (Map.Entry<String, String> entry : names.entrySet()) {
						overlay.setName(entry.getKey(), entry.getValue());
					}
				}
			}
		}

		/**
		 * Turns each blueprint set into a GeoOverlayGroup stored in groupsById under the same
		 * index, resolving every listed layer id against the parsed definitions; e.g. index 1 with
		 * two OverlayGroup elements yields one group of two subgroups. An id missing from the
		 * collection throws and stops the rest.
		 */
		private void processGroups(GeoOverlayCollection collection) {
			if (groupsByIndex.size() == 0 || collection == null) {
				return;
			}
			// SparseArray is walked by position; keyAt gives the stored index, which need not
			// equal i.
			for (int i = 0; i != groupsByIndex.size(); ++i) {
				int groupIndex = groupsByIndex.keyAt(i);
				Set<OverlayGroup> input = groupsByIndex.get(groupIndex);
				GeoOverlayGroup output = new GeoOverlayGroup();

				for (OverlayGroup g: input) {
					GeoOverlaySubGroup subGroup = new GeoOverlaySubGroup(settingsAccessor);

					for (Map.Entry<String, String> entry: g.titles.entrySet()) {
						subGroup.setTitle(entry.getKey(), entry.getValue());
					}

					for (String layerId: g.layerIds) {
						GeoObject layer = collection.get(layerId);
						if (layer == null) {
							throw new NullPointerException("processParsedGeoOverlayGroups :: missing overlay for " + layerId);
						}
						// Name overrides reach only overlays that appear in some group.
						applyNameOverrides(layer);
						subGroup.addOverlay(layer);
					}
					output.add(subGroup);
				}
				groupsById.put(groupIndex, output);
			}
			// Cleared so a later call does not rebuild and overwrite the groups.
			groupsByIndex.clear();
		}

		/**
		 * One category holder serves every Category element: start creates a fresh category,
		 * children fill it, and end hands it to the overlay and resets it to null.
		 */
		private void parseCategories(Element element, final Holder<GeoObject> holder) {
			Element categoriesElement = element.getChild("Categories");
			categoriesElement.setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {
					// Clears then reinitializes the overlay's categories at each Categories start,
					// before any Category child is added.
					holder.value.clearCategories();
					holder.value.initCategories();
				}
			});
			final Holder<GeoOverlayCategory> categoryHolder = new Holder<GeoOverlayCategory>();
			Element categoryElement = categoriesElement.getChild("Category");
			categoryElement.setElementListener(new ElementListener() {

				@Override
				public void start(Attributes attributes) {
					categoryHolder.value = new GeoOverlayCategory();
				}

				@Override
				public void end() {
					holder.value.addCategory(categoryHolder.value);
					categoryHolder.value = null;
				}
			});
			categoryElement.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					categoryHolder.value.setOverlayDefinition((OverlayDefinition) layerRegistry.getOverlayDefinitions().get(body));
				}
			});

			categoryElement.getChild("Name").setTextElementListener(new TextElementListener() {

				@Override
				public void start(Attributes attributes) {
					for (String locale: supportedLocales) {
						categoryHolder.value.setName(locale, attributes.getValue("", locale));
					}
				}
				
				@Override
				public void end(String body) {

				}
			});

			categoryElement.getChild("TurnOnByDefault").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					categoryHolder.value.setTurnOnByDefault(ParseUtils.parseBoolean(body));
				}
			});
		}

		/**
		 * Each ExcludeOptions element yields one filter; date, height and range limits are set on
		 * it as their children end, and the filter is attached to the overlay at the element's
		 * end.
		 */
		private void parseExcludeOptions(Element element, final Holder<GeoObject> holder) {
			Element excludeOptionsElement = element.getChild("ExcludeOptions");
			final Holder<GeoOverlayFilter> filterHolder = new Holder<GeoOverlayFilter>();
			excludeOptionsElement.setElementListener(new ElementListener() {

				@Override
				public void start(Attributes attributes) {
					filterHolder.value = new GeoOverlayFilter();
				}

				@Override
				public void end() {
					holder.value.setFilter(filterHolder.value);
					filterHolder.value = null;
				}
			});
			Element validDateElement = excludeOptionsElement.getChild("ValidDate");
			validDateElement.getChild("SinceDay").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					// SinceDay and UpToDay share the month/day parser and the same normalization,
					// so both bounds come out in the same form.
					Date date = TimeUtils.normalizeDate(ParseUtils.parseDate(body, dayFormat));
					filterHolder.value.setSinceDay(date);
				}
			});
			validDateElement.getChild("UpToDay").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					Date date = TimeUtils.normalizeDate(ParseUtils.parseDate(body, dayFormat));
					filterHolder.value.setUpToDay(date);
				}
			});
			Element heightElement = excludeOptionsElement.getChild("Height");
			heightElement.getChild("LessOrEqual").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					// Height and Range each read a LessOrEqual child; unparsable text gives 0 and
					// 0.0 respectively.
					filterHolder.value.setHeightAtMost(ParseUtils.parseInt(body, 0));
				}
			});
			Element rangeElement = excludeOptionsElement.getChild("Range");
			rangeElement.getChild("LessOrEqual").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					filterHolder.value.setRangeAtMost(ParseUtils.parseFloat(body, 0.0F));
				}
			});
		}

		/**
		 * Each Overlay child records its LayerID and localized names; at its end the names map is
		 * stored under that id for applyNameOverrides to use while groups are built.
		 */
		private void parseNameOverrides(Element element) {
			Element overridesElement = element.getChild("OverlayNameOverrides");
			overridesElement.setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {
					nameOverrides = new HashMap<String, Map<String, String>>();
				}
			});
			final Holder<Map<String, String>> nameOverridesHolder = new Holder<Map<String, String>>();
			final Holder<String> layerIdHolder = new Holder<String>();
			Element overlayElement = overridesElement.getChild("Overlay");
			overlayElement.setElementListener(new ElementListener() {

				@Override
				public void start(Attributes attributes) {
					nameOverridesHolder.value = new HashMap<String, String>();
				}

				@Override
				public void end() {
					// Runs at the Overlay end, after its LayerID child has ended, so the key is
					// the id just read.
					nameOverrides.put(layerIdHolder.value, nameOverridesHolder.value);
				}
			});

			overlayElement.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					layerIdHolder.value = body;
				}
			});

			// Only a start listener is needed because the names come from locale attributes, not
			// the element text.
			overlayElement.getChild("Name").setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {
					for (String locale: supportedLocales) {
						nameOverridesHolder.value.put(locale, attributes.getValue("", locale));
					}
				}
			});
		}

		/**
		 * Stores latitude, longitude and radius as raw strings under fixed keys; the map goes to
		 * slot 0 of trafficSettings, which is the slot onFinished reads.
		 */
		private void parseTrafficSettings(Element element) {
			Element settingsElement = element.getChild("TrafficSettings");
			final Holder<Map<String, String>> trafficSettingsHolder = new Holder<Map<String, String>>();

			settingsElement.setElementListener(new ElementListener() {

				@Override
				public void start(Attributes attributes) {
					trafficSettingsHolder.value = new HashMap<String, String>();
					trafficIndex = 0;
				}

				@Override
				public void end() {
					trafficSettings.put(0, trafficSettingsHolder.value);
				}
			});

			settingsElement.getChild("Latitude").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					trafficSettingsHolder.value.put("latitude", body);
				}
			});

			settingsElement.getChild("Longitude").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					trafficSettingsHolder.value.put("longitude", body);
				}
			});

			settingsElement.getChild("RadiusMiles").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					trafficSettingsHolder.value.put("radius", body);
				}
			});
		}

		/**
		 * Each Overlay under OverlayDefinitions gets a new GeoObject at start and joins
		 * overlayDefinitions at end, after parseOverlay's child listeners have filled it.
		 */
		private void parseOverlayDefinitions(Element element) {
			Element overlayListElement = element.getChild("OverlayDefinitions");
			overlayListElement.setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {
					overlayDefinitions = new GeoOverlayCollection();
				}
			});

			Element overlayElement = overlayListElement.getChild("Overlay");
			final Holder<GeoObject> holder = new Holder<GeoObject>();
			overlayElement.setElementListener(new ElementListener() {

				@Override
				public void start(Attributes attributes) {
					holder.value = new GeoObject();
				}

				@Override
				public void end() {
					overlayDefinitions.add(holder.value);
					holder.value = null;
				}
			});

			parseOverlay(overlayElement, holder);
		}



		/**
		 * Each groups element starts a new blueprint set and, at its end, files it under
		 * groupIndex; its OverlayGroup children are added through parseOverlayGroup.
		 */
		protected void parseGroups(Element element, final int groupIndex) {
			element.setElementListener(new ElementListener() {

				@Override
				public void start(Attributes attributes) {
					groups = new LinkedHashSet<OverlayGroup>();
				}

				@Override
				public void end() {
					groupsByIndex.put(groupIndex, groups);
				}
			});
			parseOverlayGroup(element);
		}

		@Override
		protected void parseElement(Element root) {
			trafficSettings = new SparseArray<Map<String, String>>();
			parseTrafficSettings(root);

			parseOverlayDefinitions(root);
			parseGroups(root.getChild("OverlayGroupsWeather"), 1);
			parseNameOverrides(root);
		}


		/**
		 * Builds one blueprint per OverlayGroup: start creates it, Title attributes give localized
		 * titles, each LayerID adds an id (a repeated id is kept once by the set), and end adds it
		 * to the current groups set.
		 */
		protected void parseOverlayGroup(Element element) {
			Element groupElement = element.getChild("OverlayGroup");
			groupElement.setElementListener(new ElementListener() {

				@Override
				public void start(Attributes attributes) {
					currentGroup = new OverlayGroup();
				}

				@Override
				public void end() {
					groups.add(currentGroup);
				}
			});

			Element titleElement = groupElement.getChild("Title");
			titleElement.setTextElementListener(new TextElementListener() {

				@Override
				public void start(Attributes attributes) {
					for (String locale: supportedLocales) {
						currentGroup.titles.put(locale, attributes.getValue("", locale));
					}
				}
				
				@Override
				public void end(String body) {

				}
			});
			groupElement.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(String body) {
					currentGroup.layerIds.add(body);
				}
			});
		}

		@Override
		public void onFinished() {
			GeoObject traffic = overlayDefinitions.get("TrafficIncidents");
			if (traffic != null) {
				traffic.setSettings(trafficSettings.get(0));
				if (trafficIndex != -1) {
					((InrixSettings) settingsRegistry.getSetting(TrafficSettings.class)).getInrix().setSelectedIndex(trafficIndex);
				}
			}
			processGroups(overlayDefinitions);
		}
	}

	/**
	 * Each call returns a new parser with its own parse state, while the manager fields it fills
	 * are shared.
	 */
	@Override
	public ElementConfigurator getConfigurator() {
		return new OverlayParser();
	}

	/**
	 * Always reports ready; no loading step is checked.
	 */
	@Override
	public boolean isInitialized() {
		return true;
	}

	/**
	 * Uses the same registration as partitionOverlays for every subgroup overlay, so their
	 * provider layers also land in providerLayers.
	 */
	private void addDisabledOverlays(final GeoOverlaySubGroup subGroup) {
		for (GeoObject overlay: subGroup.getOverlays().values()) {
			if (!registerDataProviders(overlay)) {
				disabledOverlays.add(overlay);
			}
		}
	}

	/**
	 * Overlays that register at least one provider layer go to included, the rest to excluded; a
	 * null or empty set changes nothing.
	 */
	private void partitionOverlays(Set<GeoObject> overlays, GeoOverlayCollection included, GeoOverlayCollection excluded) {
		if (overlays == null || overlays.isEmpty()) {
			return;
		}
		for (GeoObject overlay: overlays) {
			if (registerDataProviders(overlay)) {
				included.add(overlay);
			} else {
				excluded.add(overlay);
			}
		}
	}

	// Registers the overlay's provider layers; returns false when there is nothing to register.
	private boolean registerDataProviders(GeoObject overlay) {
		// A group overlay registers one layer per category whose id is non-empty and which is not
		// OFF, and returns true if any did; e.g. categories OFF and one with id rain give true
		// with one layer registered.
		if (overlay.isGroup()) {
			boolean result = false;
			for (GeoOverlayCategory category: overlay.getCategories()) {
				if (TextUtils.isEmpty(category.getId())) {
					emptyCategories.add(category);
				} else if (!GeoOverlayCategory.OFF.equals(category)) {
					category.getProviderData().getProvider().getLayerConfig().addLayerId(providerLayers, category.getProviderLayerId());
					result = true;
				}
			}
			return result;
		}
		// A plain overlay with an empty or null id registers nothing.
		if (TextUtils.isEmpty(overlay.getId())) {
			return false;
		} else {
			overlay.getProviderData().getProvider().getLayerConfig().addLayerId(providerLayers, overlay.getProviderLayerId());
			return true;
		}
	}

	/**
	 * Plain overlays store a boolean under overlay_<id>; groups store the chosen category id under
	 * overlay_cat_<id>.
	 */
	private String overlayPrefKey(GeoObject overlay) {
		return "overlay_" + overlay.getId();
	}

	private String categoryPrefKey(GeoObject overlay) {
		return "overlay_cat_" + overlay.getId();
	}

	/**
	 * A group counts as enabled when its stored or default category id exists and differs from
	 * OFF's id; a plain overlay reads its boolean, defaulting to isDisplayedByDefault.
	 */
	private boolean isOverlayEnabled(GeoObject overlay) {
		if (overlay.isGroup()) {
			String categoryId = getStoredCategory(overlay);
			String offId = GeoOverlayCategory.OFF.getId();
			return categoryId != null && !offId.equals(categoryId);
		} else {
			return preferences.getBoolean(overlayPrefKey(overlay), overlay.isDisplayedByDefault());
		}
	}

	/**
	 * Falls back to the default category's id, or null when the overlay has no default category.
	 */
	private String getStoredCategory(GeoObject overlay) {
		GeoOverlayCategory defCategory = overlay.getDefaultCategory();
		String defaultValue = defCategory != null ? defCategory.getId(): null;
		return preferences.getString(categoryPrefKey(overlay), defaultValue);
	}

	@Override
	public PolygonOverlayStyle getStyle(GeoObjectType type) {
		return styleProvider.getStyle(type);
	}

	@Override
	public Set<String> getProviderLayers(final DataKind providerId) {
		// Returns null, not an empty set, for a kind that never had a layer registered.
		return providerLayers.get(providerId);
	}

	@Override
	public boolean isExtendedCalloutEnabled() {
		return settingsRegistry.getSetting(FeatureProvider.class).isFeatureEnabled("EWSDExtendedCallout");
	}

	/**
	 * Empty hook that setOverlayEnabled calls after listeners hear an overlay was turned on.
	 */
	protected void onOverlayEnabled(GeoObject overlay) {
	}

	@Override
	public GeoOverlayGroup getCurrentGroup() {
		return currentGroup;
	}

	@Override
	public GeoOverlayCollection getAllOverlays() {
		return allOverlays;
	}

	/**
	 * An unknown groupType keeps the current group but still partitions the primary and secondary
	 * sets. A repeated call adds to allOverlays and the disabled and unavailable collections
	 * without clearing them first.
	 */
	void selectGroup(int groupType) {
		GeoOverlayGroup group = groupsById.get(groupType);
		if (group != null) {
			currentGroup = group;
			for (GeoOverlaySubGroup subGroup: currentGroup) {
				addDisabledOverlays(subGroup);
			}
		}
		partitionOverlays(primaryOverlays, allOverlays, unavailableOverlays);
		partitionOverlays(secondaryOverlays, allOverlays, unavailableOverlays);
	}

	@Override
	public void setOverlayEnabled(GeoObject overlay, boolean display, GeoOverlayCategory category) {
		if (overlay == null) {
			return;
		}
		if (overlay.isGroup()) {
			if (display) {
				if (category == null || !overlay.getCategories().contains(category)) {
					return;
				}
				saveValue(categoryPrefKey(overlay), category.getId());
			} else {
				// isOverlayEnabled decides a group's state from the category key alone.
				preferences.edit().putBoolean(overlayPrefKey(overlay), false).apply();
				saveValue(categoryPrefKey(overlay), GeoOverlayCategory.OFF.getId());
			}
		} else {
			preferences.edit().putBoolean(overlayPrefKey(overlay), display).apply();
		}

		synchronized (listeners) {
			for (GeoOverlayListener listener: listeners) {
				listener.onGeoDataOverlaySettingsChanged(overlay, category, display);
			}
		}
		if (display) {
			onOverlayEnabled(overlay);
		}
	}

	@Override
	public void addListener(GeoOverlayListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(GeoOverlayListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Keeps the caller's set as given; selectGroup reads it.
	 */
	void setPrimaryOverlays(Set<GeoObject> overlays) {
		this.primaryOverlays = overlays;
	}

	void setSecondaryOverlays(Set<GeoObject> overlays) {
		this.secondaryOverlays = overlays;
	}

	GeoOverlayCollection getOverlayDefinitions() {
		return overlayDefinitions;
	}

	@Override
	public GeoObject getOverlay(String overlayId) {
		// The current group is searched first, so an id present in both places resolves to the
		// group's overlay.
		GeoObject result = currentGroup.findOverlay(overlayId);
		return (result == null) ? allOverlays.get(overlayId) : result;
	}

	/**
	 * An id found in neither place gives false without reading preferences.
	 */
	@Override
	public boolean isEnabled(String overlayId) {
		GeoObject overlay;
		if (currentGroup.containsOverlay(overlayId)) {
			overlay = currentGroup.findOverlay(overlayId);
		} else if (allOverlays.containsKey(overlayId)) {
			overlay = allOverlays.get(overlayId);
		} else {
			return false;
		}
		return isOverlayEnabled(overlay);
	}

	@Override
	public boolean isAvailable(GeoObject overlay) {
		// Tests membership by value in both collections that selectGroup fills.
		return !disabledOverlays.containsValue(overlay) && !unavailableOverlays.containsValue(overlay);
	}

	@Override
	public GeoOverlayCategory getSelectedCategory(GeoObject overlay) {
		// Matches the stored id against the overlay's categories ignoring case; null when no id is
		// stored, it is empty, or no category matches.
		String id = getStoredCategory(overlay);
		if (!TextUtils.isEmpty(id)) {
			for (GeoOverlayCategory category: overlay.getCategories()) {
				if (id.equalsIgnoreCase(category.getId())) {
					return category;
				}
			}
		}
		return null;
	}

}
