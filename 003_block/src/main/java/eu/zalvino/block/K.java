package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
* K<br />
* Function name: fb0003<br />
* Provides a constant value.
*/
@Icon(path = "icons/k.png")
@BlockInfo(function = "fb0003", group = 1, inMin = 0, inMax = 0, inIni = 0,
outMin = 1, outMax = 1, outIni = 1,
bpMin = 0, bpMax = 0,
spMin = 0, spMax = 0)
public final class K extends Block<K> {
}
