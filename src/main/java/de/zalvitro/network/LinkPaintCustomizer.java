package de.zalvitro.network;

import de.zalvitro.network.routing.ColorAndStroke;

/**
 * Specifies the color and stroke options of segments that connect entities.
 */
public interface LinkPaintCustomizer {

    /**
     * Define the color and stroke used to paint the link that shall represent a 
     * relation (between entities) from the point of view of an association end
     * represented by the passed association type. 
     * @param assocEnd The object that represents the association end to look up the entities
     * to link to.
     * @param sourceNodeLayout The layout of the entity the link is painted for.
     * @param colorIndex The index of the link color to use.
     * @return The color and stroke for the specified association.
     */
    public ColorAndStroke customLinkPaint(
            AssociationType<?> assocEnd, EntityLayout sourceNodeLayout, int colorIndex);

}
