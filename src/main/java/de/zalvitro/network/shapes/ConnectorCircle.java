/*
 * Supplies an 8 by 8 circle spanning x from -5 to 3 and y from -8 to 0.
 */
package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * A non-filled circle shaped connector.
 */
public class ConnectorCircle extends ShapeProvider {

    @Override
    protected Shape createShape() {
        return new Ellipse2D.Float(-5, -8, 8, 8);
    }
    
}
