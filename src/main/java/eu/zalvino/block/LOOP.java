/*
 * Declares a block for function fb0055 with one input, one output and exactly three string
 * parameters.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
* LOOP<br />
* Function name: fb0055<br />
*/
@Icon(path = "icons/loop.png")
@BlockInfo(function = "fb0055", group = 4, inMin = 1, inMax = 1, inIni = 1,
outMin = 1, outMax = 1, outIni = 1,
bpMin = 3, bpMax = 3,
spMin = 0, spMax = 0)
public final class LOOP extends Block<LOOP> {

	/**
	 * The defaults are "1", "10" and "1"; they are stored as text and nothing here checks that
	 * they parse as numbers.
	 */
	@StringType(init = "1")
	public Attribute<String> bp1;
	@StringType(init = "10")
	public Attribute<String> bp2;
	@StringType(init = "1")
	public Attribute<String> bp3;
}
