/*
 * Abstract base for resizable diagram elements that may sit in a Makro or a Group and may point by
 * arrow to one Block. It keeps size, ratio, background and border settings as attributes, with
 * defaults set in initializeEntity. acceptEntity normalizes the size entered in the editor,
 * optionally keeping the old aspect ratio. Changes reach the drawn node through updateSlot, which
 * passes each changed attribute to the matching setter on e(). Resizing in the diagram goes the
 * other way through askForResize, which updates both the attributes and the layout.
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

import java.awt.Dimension;

/**
 * Definition of a graphical element in a block diagram.
 */
@EditorConfiguration(hideHelpButton = true)
@Contour(shape = Rect.class, 
         width = 120, height = 90)
abstract public class GraphicElement<T extends GraphicElement<T>> 
                     extends AbstractEntityClient<T>
                        implements MakroComponent<T>, EntityClientResizable<T> {

    @Component(otherEnd = "hasSubGraphic", tie = Byte.MIN_VALUE)
    public Association<Makro> hasSuper;
    
    @Component(otherEnd = "hasSubGraphic", tie = Byte.MAX_VALUE)
    public Association<Group> inGroup;
    
    /**
     * Optional link to at most one Block, drawn as a gray 3-wide line ending in an arrow, with its
     * label hidden.
     */
    @OneWay(mult = @Multiplicity(min = 0, max = 1),
            labelLook = @LabelLook(color = "none"),
            line = @Line(width = 3.0f, color = "gray"),
            symbol = @Contour(shape = ConnectorArrow.class,
                              border = @Line(width = 3.0f, color = "gray")))
    public Association<Block> blockDepicted;
    
    @IntegerType(group="size")
    public Attribute<Integer> width;

    @IntegerType(group="size")
    public Attribute<Integer> height;

    @BooleanType(group="size")
    public Attribute<Boolean> keepRatio;
    
    @ColorValueType(group="colorsborders", 
                    mult = @Multiplicity(min = 0, max = 1))
    public Attribute<ColorValue> backgroundColor;
    
    @FloatType(group="colorsborders",init = 1f,
               mult=@Multiplicity(min = 0, max = 1))
    public Attribute<Float> borderWidth;

    @ColorValueType(group="colorsborders",
                    mult = @Multiplicity(min = 0, max = 1))
    public Attribute<ColorValue> borderColor;

    /**
     * The 120 by 90 default matches the Contour size; backgroundColor is left unset, so no inner
     * color is applied until the user picks one.
     */
    @Override
    public void initializeEntity() {
        super.initializeEntity();
        width.set(120);
        height.set(90);
        keepRatio.set(false);
        borderWidth.set(1f);
        borderColor.set(new ColorValue("black"));
    }
    
    /**
     * Input of size.
     **/
    @Override
    public void acceptEntity(UserInputs<T> inputs) {
        super.acceptEntity(inputs);
        
        // The new values are read from the pending inputs, while oldW and oldH below come from the
        // stored attributes, so the two can be compared.
        final Attribute<Integer> inputWidth = inputs.attribute(width),
                                 inputHeight = inputs.attribute(height);
        Integer newW = inputWidth.get();
        Integer newH = inputHeight.get();        
        // A missing width becomes 200 and a missing height 150, and both are clamped to at least
        // 1.
        newW = Math.max(1, newW == null ? 200 : newW);
        newH = Math.max(1, newH == null ? 150 : newH);
        // ^--------------------- to avoid null pointer exception
        //                              when below
        
        if (inputs.attribute(keepRatio).get()) {
            final int oldW = width.get(),
                      oldH = height.get();
            // When both sides changed, ImageFile.adaptToRatio fits the requested size to the ratio
            // of the old size.
            if (newW != oldW && newH != oldH) {
                Dimension sourceSize = new Dimension(oldW, oldH),
                          targetSize = new Dimension(newW, newH);
                targetSize = ImageFile.adaptToRatio(targetSize, sourceSize);
                newW = targetSize.width;
                newH = targetSize.height;
            } else if (newW != oldW) {
                // Only width changed: the height follows proportionally, e.g. old 120x90 with new
                // width 160 gives round(90*160/120) = 120.
                newH = Math.round(oldH * (float)newW / oldW);
            } else if (newH != oldH) {
                // Only height changed: e.g. old 120x90 with new height 45 gives width
                // round(120*45/90) = 60.
                newW = Math.round(oldW * (float)newH / oldH); 
            }
        }
        
        // The normalized values are written back into the inputs, so they are what gets accepted.
        inputWidth.set(newW);
        inputHeight.set(newH);
    }

    @Override
    public void updateSlot(AttributeOrAssociation slot) {
        super.updateSlot(slot);
        // Slots are matched by identity against the fields, and only the one that changed is
        // forwarded to the layout.
        if (slot == width)
            e().setWidth(width.get());
        else if (slot == height) 
            e().setHeight(height.get());
        else if (slot == backgroundColor)
            e().setInnerColor(backgroundColor.get());
        else if (slot == borderWidth) {
            final Float newBW = borderWidth.get();
            // borderWidth may be absent (min multiplicity 0); an absent width is drawn as 0.
            e().setBorderWidth(newBW == null ? 0f : newBW);
        } else if (slot == borderColor)
            e().setBorderColor(borderColor.get());
    }

    @Override
    public void askForResize(EntityLayout entityLayout, Dimension newSize) {
        // The ratio source is the layout's current size, not the stored attributes.
        if (keepRatio.get())
            newSize = ImageFile.adaptToRatio(newSize,
                              new Dimension(entityLayout.getWidth(),
                                            entityLayout.getHeight()));
        // The attributes are set before the layout so that the stored size matches the size shown.
        width.set(newSize.width);
        height.set(newSize.height);
        entityLayout.setSize(newSize);
    }
    
    /**
     * Returning false lets connection routing pass over graphic elements.
     */
    @Override
    public boolean isObstacleForRouting(EntityLayout myLayout) { return false; }
    
}
