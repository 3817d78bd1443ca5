/*
 * Declares block R134A with in fixed at two, out at seven, and no bp or sp values.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/211.png")
@BlockInfo(inMin=2, inMax=2, inIni=2, outMin=7, outMax=7, outIni=7,
        bpMin=0, bpMax=0, spMin=0, spMax=0)
public final class R134A extends Block<R134A> {}
