/*
 * Declares a block with no own members; it adds only its icon path and BlockInfo limits.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/soy.png")
@BlockInfo(inMin = 6, inMax = 6, inIni = 6, outMin = 1, outMax = 1, outIni = 1, //
        bpMin = 0, bpMax = 0, spMin = 0, spMax = 0)
public final class SOY extends Block<SOY> {

}
