/*
 * A source block with no inputs, exactly one output and one string parameter holding the constant
 * value. Accepting user inputs passes them to the base class first, then rewrites any commas in
 * the value as dots and prints a notice. Resizing snaps the width to a nine-pixel grid and
 * repositions ports. The tooltip combines the editor title with the current value.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.EntityClientResizable;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.UserInputs;
import de.zalvitro.network.schema.AttributeLook;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Layout;
import de.zalvitro.network.schema.StringType;
import de.zalvitro.network.shapes.Rect;

import java.awt.Dimension;

/**
 * C.bp1 is a constant, like numbers.
 * 
 * INSEL type: fb0001, Input signal generator of constant value
 * 
 */
@Icon(forTypesListOnly = true, path = "icons/const.png")
@Contour(shape = Rect.class, width = 34, height = 16, color = "TextField.selectionBackground")
@BlockInfo(function = "fb0001", group = 1,
           inMin = 0, inMax =  0, inIni =  0,
          outMin = 1, outMax =  1, outIni =  1,
          bpMin  = 1, bpMax  =  1,
          spMin  = 0, spMax  =  0)
final public class CONST extends Block<CONST> implements EntityClientResizable<CONST> {

    // BlockParameter
    /** Constant Value. */
    @StringType(init = "0",
            look = { @AttributeLook(layout = @Layout(distX = 3), color = "TextField.selectionForeground") } )
    public Attribute<String> bp1;

    @Override
    public void acceptEntity(UserInputs<CONST> inputs) {
        super.acceptEntity(inputs);
        // Runs after the base class has taken the inputs, so the stored value is normalized last.
        replaceCommaWithDot(inputs.attribute(bp1));
    }

    private void replaceCommaWithDot(Attribute<String> valueAttribute) {
        String valueContent = valueAttribute.get("");
        if (valueContent.contains(",")) {
            e().network().application()
                    .println("',' are not allowed in constants. Converting to '.'");
            // Replaces every comma, so "1,5" becomes "1.5".
            valueContent = valueContent.replace(",", ".");
            valueAttribute.set(valueContent);
        }
    }

    @Override
    public void askForResize(EntityLayout entityLayout, Dimension newSize) {
        int newWidth = Math.max(18, newSize.width);
        // Rounds down to a multiple of 9, minus 2: a requested 30 gives 27 - 2 = 25, and the 18
        // floor gives 16.
        newWidth = (newWidth / 9) * 9 - 2;
        entityLayout.setSize(newWidth, entityLayout.getHeight());
        // Ports are recomputed after the size change so they match the new width.
        updatePortPositions(entityLayout);
    }

    @Override
    public String customizeToolTip(String toolTipFromType) {
        return editorTitle.get("Constant") + " : " + bp1.get("?");
    }
}
