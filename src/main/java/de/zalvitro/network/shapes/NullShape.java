package de.zalvitro.network.shapes;

import java.awt.Shape;

/**
 * This shape provider creates null shapes, i.e. no shape at all.
 */
public class NullShape extends ShapeProvider
{

    @Override
    protected Shape createShape()
    {
        // ShapeProvider.shape passes this null straight to its callers, meaning nothing drawn.
        return null;
    }
    
}
