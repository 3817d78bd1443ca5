/*
 * Declares a block with exactly two outs and two ins, plus one string attribute, bp1, that starts
 * at "1". Its bpMin of 0 and bpMax of 1 match that single field.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(outMin = 2, outMax = 2, outIni = 2, inMin = 2, inMax = 2, inIni = 2, bpMin = 0, bpMax = 1, spMin = 0, spMax = 0)
@Icon(path = "icons/accc.png")
public final class ACCC extends Block<ACCC> {

	@StringType(init = "1")
	public Attribute<String> bp1;
}
