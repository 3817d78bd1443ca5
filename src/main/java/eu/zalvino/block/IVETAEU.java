/*
 * Declares a block type with no inputs, one output and six text parameters. Their defaults rise
 * from "0.8" at bp1 to "0.96" at bp5, then drop to "0.94" at bp6.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * @insel.type inverter efficiency
 */

@Icon(path = "icons/ivetaeu.png")
@BlockInfo(inMin = 0, inMax = 0, inIni = 0, //
	   outMin = 1, outMax = 1, outIni = 1, //
	   bpMin = 6, bpMax = 6, //
	   spMin = 0, spMax = 0)
public final class IVETAEU extends Block<IVETAEU>
{

  /**
   * Values are strings, so neither their order nor their range is checked here.
   */
  @StringType(init = "0.8")
  public Attribute<String> bp1;

  @StringType(init = "0.9")
  public Attribute<String> bp2;

  @StringType(init = "0.92")
  public Attribute<String> bp3;

  @StringType(init = "0.93")
  public Attribute<String> bp4;

  @StringType(init = "0.96")
  public Attribute<String> bp5;

  @StringType(init = "0.94")
  public Attribute<String> bp6;

}
