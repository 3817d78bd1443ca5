/*
 * Declares a block with one out and one in and two string attributes, and its bp range of 1 to 2
 * lines up with bp1 and bp2.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(outMin = 1, outMax = 1, outIni = 1, inMin = 1, inMax = 1, inIni = 1, bpMin = 1, bpMax = 2, spMin = 0, spMax = 0)
@Icon(path = "icons/accp.png")
public final class ACCP extends Block<ACCP> {

	/**
	 * bp1 starts as "24" and bp2 as "1", and both values are held as text.
	 */
	@StringType(init = "24")
	public Attribute<String> bp1;

	@StringType(init = "1")
	public Attribute<String> bp2;

}
