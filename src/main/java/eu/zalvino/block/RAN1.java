/*
 * Declares block RAN1 with one out, zero or one in (inIni 0), and zero or one bp value.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/ran1.png")
@BlockInfo(inMin=0, inMax=1, inIni=0, outMin=1, outMax=1, outIni=1,
        bpMin=0, bpMax=1, spMin=0, spMax=0)
public final class RAN1 extends Block<RAN1> {
  /**
   * bp1 has init "0".
   */
  public @StringType(init = "0") Attribute<String> bp1;
}
