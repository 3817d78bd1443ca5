/*
 * Declares a screen block with exactly two inputs and no outputs or parameters.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@Icon(path="icons/screen.png")
@BlockInfo(function = "fb0014", group = 3, 
        inMin=2, inMax=2, inIni=2,
        outMin=0, outMax=0, outIni=0,
        bpMin=0, bpMax=0, spMin=0, spMax=0)

public final class SCREENV extends Block<SCREENV> {

}
