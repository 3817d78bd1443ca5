package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * Calculates steam and water properties using a 
 * subroutine within the library THERMBALA.
 * 
 */
@BlockInfo(function = "pp0013", group = 3, inMin = 2, inMax = 2, inIni = 2,
		outMin = 4, outMax = 4, outIni = 4, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/powerPlants_p.png")
public final class STEAM extends Block<STEAM> {

}
