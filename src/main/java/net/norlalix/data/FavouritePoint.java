package net.norlalix.data;

/**
 * A named point the user saved, in a category (group). Stored is true once it is in the
 * favourites store.
 */
public class FavouritePoint {
	private String name;
	private String category;
	private double latitude;
	private double longitude;
	private boolean stored = false;

	public FavouritePoint(double latitude, double longitude, String name, String category) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean isStored() {
		return stored;
	}

	public void setStored(boolean stored) {
		this.stored = stored;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FavouritePoint)) {
			return false;
		}
		FavouritePoint p = (FavouritePoint) o;
		return Double.compare(latitude, p.latitude) == 0 && Double.compare(longitude, p.longitude) == 0
				&& (name == null ? p.name == null : name.equals(p.name))
				&& (category == null ? p.category == null : category.equals(p.category));
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (bits ^ (bits >>> 32)) * 31 + (name == null ? 0 : name.hashCode());
	}

	@Override
	public String toString() {
		return "Favourite " + name;
	}
}
