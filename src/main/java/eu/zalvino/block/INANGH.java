package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * @insel.type solar angles
 */
@Icon(path = "icons/inangh.png")
@BlockInfo(inMin = 5, inMax = 5, inIni = 5, //
	   outMin = 2, outMax = 2, outIni = 2, //
	   bpMin = 0, bpMax = 0, //
	   spMin = 0, spMax = 0)
public final class INANGH extends Block<INANGH>
{
}
