package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * Stops the simulation when a value at the input port 
 * equals one.
 * 
 */
@BlockInfo(function = "fb0060", group = 3, inMin = 1, inMax = 1, inIni = 1,
		outMin = 0, outMax = 0, outIni = 0, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/stop.png")
public final class STOP extends Block<STOP> {

}
