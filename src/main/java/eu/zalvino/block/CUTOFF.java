/*
 * Declares a fixed block with three inputs, two outputs and no parameters or extra behaviour.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/cutoff.png")
@BlockInfo(function = "se0010", group = 3,
		inMin = 3, inMax = 3, inIni = 3,
		outMin = 2, outMax = 2, outIni = 2,
		bpMin = 0, bpMax = 0,
		spMin = 0, spMax = 0)
public final class CUTOFF extends Block<CUTOFF> {
	// no additional features
}
