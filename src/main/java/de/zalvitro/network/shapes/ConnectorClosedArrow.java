package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * A simple closed arrow shaped connector drawn at a link end.
 */
public class ConnectorClosedArrow extends ShapeProvider {

    @Override
    protected Shape createShape() {
        // Tip at the origin and a 10-wide base at y=-10; the last segment returns to the tip.
        Path2D p = new Path2D.Float();
        p.moveTo(0,0);
        p.lineTo(-5,-10);
        p.lineTo(5,-10);
        p.lineTo(0,0);
        return p;
    }
    
}
