/*
 * Declares a block with no fields of its own: its out and in counts each range from 1 to 10 and
 * start at 1, and it has no bp or sp entries.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@BlockInfo(outMin = 1, outMax = 10, outIni = 1, inMin = 1, inMax = 10, inIni = 1, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/abs.png")
public final class ABS extends Block<ABS> {
}
