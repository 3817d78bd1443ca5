package eu.zalvino.graphics;

import de.zalvitro.network.Association;
import de.zalvitro.network.ColorValue;
import de.zalvitro.network.schema.Aggregate;
import de.zalvitro.network.schema.Line;

import java.awt.Color;

/**
 * A group of graphic elements that is displayed as a box with a
 * background color. Groups can contain other groups.*/
public class Group extends GraphicElement<Group> {

  /**
   * This is the other end of inGroup. Because Group is itself a GraphicElement, groups can contain
   * groups.
   */
  public @Aggregate(otherEnd = "inGroup", expandable = false, line = @Line)
  Association<GraphicElement> hasSubGraphic;

  @Override
  public void initializeEntity() {
    super.initializeEntity();
    // Groups start with an explicit background value instead of an empty one, so the subclass
    // default is never used for them.
    backgroundColor.set(new ColorValue(Color.WHITE, 0.0f));
  }
}
