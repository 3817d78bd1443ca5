/*
 * Declares a mixing-station block for function st0011 with four inputs, two to five outputs (five
 * at the start) and three string parameters.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
* MIXQHC<br />
* Function name: st0011<br />
* Emulates a mixing station.
*/
@Icon(path = "icons/mixqhc.png")
@BlockInfo(function = "st0011", group = 3, inMin = 4, inMax = 4, inIni = 4,
outMin = 2, outMax = 5, outIni = 5,
bpMin = 3, bpMax = 3,
spMin = 0, spMax = 0)
public final class MIXQHC extends Block<MIXQHC> {

	/**
	 * The three parameters default to "0", "0" and "4190", which matches bpMin = bpMax = 3.
	 */
	@StringType(init = "0")
	public Attribute<String> bp1;
	@StringType(init = "0")
	public Attribute<String> bp2;
	@StringType(init = "4190")
	public Attribute<String> bp3;
}
