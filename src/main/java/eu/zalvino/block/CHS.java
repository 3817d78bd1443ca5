package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

//<FUNCTION>
/**
 * Black box for arbitrary functions.
 *
 */

@Icon(path = "icons/chs.png")
@BlockInfo(inMin = 1, inMax = 10, inIni = 1, outMin = 1, outMax = 10, outIni = 1, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
public final class CHS extends Block<CHS> {

}
