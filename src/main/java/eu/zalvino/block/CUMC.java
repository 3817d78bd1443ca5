/*
 * Declares a block with no parameters and between 2 and 51 inputs and outputs, starting at two of
 * each.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/cumc.png")
@BlockInfo(function = "fb0037", group = 6,
		inMin = 2, inMax = 51, inIni = 2,
		outMin = 2, outMax = 51, outIni = 2,
		bpMin = 0, bpMax = 0,
		spMin = 0, spMax = 0)
public final class CUMC extends Block<CUMC> {
	// no additional features
}
