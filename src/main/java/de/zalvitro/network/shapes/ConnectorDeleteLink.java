package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * A simple double diagonal (cross) shaped connector drawn at a link end.
 */
public class ConnectorDeleteLink extends ShapeProvider {

    @Override
    protected Shape createShape() {
        // The cross spans 16 by 16 and sits 16 to 32 units back from the origin.
        Path2D p = new Path2D.Float();
        p.moveTo(-8,-16);
        p.lineTo(+8,-32);
        p.moveTo(+8,-16);
        p.lineTo(-8,-32);
        return p;
    }
    
}
