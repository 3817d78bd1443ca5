/*
 * Declares a block with no fields, a fixed three outs and one in, and no bp or sp attributes.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@BlockInfo(outMin = 3, outMax = 3, outIni = 3, inMin = 1, inMax = 1, inIni = 1, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/atm1976.png")
public final class ATM1976 extends Block<ATM1976> {
}
