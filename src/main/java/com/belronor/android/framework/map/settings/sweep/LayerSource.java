/*
 * Binds a layer ID and its request parameters to a tiles data provider, and derives the past and
 * future layer IDs by passing those parameters to the provider's layer config. Without a provider,
 * the ID getters return null and hasData is false.
 */
package com.belronor.android.framework.map.settings.sweep;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;

import java.util.Map;

public class LayerSource {
	String id;
	ITilesDataProvider dataProvider;
	/**
	 * Null until setParameters is called, and passed unchanged to the provider's layer config when
	 * resolving past and future IDs.
	 */
	private Map<String, String> parameters;

	public String getId() {
		return id;
	}

	public void setDataProvider(final ITilesDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setParameters(final Map<String, String> layerParameters) {
		parameters = layerParameters;
	}

	public ITilesDataProvider getDataProvider() {
		return dataProvider;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	/**
	 * Requires an enabled provider that resolves a future layer ID; a past ID alone does not
	 * count.
	 */
	public boolean hasData() {
		return dataProvider != null && dataProvider.isEnabled() && dataProvider.getLayerConfig().getFutureLayerId(parameters) != null;
	}

	public String getPastId() {
		return dataProvider != null ? dataProvider.getLayerConfig().getPastLayerId(parameters) : null;
	}

	public String getFutureId() {
		return dataProvider != null ? dataProvider.getLayerConfig().getFutureLayerId(parameters) : null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		// Equality rests on id and parameters only, so two sources with different providers still
		// compare equal, matching hashCode.
		LayerSource other = (LayerSource) obj;
		if (parameters == null) {
			if (other.parameters != null) {
				return false;
			}
		} else if (!parameters.equals(other.parameters)) {
			return false;
		}
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Includes the provider's own toString and the raw parameter map.
		return getClass().getSimpleName() + " [id = " + id + "; dataProvider = " + dataProvider + "; dataProviderParameters = " + parameters
				+ "]";
	}
}
