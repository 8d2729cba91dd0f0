/*
 * Holds a slope map as the server sends it: drawing sizes, the list of WayRepresentations and a
 * triangulation. getWayRepresentation looks a way up by uuid or by infoneige id with a linear scan
 * that returns the first match, and getCoordinatesOnImage turns latitude and longitude into a
 * point on the picture by finding the triangle of GPS points that holds the position.
 */
package fr.zenberel.components.runwaymap.core.model;

import android.graphics.PointF;

import fr.zenberel.components.runwaymap.model.Triangulation;
import fr.zenberel.components.runwaymap.model.TriangulationPoint;

import java.io.Serializable;
import java.util.List;

/**
 * The ways of a ski map and how to draw them (line width and label size in % of the picture's
 * width), with the triangulation that places a GPS position on the picture.
 */
public class SlopeMap implements Serializable {

    private long id;

    private int lumiplayResortId;

    private int wayWidth;

    private float wayNameSize;

    private Triangulation triangulation;

    private List<WayRepresentation> wayRepresentations;

    public long getId() {
        return id;
    }

    public int getLumiplayResortId() {
        return lumiplayResortId;
    }

    public int getWayWidth() {
        return wayWidth;
    }

    public float getWayNameSize() {
        return wayNameSize;
    }

    public List<WayRepresentation> getWayRepresentations() {
        return wayRepresentations;
    }

    /**
     * The way whose uuid (the id of its Way and its markers) is given, or null.
     */
    public WayRepresentation getWayRepresentation(long uuid) {
        if (wayRepresentations != null) {
            for (WayRepresentation wayRepresentation : wayRepresentations) {
                if (wayRepresentation.getUuid() == uuid) {
                    return wayRepresentation;
                }
            }
        }
        return null;
    }

    public WayRepresentation getWayRepresentation(String infoneigeId) {
        if (wayRepresentations != null && infoneigeId != null) {
            for (WayRepresentation wayRepresentation : wayRepresentations) {
                if (infoneigeId.equals(wayRepresentation.getInfoneigeId())) {
                    return wayRepresentation;
                }
            }
        }
        return null;
    }

    public boolean hasLocation() {
        return triangulation != null && triangulation.hasData();
    }

    /**
     * The place of a GPS position on the picture, as ratios of its width and height, or null when
     * no triangle of the triangulation holds it. Inside a triangle the position keeps its
     * barycentric weights.
     */
    public PointF getCoordinatesOnImage(double latitude, double longitude) {
        if (!hasLocation()) {
            return null;
        }
        List<TriangulationPoint> points = triangulation.getPoints();
        // Each triangle is three indexes into points; the first triangle that holds the position
        // wins, so a position on an edge shared by two triangles goes to the first one listed.
        for (List<Integer> triangle : triangulation.getTriangles()) {
            TriangulationPoint a = points.get(triangle.get(0));
            TriangulationPoint b = points.get(triangle.get(1));
            TriangulationPoint c = points.get(triangle.get(2));
            double abLat = b.getLat() - a.getLat(), abLng = b.getLng() - a.getLng();
            double acLat = c.getLat() - a.getLat(), acLng = c.getLng() - a.getLng();
            double apLat = latitude - a.getLat(), apLng = longitude - a.getLng();
            // The position is written p = a + u·ab + v·ac and the 2×2 system is solved by Cramer's
            // rule; a zero determinant means the three points lie on one line, and that triangle
            // is skipped.
            double det = abLat * acLng - acLat * abLng;
            if (det == 0) {
                continue;
            }
            double u = (apLat * acLng - acLat * apLng) / det;
            double v = (abLat * apLng - apLat * abLng) / det;
            // Boundaries count as inside. With a at (0, 0), b at lat 1 and c at lng 1, the
            // position (0.25, 0.25) gives det 1, u 0.25 and v 0.25, so x is a.x plus a quarter of
            // both b.x − a.x and c.x − a.x.
            if (u >= 0 && v >= 0 && u + v <= 1) {
                return new PointF((float) (a.getX() + u * (b.getX() - a.getX()) + v * (c.getX() - a.getX())),
                        (float) (a.getY() + u * (b.getY() - a.getY()) + v * (c.getY() - a.getY())));
            }
        }
        return null;
    }
}
