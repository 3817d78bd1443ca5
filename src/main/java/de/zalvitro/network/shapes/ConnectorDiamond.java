package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * A simple diamond shaped connector drawn at a link end.
 */
public class ConnectorDiamond extends ShapeProvider {
    
    @Override
    protected Shape createShape() {
        // The diamond is 10 long and 10 wide, one corner at the origin, extending toward negative
        // y.
        Path2D p = new Path2D.Float();
        p.moveTo(0,0);
        p.lineTo(-5,-5);
        p.lineTo(0,-10);
        p.lineTo(5,-5);
        p.lineTo(0,0);
        return p;
    }
    
}
