/*
 * Declares a block with 1 to 50 outs and ins and exactly one string attribute, bp1, which starts
 * at "24". Its value is appended to the inherited tooltip.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(outMin = 1, outMax = 50, outIni = 1, inMin = 1, inMax = 50, inIni = 1, bpMin = 1, bpMax = 1, spMin = 0, spMax = 0)
@Icon(path = "icons/avep.png")
public final class AVEP extends Block<AVEP> {

	@StringType(init = "24")
	public Attribute<String> bp1;

	/**
	 * Keeps the parent's tooltip for s and adds a new line holding "Steps: " plus bp1.get("?").
	 * With bp1 at "24", the tail reads "Steps: 24".
	 */
	@Override
	public String customizeToolTip(String s) {
		return super.customizeToolTip(s) + "\nSteps: " + bp1.get("?");
	}
}
