/*
 * Declares block Q3PC, with in and out counts both fixed at one and BlockInfo requiring exactly
 * three bp values.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

@Icon(path = "icons/q3pc.png")
@BlockInfo(inMin=1, inMax=1, inIni=1, outMin=1, outMax=1, outIni=1,
        bpMin=3, bpMax=3, spMin=0, spMax=0)
public final class Q3PC extends Block<Q3PC> {
  /**
   * Each bp field carries init "0".
   */
  @StringType(init = "0") public Attribute<String> bp1;
  @StringType(init = "0") public Attribute<String> bp2;
  @StringType(init = "0") public Attribute<String> bp3;
}
