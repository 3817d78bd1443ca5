package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * A simple thin card shaped contour.
 */
public class Card extends ShapeProvider {

    /**
     * A 34 by 34 rounded square with 10-unit corner arcs.
     */
    @Override
    protected Shape createShape() {
        return new RoundRectangle2D.Float(0, 0,  34, 34,  10, 10);
    }
    
}
