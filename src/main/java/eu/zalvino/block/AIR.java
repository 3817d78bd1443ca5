/*
 * Declares a block with no fields, a fixed six outs and two ins, and no bp or sp attributes.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@BlockInfo(outMin = 6, outMax = 6, outIni = 6, inMin = 2, inMax = 2, inIni = 2, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/air.png")
public final class AIR extends Block<AIR> {
}
