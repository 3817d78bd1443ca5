/*
 * Declares a block with one out, two ins and exactly two string attributes, with bp1 starting at
 * "3.65" and bp2 at "2". This matches the bp range of 2 to 2.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(outMin = 1, outMax = 1, outIni = 1, inMin = 2, inMax = 2, inIni = 2, bpMin = 2, bpMax = 2, spMin = 0, spMax = 0)
@Icon(path = "icons/betamax.png")
public final class BETAMAX extends Block<BETAMAX> {

	@StringType(init = "3.65")
	public Attribute<String> bp1;

	@StringType(init = "2")
	public Attribute<String> bp2;

}
