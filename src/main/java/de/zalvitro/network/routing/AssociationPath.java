/*
 * Holds one drawable route for an association. It stores a Path2D, its two end points, the angle
 * at each end, an optional color-and-stroke override and a color index. The routing policies fill
 * the shared INSTANCE in place and return it.
 */
package de.zalvitro.network.routing;

import java.awt.Color;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Path2D;

public class AssociationPath {
    /**
     * Every getPath that uses it overwrites its fields, so a returned INSTANCE keeps its values
     * only until the next such call.
     */
    public static final AssociationPath INSTANCE = new AssociationPath();

    public Path2D path;
    public Point startPos;
    public Point endPos;
    public double startAngle;
    public double endAngle;

    private AssociationPath() {
        this.path = new Path2D.Float();
        this.startPos = new Point();
        this.endPos = new Point();
    }

    public AssociationPath(Path2D path, Point startPos, Point endPos) {
        this.path = path;
        this.startPos = startPos;
        this.endPos = endPos;
    }

    public void computeAngles(Point startRef, Point endRef) {
        this.startAngle = Math.atan2(startRef.y - this.startPos.y, startRef.x - this.startPos.x);
        this.endAngle = Math.atan2(endRef.y - this.endPos.y, endRef.x - this.endPos.x);
    }

    public void computeAngles(Point startRef) {
        this.startAngle = Math.atan2(startRef.y - this.startPos.y, startRef.x - this.startPos.x);
        // With only one reference, the end angle is the start angle turned by pi, so both ends
        // face along one straight line: -pi/2 becomes pi/2, and pi/4 becomes -3pi/4.
        this.endAngle = (this.startAngle < 0.0) ? Math.PI + this.startAngle : this.startAngle - Math.PI;
    }

    /** 
     * Optional color customization for rendering.
     *
     * Paint may be null to allow the default look
     */
    public ColorAndStroke colorAndStroke = null;
    public void setCustomLinkPaint(ColorAndStroke colorAndStroke) {
            this.colorAndStroke = colorAndStroke;
    }
    public Color customLinkColor() {
        return (colorAndStroke == null) ? null : colorAndStroke.getColor();
    }
    public Stroke customLinkStroke() {
        return (colorAndStroke == null) ? null : colorAndStroke.getStroke();
    }

    public static final int COLOR_COUNT = 4;
    /**
     * The orthogonal routing sets this to a value from 0 to COLOR_COUNT - 1.
     */
    public int colorIndex;
}
