/*
 * Defines a constant-value block with no inputs and one output, whose value is kept as text in
 * bp1. When user edits arrive, the base handling runs first and then any comma in the new value is
 * turned into a dot, with a console notice. Resize requests snap the width to a fixed grid and
 * then reposition the ports. The tooltip shows the editor title and the current value.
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
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.StringType;
import de.zalvitro.network.shapes.Card;

import java.awt.Dimension;

@Icon(path = "icons/const.png", forTypesListOnly = true)
@Contour(shape = Card.class, width = 34, height = 16,
		color = "TextField.selectionBackground",
		border = @Line(color = "none"))
@BlockInfo(function = "fb0001", group = 1,
		inMin = 0, inMax = 0, inIni = 0,
		outMin = 1, outMax = 1, outIni = 1,
		bpMin = 1, bpMax = 1,
		spMin = 0, spMax = 0)
public final class CONST extends Block<CONST> implements EntityClientResizable<CONST> {

	/**
	 * The value starts as "0" and is drawn inside the card, offset 3 units horizontally.
	 */
	@StringType(init = "0", look = @AttributeLook(
			layout = @Layout(distX = 3),
			color = "TextField.selectionForeground"))
	public Attribute<String> bp1;

	@Override
	public void acceptEntity(UserInputs<CONST> inputs) {
		// The base handling runs first; the comma check then edits the bp1 entry carried in
		// inputs, not the field itself.
		super.acceptEntity(inputs);
		replaceCommaWithDot(inputs.attribute(bp1));
	}

	private void replaceCommaWithDot(Attribute<String> valueAttribute) {
		// The fallback "" stands in when no value is set, so the contains check always has a
		// string to test.
		String valueContent = valueAttribute.get("");
		// Every comma is replaced, not just the first: "1,5" becomes "1.5". The value is written
		// back only when something changed.
		if (valueContent.contains(",")) {
			e().network().application().println("',' are not allowed in constants. Converting to '.'");
			valueContent = valueContent.replace(",", ".");
			valueAttribute.set(valueContent);
		}
	}

	/**
	 * Resizes this block to the given dimension.
	 * @param layout layout of this block
	 * @param size dimension of this block
	 */
	@Override
	public void askForResize(EntityLayout layout, Dimension size) {
		// The width never drops below 18. For example, 40 gives 40/9 = 4, then 4*9 - 2 = 34, which
		// is the default card width; 10 is raised to 18 and yields 16.
		int sizeX = Math.max(18, size.width);
		
		// round the width down to a multiple of 9, minus 2
		sizeX = ((sizeX / 9) * 9) - 2;
		// Only the width follows the request; the height stays at the layout's current value.
		layout.setSize(sizeX, layout.getHeight());

		// change port positions
		updatePortPositions(layout);
	}	
	
	@Override
	public String customizeToolTip(final String toolTipFromType) {
		// The inherited tooltip text is ignored; "Constant" and "?" are used when the title or
		// value is unset.
		return editorTitle.get("Constant") + " : " + bp1.get("?");
	}

}
