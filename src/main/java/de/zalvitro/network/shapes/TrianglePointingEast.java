/*
 * Supplies a closed triangle whose vertical 12-unit edge lies on x=0 and whose tip at (12, 6)
 * points east.
 */
package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * A simple triangle pointing east connector
 */
public class TrianglePointingEast extends ShapeProvider {
    
    @Override
    protected Shape createShape() {
        Path2D p = new Path2D.Float();
        p.moveTo(0,0);
        p.lineTo(0,12);
        p.lineTo(12,6);
        p.closePath();
        return p;
    }

    
}
