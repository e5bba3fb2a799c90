package net.norlalix.data;

/**
 * A rectangle; for lat/lon bounds left/right are longitudes and top/bottom latitudes
 * (bottom <= top).
 */
public class QuadRect {
	public double left;
	public double top;
	public double right;
	public double bottom;

	public QuadRect(double left, double top, double right, double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
