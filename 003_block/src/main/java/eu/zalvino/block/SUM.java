package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * Adds a variable number of inputs (>1) to one output. An 
 * implicit type is defined when at least one input is of 
 * type Real or Matrix.
 * 
 */
@BlockInfo(function = "fb0002", group = 3, inMin = 1, inMax = 999, inIni = 2,
		outMin = 1, outMax = 1, outIni = 1, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/sum.png")
public final class SUM extends Block<SUM> {

}
