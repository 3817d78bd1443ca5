/*
 * Declares a block with no fields and wide port ranges: 2 to 497 outs starting at 12, and 3 to 999
 * ins starting at 8. It uses the same icon path as BASE.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@BlockInfo(outMin = 2, outMax = 497, outIni = 12, inMin = 3, inMax = 999, inIni = 8, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/building_p.png")
public final class AMBIENT extends Block<AMBIENT> {
}
