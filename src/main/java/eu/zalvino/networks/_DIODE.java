/*
 * Declares a diode as a network edge with no inputs, up to two outputs, exactly two block
 * parameters held in bp1 and bp2, and function "se0037".
 */
package eu.zalvino.networks;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

import eu.zalvino.block.BlockInfo;

@Icon(path = "icons/diode.png")
@BlockInfo(group = 0, 
inMin = 0, inMax = 0, inIni = 0,
outMin = 0, outMax = 2, outIni = 0, 
function = "se0037",
bpMin = 2, bpMax = 2,
spMin = 0, spMax = 0)
public class _DIODE extends Edge<_DIODE>{
	
	@StringType(init="")
	public Attribute<String> bp1;
	@StringType(init="1")
	public Attribute<String> bp2;
	  
}
