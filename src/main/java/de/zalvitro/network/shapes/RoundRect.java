package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * A simple box with rounded corners.
 */
public class RoundRect extends ShapeProvider{

    @Override
    protected Shape createShape() {
        // The same 50 by 50 size as Rect, with 12-unit corner arcs.
        return new RoundRectangle2D.Float(0, 0, 50, 50, 12, 12);
    }
    
}
