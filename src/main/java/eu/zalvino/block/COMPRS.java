/*
 * Declares a block type fixed at three inputs and two outputs with two bp string parameters, whose
 * default numbers are stored as text.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

//<FUNCTION>
/**
 * Compressed air station.
 *
 */

@Icon(path = "icons/comprs.png")
@BlockInfo(inMin = 3, inMax = 3, inIni = 3, outMin = 2, outMax = 2, outIni = 2, bpMin = 2, bpMax = 2, spMin = 0, spMax = 0)
public final class COMPRS extends Block<COMPRS> {
  @StringType(init = "0.5e-3")
  public Attribute<String> bp1;
  @StringType(init = "0.5")
  public Attribute<String> bp2;
}
