/*
 * Declares a block type with no fields or methods, only an icon and its @BlockInfo limits.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/now.png")
@BlockInfo(inMin=0, inMax=1, inIni=0, outMin=7, outMax=7, outIni=7,
        bpMin=0, bpMax=0, spMin=0, spMax=0)
public final class NOW extends Block<NOW> {
}
