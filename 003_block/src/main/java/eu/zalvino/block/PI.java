/*
 * Declares a group 1 block with no ins, exactly one out and no bp or sp values.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@BlockInfo(
	function = "fb0003",
	group = 1,
	inMin = 0, inMax = 0, inIni = 0,
	outMin = 1, outMax = 1, outIni = 1,
	bpMin = 0, bpMax = 0,
	spMin = 0, spMax = 0)
@Icon(path = "icons/pi.png")
public final class PI extends Block<PI> {}
