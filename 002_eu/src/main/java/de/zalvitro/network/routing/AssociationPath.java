/*
 * Holds one drawn link's geometry: its path, its two end points, and the angle at each end, taken
 * with Math.atan2 from the end point toward a reference point. An optional color and stroke
 * override the default paint, and both accessors return null when none is set. Callers that need
 * only one result at a time reuse and overwrite the shared INSTANCE.
 */
package de.zalvitro.network.routing;

import java.awt.Color;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Path2D;

public class AssociationPath {
	
	/**
	 * Used/abused when there is space for only one instance.
	 */
	public static final AssociationPath INSTANCE = new AssociationPath();
	
	public Path2D path;
	public Point startPos;
	public Point endPos;
	public double startAngle;
	public double endAngle;
	
	public ColorAndStroke colorAndStroke = null;

	/**
	 * Allocates empty objects so that the shared INSTANCE starts with non-null fields.
	 */
	private AssociationPath() {
		path = new Path2D.Float();
		startPos = new Point();
		endPos = new Point();
	}
	
	public AssociationPath(Path2D path, Point startPos, Point endPos) {
		super();
		this.path = path;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	public void computeAngles(Point startRef, Point endRef) {
		startAngle = Math.atan2(startRef.y - startPos.y, startRef.x
				- startPos.x);
		endAngle = Math.atan2(endRef.y - endPos.y, endRef.x
				- endPos.x);
	}

	public void computeAngles(Point startRef) {
		startAngle = Math.atan2(startRef.y - startPos.y, startRef.x
				- startPos.x);
		// The end angle points opposite the start and stays within (-π, π]: a start angle of π/2
		// gives -π/2, and -π/4 gives 3π/4.
		endAngle = startAngle < 0.0 ? Math.PI + startAngle : startAngle
				- Math.PI;
	}

	public void setCustomLinkPaint(ColorAndStroke colorAndStroke) {
		this.colorAndStroke = colorAndStroke;
	}

	public Color customLinkColor() {
		return colorAndStroke == null ? null : colorAndStroke.getColor();
	}

	public Stroke customLinkStroke() {
		return colorAndStroke == null ? null : colorAndStroke.getStroke();
	}
}
