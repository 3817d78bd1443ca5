/*
 * Supplies a 50 by 50 circle whose bounding box starts at the origin.
 */
package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * A oval primitive shape.
 */
public class Ellipse extends ShapeProvider {

    @Override
    protected Shape createShape() {
        return new Ellipse2D.Float(0, 0, 50, 50);
    }
    
}
