package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * A simple double arrow shaped connector drawn at a link end.
 */
public class ConnectorDoubleArrow extends ShapeProvider {

    @Override
    protected Shape createShape() {
        // The first head's tip is at the origin; the second head starts 7 units further back and
        // overlaps it.
        Path2D p = new Path2D.Float();
        p.moveTo(0,0);
        p.lineTo(-5,-10);
        p.moveTo(0,0);
        p.lineTo(5,-10);
        p.moveTo(0,-7);
        p.lineTo(-7,-17);
        p.moveTo(0,-7);
        p.lineTo(5,-17);
        return p;
    }
    
}
