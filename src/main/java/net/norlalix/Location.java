package net.norlalix;

/**
 * The app's own location fix: provider, position, accuracy (m) and time (ms).
 */
public class Location {
	private static final double EARTH_RADIUS_M = 6371000;

	private String provider;
	private double latitude;
	private double longitude;
	private float accuracy;
	private long time;

	public Location(String provider) {
		this.provider = provider;
	}

	public String getProvider() {
		return provider;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** Great-circle distance in metres to the given location. */
	public float distanceTo(Location dest) {
		return (float) distanceBetween(latitude, longitude, dest.latitude, dest.longitude);
	}

	/** Great-circle (haversine) distance in metres. */
	public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
