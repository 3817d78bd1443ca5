package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
* MAX<br />
* Function name: fb0002<br />
* Returns the maximum of several values.
*/
@Icon(path = "icons/max.png")
@BlockInfo(function = "fb0002", group = 3, inMin = 1, inMax = 999, inIni = 2,
outMin = 1, outMax = 1, outIni = 1,
bpMin = 0, bpMax = 0,
spMin = 0, spMax = 0)
public final class MAX extends Block<MAX> {
}
