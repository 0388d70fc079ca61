/*
 * Applies per-layer transparency to tiles drawn for a composite layer. The constructor takes the
 * composite's layer ids and each member's style in map order and precomputes an average alpha over
 * the non-static layers. applyTo turns the visible ids into an array whose positions are taken to
 * match the children of a LayerDrawable and sets each child's alpha from its own layer's style.
 * applyToLayerDrawable then sets the average alpha on the whole drawable, or only on non-static
 * children when static layers exist. Incoming ids are resolved through the composite's change
 * tracker before lookup.
 */
package com.belronor.android.framework.map.settings.sweep;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseArray;

import com.belronor.android.framework.map.settings.AlphaCurve;
import com.belronor.android.framework.map.settings.DebugLog;

import java.util.Arrays;
import java.util.Set;

/**
 * Transparency style of a {@link CompositeLayer}; applies the transparency of each source
 * layer to its part of the drawn tile.
 */
@SuppressWarnings("WeakerAccess")
class CompositeTransparency extends LayerStyle {

    private static final String TAG = "m";

    /**
     * Layer ids in map order; position i matches transparencies[i].
     */
    private final String[] layerIds;
    /**
     * Member style objects read once here; their alpha is read again each time a drawable is
     * styled.
     */
    private final LayerStyle[] transparencies;
    /**
     * Reused target for toArray in applyTo, sized to the layer count, so no new array is made when
     * that many layers are visible.
     */
    private final String[] idBuffer;

    private final LayerIdIndex changeTracker;
    /**
     * Ids of static layers from the composite; null when there are none.
     */
    private final Set<String> filteredIds;

    CompositeTransparency(CompositeLayer setting, AlphaCurve alphaCurve) {

        super(alphaCurve, 0);

        // The composite's map must already be built, since its keys are read directly.
        LayerMap layers = setting.getLayerMap();

        changeTracker = setting.getChangeTracker();
        filteredIds = setting.getExcludedIds();

        Set<String> set = layers.keySet();
        layerIds = set.toArray(new String[set.size()]);
        transparencies = new LayerStyle[layerIds.length];
        idBuffer = new String[layerIds.length];

        for (int i = 0; i < layerIds.length; i++) {
            // Cache transparencies w/o creating any new instances
            transparencies[i] = layers.get(layerIds[i]).getStyle();
        }

        // Computed once, from the cached styles.
        alpha = computeAverageAlpha();

    }

    private int indexOfLayer(String layerId) {

        // The incoming id is first resolved through the change tracker; a null result counts as no
        // match and gives -1.
        layerId = changeTracker.findLayerId(layerId);

        int result = -1;

        if (layerId != null) {
            for (int i = 0; i < layerIds.length; i++) {
                if (layerIds[i].equals(layerId)) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    private LayerDrawable applyToLayerDrawable(LayerDrawable layerDrawable, String[] ids) {

        // Without static layers, the composite's average alpha is set on the whole drawable.
        if (filteredIds == null || filteredIds.size() <= 0) {
            layerDrawable.setAlpha(alphaCurve.toDrawableAlpha(alpha));
        } else {

            // SparseArrays keep each child under its original position, so the mixed array below
            // restores the original order.
            SparseArray<Drawable> filteredDrawables = new SparseArray<>();
            SparseArray<Drawable> unfilteredDrawables = new SparseArray<>();

            for (int i = 0; i < ids.length; i++) {
                if (filteredIds.contains(ids[i])) {
                    filteredDrawables.append(i, layerDrawable.getDrawable(i));
                } else {
                    unfilteredDrawables.append(i, layerDrawable.getDrawable(i));
                }
            }

            Drawable[] unfilteredArray = new Drawable[unfilteredDrawables.size()];

            for (int i = 0; i < unfilteredDrawables.size(); i++) {
                unfilteredArray[i] = unfilteredDrawables.valueAt(i);
            }

            Drawable unfilteredLayerDrawable = new LayerDrawable(unfilteredArray);
            // LayerDrawable passes its alpha on to the children it holds, so the non-static
            // children get the average alpha; the wrapper itself is not returned.
            unfilteredLayerDrawable.setAlpha(alphaCurve.toDrawableAlpha(alpha));

            Drawable[] mixedArray = new Drawable[ids.length];

            for (int i = 0; i < ids.length; i++) {
                if (filteredIds.contains(ids[i])) {
                    mixedArray[i] = filteredDrawables.get(i);
                } else {
                    mixedArray[i] = unfilteredDrawables.get(i);
                }
            }

            // The returned drawable holds the same children in the same positions, with static
            // children keeping the per-layer alpha set earlier.
            layerDrawable = new LayerDrawable(mixedArray);

        }

        return layerDrawable;
    }

    private void applyAlphaToLayer(Drawable layerDrawable, String url) {

        int i = indexOfLayer(url);

        if (-1 != i) {
            // The layer's alpha is converted from its own curve into this style's curve before
            // becoming a drawable alpha.
            int a = alphaCurve.convertFrom(transparencies[i].getAlpha(), transparencies[i].getAlphaCurve());
            layerDrawable.setAlpha(alphaCurve.toDrawableAlpha(a));
        } else {
            // Ids not found are logged and the drawable keeps its alpha.
            DebugLog.warn(TAG, "applyToDrawable :: failed to find transparency settings for layerID " + url);
        }
    }

    private void applyAlphaToLayers(LayerDrawable layerDrawable, String[] ids) {

        // Child i is taken to belong to ids[i], so the drawable needs at least as many children as
        // visible ids.
        for (int i = 0; i < ids.length; i++) {
            Drawable childDrawable = layerDrawable.getDrawable(i);
            applyAlphaToLayer(childDrawable, ids[i]); // url is a LayerID
        }
    }

    private int computeAverageAlpha() {

        int result = 0;

        // An UNDEFINED curve gives an average of 0 without looking at the layers.
        if (AlphaCurve.UNDEFINED == alphaCurve) {
            return 0;
        }

        for (int j = 0; j < transparencies.length; j++) {
            if (filteredIds == null || !filteredIds.contains(layerIds[j])) {
                LayerStyle t = transparencies[j];
                AlphaCurve tp = t.getAlphaCurve();
                int a = t.getAlpha();
                result += alphaCurve.convertFrom(a, tp);
            }
        }

        // Example: two non-static layers with converted alphas 40 and 60 give (40 + 60) / 2 = 50,
        // using integer division.
        result = result / (filteredIds != null ? layerIds.length - filteredIds.size() : layerIds.length);
        return result;
    }

    @Override
    public Drawable applyTo(Drawable d, Set<String> visibleLayers) {

        // Reuses idBuffer when the visible set fills it exactly, otherwise ids is trimmed to the set size.
        String[] ids = visibleLayers.toArray(idBuffer);
        // Example: with three layers and two visible ids, toArray fills idBuffer with the two ids
        // and a null, which this trims to length two; more visible ids than layers give a new
        // array of exact size.
        if (ids.length != visibleLayers.size()) {
            ids = Arrays.copyOf(ids, visibleLayers.size());
        }

        if (d instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) d;

            applyAlphaToLayers(layerDrawable, ids);

            return applyToLayerDrawable(layerDrawable, ids);

        } else if (d instanceof BitmapDrawable) {

            // A single bitmap gets each visible layer's alpha in turn, so the last id found in set
            // order decides its alpha.
            for (String id : ids) {
                applyAlphaToLayer(d, id);
            }

            return d;
        } else {
            DebugLog.warn(TAG, "applyToDrawable :: unexpected drawable type; drawable = " + d);
            // Other drawable types are logged and left to the inherited style.
            return super.applyTo(d, visibleLayers);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CompositeTransparency other = (CompositeTransparency) obj;
        // Equality adds the cached member styles, compared element by element in map order.
        if (!Arrays.equals(transparencies, other.transparencies)) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + Arrays.hashCode(transparencies);
        return result;
    }
}
