/*
 * Declares a block with no own members; it adds only its icon path and BlockInfo limits.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/stop.png")
@BlockInfo(inMin = 1, inMax = 1, inIni = 1, outMin = 0, outMax = 0, outIni = 0, //
        bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
public final class STOP extends Block<STOP> {

}
