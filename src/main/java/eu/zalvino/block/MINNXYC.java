package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
* MINNXYC<br />
* Function name: fb0073<br />
*/
@Icon(path = "icons/minnxyc.png")
@BlockInfo(function = "fb0073", group = 6, inMin = 3, inMax = 3, inIni = 3,
outMin = 3, outMax = 3, outIni = 3,
bpMin = 0, bpMax = 0,
spMin = 0, spMax = 0)
public final class MINNXYC extends Block<MINNXYC> {
}
