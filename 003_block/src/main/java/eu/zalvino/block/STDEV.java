package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * Outputs the standard deviation of one or more element(s) 
 * as a real value.
 * 
 */
@BlockInfo(function = "fb0021", group = 6, inMin = 1, inMax = 50, inIni = 1,
		outMin = 1, outMax = 50, outIni = 1, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/stdev.png")
public final class STDEV extends Block<STDEV> {

}
