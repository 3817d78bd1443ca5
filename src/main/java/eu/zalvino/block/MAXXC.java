package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
* MAXXC<br />
* Function name: fb0037<br />
* Combined calculation block for METASTEP value calculations.
*/
@Icon(path = "icons/maxxc.png")
@BlockInfo(function = "fb0037", group = 6, inMin = 2, inMax = 51, inIni = 2,
outMin = 2, outMax = 51, outIni = 2,
bpMin = 0, bpMax = 0,
spMin = 0, spMax = 0)
public final class MAXXC extends Block<MAXXC> {
}
