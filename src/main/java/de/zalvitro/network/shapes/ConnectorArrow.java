package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * A simple arrow shaped connector drawn at a link end.
 */
public class ConnectorArrow extends ShapeProvider {

    @Override
    protected Shape createShape() {
        // Tip sits at the origin; two open strokes run 10 back and 5 to each side.
        Path2D p = new Path2D.Float();
        p.moveTo(0,0);
        p.lineTo(-5,-10);
        p.moveTo(0,0);
        p.lineTo(5,-10);
        return p;
    }
    
}
