/*
 * Declares a block with an optional single input, one output and at most one parameter.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/cyclef.png")
@BlockInfo(function = "fb0051", group = 2,
		inMin = 0, inMax = 1, inIni = 0,
		outMin = 1, outMax = 1, outIni = 1,
		bpMin = 0, bpMax = 1,
		spMin = 0, spMax = 0)
public final class CYCLEF extends Block<CYCLEF> {
	/**
	 * The parameter defaults to "1", and the limits allow zero or one parameter.
	 */
	@StringType(init = "1")
	public Attribute<String> bp1;
}
