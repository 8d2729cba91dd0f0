/*
 * Serializable holder pairing triangulation points with triangles, each triangle stored as a list
 * of integers.
 */
package fr.zenberel.components.runwaymap.model;

import fr.zenberel.modules.common.utils.CollectionUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A list of triangulation points and associated triangles.
 * 
 */
public class Triangulation implements Serializable {

	private List<TriangulationPoint> points;

	private List<List<Integer>> triangles;

	public List<TriangulationPoint> getPoints() {
		return points;
	}

	public List<List<Integer>> getTriangles() {
		return triangles;
	}

	public boolean hasData() {
		// False if either list is null or empty, so a point list without triangles counts as no
		// data.
		return !CollectionUtils.isEmpty(points) && !CollectionUtils.isEmpty(triangles);
	}

}
