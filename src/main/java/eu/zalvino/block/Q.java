/*
 * Declares block Q: no in, exactly one out, and no bp or sp values.
 */
package eu.zalvino.block;

import de.zalvitro.network.schema.Icon;

@Icon(path = "icons/q.png")
@BlockInfo(inMin=0, inMax=0, inIni=0, outMin=1, outMax=1, outIni=1,
        bpMin=0, bpMax=0, spMin=0, spMax=0)
public final class Q extends Block<Q> {}
