package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
* MINN<br />
* Function name: fb0021<br />
* METASTEP calculation block for minimum.
*/
@Icon(path = "icons/minn.png")
@BlockInfo(function = "fb0021", group = 6, inMin = 1, inMax = 50, inIni = 1,
outMin = 1, outMax = 50, outIni = 1,
bpMin = 0, bpMax = 0,
spMin = 0, spMax = 0)
public final class MINN extends Block<MINN> {
}
