/*
 * Supplies a 200 by 100 rectangle from the origin with corners rounded by 6-unit arcs.
 */
package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * A note shaped contour.
 */
public class Note extends ShapeProvider {

    @Override
    protected Shape createShape() {
        return new RoundRectangle2D.Float(0, 0, 200, 100, 6, 6);
    }
    
}
