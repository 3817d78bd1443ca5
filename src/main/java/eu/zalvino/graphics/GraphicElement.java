/*
 * Shared base of the diagram graphics: schema-annotated attributes hold size, aspect-ratio flag,
 * background and border, plus optional links to a container and a depicted Block. initializeEntity
 * writes the defaults, and subclasses call it first and then override some of them. acceptEntity
 * corrects width and height in pending user input before it is committed. updateSlot copies each
 * changed attribute onto the entity node returned by e(). askForResize handles resizing done on
 * the diagram itself, storing the result in both the attributes and the layout.
 */
package eu.zalvino.graphics;

import de.zalvitro.network.AbstractEntityClient;
import de.zalvitro.network.Association;
import de.zalvitro.network.Attribute;
import de.zalvitro.network.AttributeOrAssociation;
import de.zalvitro.network.ColorValue;
import de.zalvitro.network.EntityClientResizable;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.ImageFile;
import de.zalvitro.network.UserInputs;
import de.zalvitro.network.schema.BooleanType;
import de.zalvitro.network.schema.ColorValueType;
import de.zalvitro.network.schema.Component;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.EditorConfiguration;
import de.zalvitro.network.schema.FloatType;
import de.zalvitro.network.schema.IntegerType;
import de.zalvitro.network.schema.LabelLook;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.OneWay;
import de.zalvitro.network.shapes.ConnectorArrow;
import de.zalvitro.network.shapes.Rect;

import eu.zalvino.block.Block;
import eu.zalvino.block.Makro;
import eu.zalvino.block.MakroComponent;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.UIManager;

@Contour(shape = Rect.class, width = 120, height = 90)
@EditorConfiguration(hideHelpButton = true)
public abstract class GraphicElement<T extends GraphicElement<T>>
    extends AbstractEntityClient<T>
    implements MakroComponent<T>, EntityClientResizable<T> {

  /**
   * Shares the opposite-end name hasSubGraphic with inGroup; the two differ in their tie values.
   */
  @Component(otherEnd = "hasSubGraphic", tie = -128)
  public Association<Makro> hasSuper;

  /**
   * Group declares the matching hasSubGraphic aggregate with otherEnd "inGroup", so this is the
   * element's side of group membership.
   */
  @Component(otherEnd = "hasSubGraphic", tie = 127)
  public Association<Group> inGroup;

  /**
   * Optional link to at most one Block, drawn as a thick gray arrow without a visible label.
   */
  public
  @OneWay(mult = @Multiplicity(min = 0, max = 1),
          labelLook = @LabelLook(color = "none"),
          line = @Line(width = 3, color = "gray"),
          symbol = @Contour(shape = ConnectorArrow.class,
                            border = @Line(width = 3, color = "gray")))
  Association<Block> blockDepicted;

  @IntegerType(group = "size")
  public Attribute<Integer> width;
  @IntegerType(group = "size")
  public Attribute<Integer> height;
  @BooleanType(group = "size")
  public Attribute<Boolean> keepRatio;
  /**
   * Optional; when empty, updateSlot falls back to defaultBackgroundColor().
   */
  @ColorValueType(group = "colorsborders", mult = @Multiplicity(min = 0, max = 1))
  public Attribute<ColorValue> backgroundColor;
  /**
   * Optional; updateSlot treats an empty value as a border width of 0.
   */
  @FloatType(group = "colorsborders", init = 1.0f,
             mult = @Multiplicity(min = 0, max = 1))
  public Attribute<Float> borderWidth;
  @ColorValueType(group = "colorsborders", mult = @Multiplicity(min = 0, max = 1))
  public Attribute<ColorValue> borderColor;

  /**
   * Colour code that updateSlot swaps for the look-and-feel's Component.borderColor, so the
   * default border follows the UI theme.
   */
  static final String DEFAULT_BORDER_COLOR = "black";

  /**
   * Overridable method to determine the default background color for entity nodes
   * created by this graphics element. It is used when no background color is set.
   * The default implementation returns {@code null}.
   *
   * @return the default background color
   */
  protected Color defaultBackgroundColor() { return null; }

  /**
   * Runs super first, then writes the base defaults of 120 by 90, free aspect ratio and a 1.0
   * black border; subclasses run this and then replace some values.
   */
  @Override
  public void initializeEntity() {
    super.initializeEntity();
    width.set(120);
    height.set(90);
    keepRatio.set(false);
    borderWidth.set(1.0f);
    borderColor.set(new ColorValue(DEFAULT_BORDER_COLOR));
  }

  /**
   * Works on the pending inputs, not on the committed attributes. The committed width and height
   * act as the old size, which is how the code tells which dimension the user edited.
   */
  @Override
  public void acceptEntity(UserInputs<T> inputs) {
    super.acceptEntity(inputs);

    //adapt the width and height by keepRatio flag
    Attribute<Integer> inputWidth = inputs.attribute(width);
    Attribute<Integer> inputHeight = inputs.attribute(height);
    Integer newW = inputWidth.get();
    Integer newH = inputHeight.get();
    // An empty width entry becomes 200 and an empty height entry becomes 150, and both are clamped
    // to at least 1.
    newW = Math.max(1, newW == null ? 200 : newW);
    newH = Math.max(1, newH == null ? 150 : newH);

    // Reads keepRatio from the same input, so switching it on together with a size edit already
    // applies the ratio.
    if (inputs.attribute(keepRatio).get()) {
      int oldW = width.get();
      int oldH = height.get();
      // Example with old size 120x90: entering width 240 and leaving height alone gives height
      // round(90*240/120)=180. If both values changed, adaptToRatio fits the entry to the old
      // proportions. If neither changed, the values pass through unchanged.
      if (newW != oldW && newH != oldH) {
        //both changed: fit the new size to the old ratio
        Dimension sourceSize = new Dimension(oldW, oldH);
        Dimension targetSize = new Dimension(newW, newH);
        targetSize = ImageFile.adaptToRatio(targetSize, sourceSize);
        newW = targetSize.width;
        newH = targetSize.height;
      }else if(newW != oldW) {
        //keep ratio by adapting height
        newH = Math.round(oldH * (float)newW / oldW);
      }else if (newH != oldH) {
        //keep ratio by adapting width
        newW = Math.round(oldW * (float)newH / oldH);
      }
    }
    // Writes the corrected values back into the inputs, so these are committed instead of the raw
    // entries.
    inputWidth.set(newW);
    inputHeight.set(newH);


  }

  /**
   * Dispatches on slot identity; only the attribute that changed is pushed to the node, after
   * super has handled it.
   */
  @Override
  public void updateSlot(AttributeOrAssociation slot) {
    super.updateSlot(slot);

    //update width and height
    if (slot == width) {
      e().setWidth(width.get());
    } else if (slot == height) {
      e().setHeight(height.get());
    } else if (slot == backgroundColor) {
      // In the base class defaultBackgroundColor() returns null, so an empty colour passes null to
      // the node.
      e().setInnerColor(backgroundColor.isEmpty()
                        ? defaultBackgroundColor() : backgroundColor.get());
    } else if (slot == borderWidth) {
      Float newBW = borderWidth.get();
      // An empty border width is passed to the node as 0.
      e().setBorderWidth(newBW == null ? 0 : newBW);
    } else if (slot == borderColor) {
      ColorValue color = borderColor.get();
      // A null colour or any code other than "black" is passed as stored; only "black" is replaced
      // by the theme colour.
      e().setBorderColor(color == null || !DEFAULT_BORDER_COLOR.equals(color.colorCode())
                         ? color : UIManager.getColor("Component.borderColor"));
    }
  }

  /**
   * When keepRatio is set, the requested size is fitted to the proportions of the current layout.
   * The result goes into both attributes and the layout, so model and view agree.
   */
  @Override
  public void askForResize(EntityLayout entityLayout, Dimension newSize) {

    if (keepRatio.get()) {
      newSize = ImageFile.adaptToRatio(newSize,
                    new Dimension(entityLayout.getWidth(), entityLayout.getHeight()));
    }
    width.set(newSize.width);
    height.set(newSize.height);
    entityLayout.setSize(newSize);
  }


  /**
   * No subclass shown here overrides this, so connection routing never treats these graphics as
   * obstacles.
   */
  @Override
  public boolean isObstacleForRouting(EntityLayout myLayout) { return false; }

}
