package net.norlalix.data;

/**
 * The visible map window in Web-Mercator tile coordinates: centre, integer zoom plus a fractional
 * zoom scale, screen density and pixel size. Pixel coordinates are relative to the map view's top
 * left corner; the centre lies at (width / 2, height / 2). The map is never rotated.
 */
public class RotatedTileBox {
	public static final int TILE_SIZE = 256;
	private static final double MAX_LATITUDE = 85.0511;

	private double lat;
	private double lon;
	private int zoom;
	private float zoomScale;
	private float density;
	private int pixWidth;
	private int pixHeight;

	public RotatedTileBox(double lat, double lon, int zoom, float density, int pixWidth, int pixHeight) {
		this.lat = lat;
		this.lon = lon;
		this.zoom = zoom;
		this.density = density;
		this.pixWidth = pixWidth;
		this.pixHeight = pixHeight;
	}

	public RotatedTileBox copy() {
		RotatedTileBox tb = new RotatedTileBox(lat, lon, zoom, density, pixWidth, pixHeight);
		tb.zoomScale = zoomScale;
		return tb;
	}

	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lon;
	}

	public void setLatLonCenter(double lat, double lon) {
		this.lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
		this.lon = ((lon + 180) % 360 + 360) % 360 - 180;
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	/** Fractional part of the zoom (in zoom levels) on top of getZoom(). */
	public float getZoomScale() {
		return zoomScale;
	}

	public float getDensity() {
		return density;
	}

	public int getPixWidth() {
		return pixWidth;
	}

	public int getPixHeight() {
		return pixHeight;
	}

	public void setPixelDimensions(int pixWidth, int pixHeight) {
		this.pixWidth = pixWidth;
		this.pixHeight = pixHeight;
	}

	/** Size of one tile of the current zoom on screen, in pixels. */
	public double getTileSizePx() {
		return TILE_SIZE * density * Math.pow(2, zoomScale);
	}

	public double getTileX(double longitude) {
		return (longitude + 180) / 360 * (1 << zoom);
	}

	public double getTileY(double latitude) {
		double l = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
		return (1 - Math.log(Math.tan(l) + 1 / Math.cos(l)) / Math.PI) / 2 * (1 << zoom);
	}

	public float getPixXFromLatLon(double latitude, double longitude) {
		return (float) (pixWidth / 2.0 + (getTileX(longitude) - getTileX(lon)) * getTileSizePx());
	}

	public float getPixYFromLatLon(double latitude, double longitude) {
		return (float) (pixHeight / 2.0 + (getTileY(latitude) - getTileY(lat)) * getTileSizePx());
	}

	public double getLonFromPixel(float x, float y) {
		double tileX = getTileX(lon) + (x - pixWidth / 2.0) / getTileSizePx();
		return tileX / (1 << zoom) * 360 - 180;
	}

	public double getLatFromPixel(float x, float y) {
		double tileY = getTileY(lat) + (y - pixHeight / 2.0) / getTileSizePx();
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * tileY / (1 << zoom)))));
	}

	public LatLon getLatLonFromPixel(float x, float y) {
		return new LatLon(getLatFromPixel(x, y), getLonFromPixel(x, y));
	}

	/** Bounds of the visible window: left/right longitudes, top/bottom latitudes. */
	public QuadRect getLatLonBounds() {
		return new QuadRect(getLonFromPixel(0, 0), getLatFromPixel(0, 0),
				getLonFromPixel(pixWidth, pixHeight), getLatFromPixel(pixWidth, pixHeight));
	}
}
