/*
 * Declares a block with no fields, whose out and in counts range from 2 to 51 and start at 2, so
 * each bound is one above the matching bound in AVE.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@BlockInfo(outMin = 2, outMax = 51, outIni = 2, inMin = 2, inMax = 51, inIni = 2, bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
@Icon(path = "icons/avec.png")
public final class AVEC extends Block<AVEC> {
}
