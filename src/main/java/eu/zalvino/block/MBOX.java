/*
 * Declares a message-box block for function fb0063 with zero to six inputs, no outputs and two
 * string parameters held in the sp slots rather than bp.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
* MBOX<br />
* Function name: fb0063<br />
* Shows a message box.
*/
@Icon(path = "icons/mbox.png")
@BlockInfo(function = "fb0063", group = 3, inMin = 0, inMax = 6, inIni = 1,
outMin = 0, outMax = 0, outIni = 0,
bpMin = 0, bpMax = 0,
spMin = 2, spMax = 2)
public final class MBOX extends Block<MBOX> {

	/**
	 * sp1 and sp2 are the two sp parameters that BlockInfo requires; their defaults are "*" and a
	 * fixed text.
	 */
	@StringType(init = "*")
	public Attribute<String> sp1;
	@StringType(init = "INSEL MessageBox")
	public Attribute<String> sp2;
}
