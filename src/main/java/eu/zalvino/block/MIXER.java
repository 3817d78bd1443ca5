package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
* MIXER<br />
* Function name: st0034<br />
* Emulates a mixing station.
*/
@Icon(path = "icons/mixer.png")
@BlockInfo(function = "st0034", group = 3, inMin = 4, inMax = 4, inIni = 4,
outMin = 2, outMax = 2, outIni = 2,
bpMin = 0, bpMax = 0,
spMin = 0, spMax = 0)
public final class MIXER extends Block<MIXER> {
}
