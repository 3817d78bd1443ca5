/*
 * Declares a block with two outs, one in and exactly three string attributes, which start at "0",
 * "5" and "2.5" and match the bp range of 3 to 3.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(outMin = 2, outMax = 2, outIni = 2, inMin = 1, inMax = 1, inIni = 1, bpMin = 3, bpMax = 3, spMin = 0, spMax = 0)
@Icon(path = "icons/bucket.png")
public final class BUCKET extends Block<BUCKET> {

	@StringType(init = "0")
	public Attribute<String> bp1;

	@StringType(init = "5")
	public Attribute<String> bp2;

	@StringType(init = "2.5")
	public Attribute<String> bp3;

}
