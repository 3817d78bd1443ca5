/*
 * Declares a block with one out, two ins and exactly two string attributes, with bp1 starting at
 * "110" and bp2 at "0". This matches its bpMin and bpMax of 2.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(outMin = 1, outMax = 1, outIni = 1, inMin = 2, inMax = 2, inIni = 2, bpMin = 2, bpMax = 2, spMin = 0, spMax = 0)
@Icon(path = "icons/automata.png")
public final class AUTOMATA extends Block<AUTOMATA> {

	@StringType(init = "110")
	public Attribute<String> bp1;

	@StringType(init = "0")
	public Attribute<String> bp2;
}
