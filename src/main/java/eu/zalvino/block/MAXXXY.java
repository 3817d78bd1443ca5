package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
* MAXXXY<br />
* Function name: fb0070<br />
* Returns the maximum of two values.
*/
@Icon(path = "icons/maxxxy.png")
@BlockInfo(function = "fb0070", group = 6, inMin = 2, inMax = 2, inIni = 2,
outMin = 2, outMax = 2, outIni = 2,
bpMin = 0, bpMax = 0,
spMin = 0, spMax = 0)
public final class MAXXXY extends Block<MAXXXY> {
}
