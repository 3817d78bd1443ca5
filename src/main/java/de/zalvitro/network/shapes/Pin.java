package de.zalvitro.network.shapes;

import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * A simple round rectangle shaped connector pin.
 */
public class Pin extends ShapeProvider {

    @Override
    protected Shape createShape()
    {
        // The arc width equals the width of 3, so both short ends come out fully round.
        return new RoundRectangle2D.Float(0, 0, 3, 7, 3, 3);
    }
    
}
