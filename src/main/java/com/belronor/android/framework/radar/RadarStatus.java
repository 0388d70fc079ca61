package com.belronor.android.framework.radar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.utils.GeoUtils2;
import com.belronor.android.framework.utils.StringUtils;

import java.util.Locale;

/**
 * Identifies the status of a Radar layer
 */
public class RadarStatus {
	
	/**
	 * unique site name of the radar station
	 */
	public String site;
	/**
	 * current status of the radar
	 */
	public String status;
	/**
	 * Last time that the status was updated
	 */
	public String lastUpdated;
	/**
	 * Geographs location of the radar station
	 */
	public LatLng location;
	
	/**
	 * range in km of the radar station
	 */
	public int range;
	
	/**
	 * identifier of the radar station
	 */
	public String layerId;
	
	/**
	 * Parse a string into an instance of Radar Status
	 * @param s - a comma separated string
	 * @return an instance of Radar status or null on error
	 */
	public static RadarStatus parse(String s) {
		
		// Expects exactly seven comma-separated fields, in the order serialize writes them. Any
		// other count gives null.
		String[] parts = s != null ? s.split(",") : null;
		if (parts != null && parts.length == 7) {
			try {
				RadarStatus radarStatus = new RadarStatus();
				radarStatus.site = parts[0];
				radarStatus.status = parts[1];
				radarStatus.lastUpdated = parts[2];
				double lat = Double.parseDouble(parts[3]);
				double lng = Double.parseDouble(parts[4]);
				radarStatus.location = new LatLng(lat, lng);
				// Range is parsed as a double and rounded, so both "150" and "150.000000" give
				// 150.
				radarStatus.range = (int) Math.round(Double.parseDouble(parts[5]));
				radarStatus.layerId = parts[6];
				return radarStatus;
			}
			catch (Exception e) { 
			}
		}
		return null;
	}
	
	/**
	 * Compute a bounds centered around this station, offset from the station
	 * location by the given distance in each direction.
	 * 
	 * @param includeRange whether the station range is added to the distance
	 * @param boundsOfKm distance in km
	 * @return the computed bounds
	 */
	public LatLngBounds getBounds(boolean includeRange, double boundsOfKm) {
		
		// With includeRange, e.g. 50 km plus a 230 km range gives 280 km.
		if (includeRange) {
			boundsOfKm += range;
		}
		
		// Converts km to metres for GeoUtils2, e.g. 280 km gives an offset of 280000.
		double offset = 1000 *  boundsOfKm;
		LatLngBounds.Builder builder = LatLngBounds.builder();
		// The two diagonal corners, NE and SW, are enough for the builder to span the whole box.
		builder.include( GeoUtils2.offsetLatLng(location, offset, offset));
		builder.include( GeoUtils2.offsetLatLng(location, -offset, -offset));
		return builder.build();
	}
	
	//================================================================================================
	// instance methods
	//================================================================================================
	
	/**
	 * report whether this station is online
	 */
	public boolean isOnline() {
		return status.equals("online");
	}
	
	/**
	 * Serialize this instance
	 */
	public String serialize() {
		// Range uses %d so parse can round it back. Coordinates are written with six decimals by
		// %f.
		return String.format(Locale.US, "%s,%s,%s,%f,%f,%d,%s", 
				site, status, lastUpdated, location.latitude, location.longitude, range, layerId);
	}
	
    @Override
    public boolean equals(Object o) {
        if (this == o)    return true;
        if (o == null || !(o instanceof RadarStatus)) return false;
        RadarStatus other = (RadarStatus) o;
        
        // lastUpdated is left out, so two statuses differing only in timestamp are equal.
        return StringUtils.equal(this.site, other.site) &&
               StringUtils.equal(this.status, other.status) &&
               StringUtils.equal(this.location, other.location) &&
               this.range == other.range &&
               StringUtils.equal(this.layerId, other.layerId);
    }
    
    @Override
    public int hashCode() {
    	
    	// Built from the same fields as equals, again without lastUpdated, to keep hash and
    	// equality consistent.
    	int hashCode = StringUtils.hash(site);
    	hashCode += StringUtils.hash(status);
    	hashCode += StringUtils.hash(location);
    	hashCode += StringUtils.hash(range);
    	hashCode += StringUtils.hash(layerId);
    	return hashCode;
    }
	
}
