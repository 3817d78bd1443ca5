package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

/**
* MOY<br />
* Function name: fb0023<br />
*/
@Icon(path = "icons/moy.png")
@BlockInfo(function = "fb0023", group = 3, inMin = 5, inMax = 5, inIni = 5,
outMin = 1, outMax = 1, outIni = 1,
bpMin = 0, bpMax = 0,
spMin = 0, spMax = 0)
public final class MOY extends Block<MOY> {
}
