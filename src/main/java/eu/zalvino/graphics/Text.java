/*
 * Graphic showing a single string in a note-shaped node; the text uses an 18-point sans-serif font
 * with margins and starts at 100 by 24.
 */
package eu.zalvino.graphics;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.AttributeLook;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Layout;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.StringType;
import de.zalvitro.network.shapes.Note;

@Contour(shape = Note.class, width = 100, height = 24,
         color = "TextField.background", border = @Line(color = "Component.borderColor"))
public class Text extends GraphicElement<Text> {

  public @StringType(init = "... abc ...",
          look = @AttributeLook(font = "sansserif-18",
                               layout = @Layout(marginX = 8, marginY = 5))) Attribute<String>
      text;


  @Override
  public void initializeEntity() {
    super.initializeEntity();
    // Replaces the base 120 by 90 default, so a new entity matches the 100 by 24 contour.
    width.set(100);
    height.set(24);
  }
}
