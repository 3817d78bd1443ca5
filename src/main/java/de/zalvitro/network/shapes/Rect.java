/*
 * Supplies a 50 by 50 square whose top-left corner sits at the origin.
 */
package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A simple box shaped contour.
 */
public class Rect extends ShapeProvider{

    @Override
    protected Shape createShape() {
        return new Rectangle2D.Float(0, 0, 50, 50);
    }
    
}
