package fr.zenberel.components.runwaymap.model;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * A triangulation point linking a position on the map image to GPS coordinates.
 * 
 */
public class TriangulationPoint implements Serializable {

	/** X coordinate on the map. */
	private float x;

	/** Y coordinate on the map. */
	private float y;

	/** Longitude/latitude coordinate. */
	private float lat, lng;

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getLat() {
		return lat;
	}

	public float getLng() {
		return lng;
	}

	/**
	 * Utility method to convert the tuple (lat, lng) to a compound object.
	 * @return a {@link PointF}.
	 */
	public PointF getGpsCoordinates() {
		// The PointF x field carries latitude and y carries longitude, in that order.
		return new PointF(lat, lng);
	}

	/**
	 * Utility method to convert the tuple (x, y) to a compound object.
	 * @return a {@link PointF}.
	 */
	public PointF getImageCoordinates() {
		// Image-space position; paired with getGpsCoordinates() for the same point when mapping
		// between the two spaces.
		return new PointF(x, y);
	}

}
