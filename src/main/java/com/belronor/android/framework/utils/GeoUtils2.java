package com.belronor.android.framework.utils;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class GeoUtils2 {
	
	private static final double RADIUS = 6378137; // Earth radius in meters

	/**
	 * Return distance between two LatLng points on the sphere.
	 * 
	 * @param pos1 Arbitrary LatLng on the map
	 * @param pos2 Arbitrary LatLng on the map
	 * 
	 * @return Distance in METERS.
	 */
	private static double haversineDistance(final LatLng pos1, final LatLng pos2) {
		final double latDelta = Math.toRadians(pos2.latitude - pos1.latitude);
		final double lonDelta = Math.toRadians(pos2.longitude - pos1.longitude);

		final double a = (Math.sin(latDelta / 2) * Math.sin(latDelta / 2))
				+ (Math.cos(Math.toRadians(pos1.latitude)) * Math.cos(Math.toRadians(pos2.latitude))
				* Math.sin(lonDelta / 2) * Math.sin(lonDelta / 2));
		// c is the central angle in radians; multiplied by RADIUS it gives the arc length in
		// meters.
		final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		return RADIUS * c;
	}
	
	/**
	 * Returns the distance covered by the given horizontal pixel offset from the center
	 * for current map projection.
	 * 
	 * @param screenWidth Display width in pixels
	 * @param center The center of rendered map
	 *  
	 * @return Distance in METERS
	 */
	public static int screenDistance(final int screenWidth, final Projection projection, final LatLng center) {
		final Point c = projection.toScreenLocation(center);
		// Same screen row, screenWidth pixels right of center, so the result is a horizontal
		// ground distance.
		final Point z = new Point(c.x + screenWidth, c.y);

		final LatLng b = projection.fromScreenLocation(z);
		
		return (int)GeoUtils2.haversineDistance(center, b);
	}
	
	public static LatLng offsetLatLng(final LatLng previous, final double latInMeters, final double lngInMeters) {
		// Flat approximation: one degree is about 111,319 m (RADIUS * pi / 180). East-west meters
		// are stretched by 1/cos(latitude), so at 60 degrees 111,319 m east moves 2 degrees. The
		// stretch grows without bound toward the poles.
		final double dLon = lngInMeters / (RADIUS * Math.cos(Math.toRadians(previous.latitude)));

		final double resLat = previous.latitude + Math.toDegrees(latInMeters / RADIUS);
		final double resLon = previous.longitude + Math.toDegrees(dLon);
		return new LatLng(resLat, resLon);
	}
	
	public static LatLngBounds boundsAround(final LatLng position, final float widthMiles, final float heightMiles) {
		final int xOffset = UnitConverter.milesToMeters(widthMiles);
		final int yOffset = UnitConverter.milesToMeters(heightMiles);
		
		// Each offset is applied both ways from position, so each side spans twice the given
		// distance.
		final LatLng southwest = GeoUtils2.offsetLatLng(position, -yOffset, -xOffset);
		final LatLng northeast = GeoUtils2.offsetLatLng(position, yOffset, xOffset);
		
		return new LatLngBounds(southwest, northeast);
	}

	public static double distanceKm(final LatLng pos1, final LatLng pos2) {
		return haversineDistance(pos1, pos2) / 1000;
	}

	/**
	 * Screen angle of the line from one point to another, in radians from the x axis.
	 */
	public static double angleBetween(final PointF from, final PointF to) {
		return Math.atan2(to.y - from.y, to.x - from.x);
	}

	/**
	 * The same angle in [0, 2π).
	 */
	public static double normalizeAngle(final double angle) {
		final double result = angle % (Math.PI * 2);
		return result < 0 ? result + Math.PI * 2 : result;
	}

	public static void pointOnCircle(final PointF center, final double angle, final float radius, final PointF result) {
		result.set((float)(center.x + radius * Math.cos(angle)), (float)(center.y + radius * Math.sin(angle)));
	}
}
