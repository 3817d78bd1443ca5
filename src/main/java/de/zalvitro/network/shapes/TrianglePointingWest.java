/*
 * Supplies a closed triangle whose vertical 12-unit edge lies on x=12 and whose tip at (0, 6)
 * points west.
 */
package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * A simple triangle shaped connector pointing west
 */
public class TrianglePointingWest extends ShapeProvider {
    
    @Override
    protected Shape createShape() {
        Path2D p = new Path2D.Float();
        p.moveTo(12,0);
        p.lineTo(12,12);
        p.lineTo(0,6);
        p.closePath();
        return p;
    }
    
}
