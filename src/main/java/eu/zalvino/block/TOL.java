/*
 * Declares a parameterless block type whose in and out counts each range from 1 to 50, starting at
 * 1.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/tol.png")
@BlockInfo(inMin = 1, inMax = 50, inIni = 1, outMin = 1, outMax = 50, outIni = 1, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
public final class TOL extends Block<TOL> {
}
