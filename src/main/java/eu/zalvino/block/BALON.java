/*
 * Declares a block with two outs, four ins and exactly three string attributes, with bp1 starting
 * at "0", bp2 at "2" and bp3 at "1". A bpMin and bpMax of 3 match that count.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@BlockInfo(outMin = 2, outMax = 2, outIni = 2, inMin = 4, inMax = 4, inIni = 4, bpMin = 3, bpMax = 3, spMin = 0, spMax = 0)
@Icon(path = "icons/balon.png")
public final class BALON extends Block<BALON> {

	@StringType(init = "0")
	public Attribute<String> bp1;

	@StringType(init = "2")
	public Attribute<String> bp2;

	@StringType(init = "1")
	public Attribute<String> bp3;

}
