/*
 * Declares a diagram text label as a rectangle. Its one string attribute starts as placeholder
 * text and is shown in an 18-point sans-serif font with margins of 8 and 5.
 */
package eu.zalvino.graphics;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.AttributeLook;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Layout;
import de.zalvitro.network.schema.StringType;
import de.zalvitro.network.shapes.Rect;

/**
 * Definition of a text label in a block diagram.
 */
@Contour(shape = Rect.class,
         width = 100, height = 24)
public class Text extends GraphicElement<Text> {
    @StringType(init = "... abc ...",
                look = @AttributeLook(font = "sansserif-18", layout = @Layout(marginX = 8, marginY = 5)))
    public Attribute<String> text;

    @Override
    public void initializeEntity() {
        super.initializeEntity();
        // After the superclass setup, the size is set to the same 100 by 24 that the @Contour
        // declares.
        width.set(100);
        height.set(24);
    }
}
