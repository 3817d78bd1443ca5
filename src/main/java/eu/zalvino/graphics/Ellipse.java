/*
 * Circular graphic element: after the base defaults it sets a 120 by 120 node and turns on
 * keepRatio, so resizing keeps it round.
 */
package eu.zalvino.graphics;

import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/mtm.png", forTypesListOnly = true)
@Contour(shape = de.zalvitro.network.shapes.Ellipse.class, width = 120, height = 120)
public class Ellipse extends GraphicElement<Ellipse> {

  @Override
  public void initializeEntity() {
    super.initializeEntity();
    width.set(120);
    height.set(120);
    keepRatio.set(true);
  }

}
