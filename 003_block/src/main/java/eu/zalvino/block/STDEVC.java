package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * Output the standard deviation of all inputs in a specific
 * output port where the operation is performed via the 
 * subroutine LOC_ and is described in the library 
 * TYPES_INSEL.
 * 
 */
@BlockInfo(function = "fb0037", group = 6, inMin = 2, inMax = 51, inIni = 2,
		outMin = 2, outMax = 51, outIni = 2, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/stdevc.png")
public final class STDEVC extends Block<STDEVC> {

}
