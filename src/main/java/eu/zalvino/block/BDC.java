/*
 * Declares a block with one out, two ins and exactly four string attributes, which matches its
 * bpMin and bpMax of 4. The defaults run from "5.89" down to "0.0134", and bp4 starts at "0".
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(outMin = 1, outMax = 1, outIni = 1, inMin = 2, inMax = 2, inIni = 2, bpMin = 4, bpMax = 4, spMin = 0, spMax = 0)
@Icon(path = "icons/bdc.png")
public final class BDC extends Block<BDC> {

	@StringType(init = "5.89")
	public Attribute<String> bp1;

	@StringType(init = "2.5")
	public Attribute<String> bp2;

	@StringType(init = "0.0134")
	public Attribute<String> bp3;

	@StringType(init = "0")
	public Attribute<String> bp4;

}
