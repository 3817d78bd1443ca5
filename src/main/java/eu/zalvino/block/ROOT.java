/*
 * Declares block ROOT with one to ten in, one to ten out, and exactly one bp value.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/root.png")
@BlockInfo(inMin=1, inMax=10, inIni=1, outMin=1, outMax=10, outIni=1,
        bpMin=1, bpMax=1, spMin=0, spMax=0)
public final class ROOT extends Block<ROOT> {
  /**
   * bp1 has init "2".
   */
  public @StringType(init = "2") Attribute<String> bp1;
}
