package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * Outputs the standard deviation of one or more element(s) 
 * as a real value that corresponds to the square 
 * root of the variance. This variance is the average of the 
 * squared difference between each element in the input 
 * and their mean value. The applied standard deviation 
 * describes the dispersion related to the entire (=P) 
 * population of values length.
 * 
 */
@BlockInfo(function = "fb0020", group = 6, inMin = 1, inMax = 50, inIni = 1,
		outMin = 1, outMax = 50, outIni = 1, bpMin = 1, bpMax = 1, spMin = 0, spMax = 0)
@Icon(path = "icons/stdevp.png")
public final class STDEVP extends Block<STDEVP> {
	
	@StringType(init="1")
	public Attribute<String> bp1;
	
}
