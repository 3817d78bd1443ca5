package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
* MPLEX<br />
* Function name: fb0048<br />
* Output multiplexer.
*/
@Icon(path = "icons/mplex.png")
@BlockInfo(function = "fb0048", group = 3, inMin = 2, inMax = 101, inIni = 2,
outMin = 2, outMax = 2, outIni = 2,
bpMin = 0, bpMax = 0,
spMin = 0, spMax = 0)
public final class MPLEX extends Block<MPLEX> {
}
