/*
 * Rectangular graphic; its behaviour and defaults all come from GraphicElement.
 */
package eu.zalvino.graphics;

import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/constants.png", forTypesListOnly = true)
public class Rectangle extends GraphicElement<Rectangle> {
}
