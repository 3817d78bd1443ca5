/*
 * Declares a block type with one input, one output and two text parameters, bp1 at "0" and bp2 at
 * "1", the same layout that HYSTA declares.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * @insel.type Hystheresis C
 */
@Icon(path = "icons/hystc.png")
@BlockInfo(inMin = 1, inMax = 1, inIni = 1, //
	   outMin = 1, outMax = 1, outIni = 1, //
	   bpMin = 2, bpMax = 2, //
	   spMin = 0, spMax = 0)
public final class HYSTC extends Block<HYSTC>
{

  @StringType(init = "0")
  public Attribute<String> bp1;

  @StringType(init = "1")
  public Attribute<String> bp2;

}
