/*
 * Declares a parameterless block type that accepts three to five in, starting at three, and yields
 * one out.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/tmean.png")
@BlockInfo(inMin = 3, inMax = 5, inIni = 3, outMin = 1, outMax = 1, outIni = 1, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
public final class TMEAN extends Block<TMEAN> {
}
