/*
 * Declares a block type with exactly one input and one output and three bp string parameters with
 * the defaults shown, which writeToFile emits as parameter lines.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

//<FUNCTION>
/**
 * Cable for Electrics.
 */
@Icon(path = "icons/cable.png")
@BlockInfo(inMin = 1, inMax = 1, inIni = 1, outMin = 1, outMax = 1, outIni = 1, bpMin = 3, bpMax = 3, spMin = 0, spMax = 0)
public final class CABLE extends Block<CABLE> {
  @StringType(init = "4")
  public Attribute<String> bp1;
  @StringType(init = "10")
  public Attribute<String> bp2;
  @StringType(init = "0.0178")
  public Attribute<String> bp3;
}
