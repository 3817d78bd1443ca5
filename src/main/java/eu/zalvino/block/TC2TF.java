/*
 * Declares a parameterless block type with exactly one in and one out; every bp and sp range is
 * zero.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/c2f.png")
@BlockInfo(inMin = 1, inMax = 1, inIni = 1, outMin = 1, outMax = 1, outIni = 1, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
public final class TC2TF extends Block<TC2TF> {
}
