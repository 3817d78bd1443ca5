package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
 * @insel.type angle
 */
@Icon(path = "icons/inange.png")
@BlockInfo(inMin = 5, inMax = 5, inIni = 5, //
	   outMin = 1, outMax = 1, outIni = 1, //
	   bpMin = 0, bpMax = 0, //
	   spMin = 0, spMax = 0)
public final class INANGE extends Block<INANGE>
{
}
