/*
 * Declares a block with 1 to 10 outs and ins and exactly one string attribute, bp1, which starts
 * at "1000". The block's tooltip is built from bp1.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(outMin = 1, outMax = 10, outIni = 1, inMin = 1, inMax = 10, inIni = 1, bpMin = 1, bpMax = 1, spMin = 0, spMax = 0)
@Icon(path = "icons/att.png")
public final class ATT extends Block<ATT> {

	@StringType(init = "1000")
	public Attribute<String> bp1;

	/**
	 * Ignores the incoming text s and returns "/ " followed by bp1.get("?"). If get yields the
	 * initial "1000", the tooltip reads "/ 1000".
	 */
	@Override
	public String customizeToolTip(String s) {
		return "/ " + bp1.get("?");
	}
}
