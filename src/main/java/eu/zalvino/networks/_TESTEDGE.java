/*
 * Declares a test edge with no inputs, up to two outputs and a single block parameter bp1 set to
 * "0" at first, using function "se0080".
 */
package eu.zalvino.networks;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

import eu.zalvino.block.BlockInfo;

@Icon(path = "icons/211.png")
@BlockInfo(group = 0, inMin = 0, 
inMax = 0, inIni = 0, 
outMin = 0, outMax = 2, 
outIni = 0, function = "se0080", 
bpMin = 1, bpMax = 1, 
spMin = 0, spMax = 0)


public class _TESTEDGE extends Edge<_TESTEDGE>{
	@StringType(init = "0")
	public Attribute<String> bp1;
}
