/*
 * Declares a block type with two inputs, three outputs and one optional parameter, bp1, which
 * chooses Input or Output.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;

/**
 * @insel.type inverter fit curve
 */

@Icon(path = "icons/ivpfit.png")
@BlockInfo(inMin = 2, inMax = 2, inIni = 2, //
	   outMin = 3, outMax = 3, outIni = 3, //
	   bpMin = 0, bpMax = 1, //
	   spMin = 0, spMax = 0)
public final class IVPFIT extends Block<IVPFIT>
{

  private enum Enum {Input,Output}
  /**
   * A bpMin of 0 lets bp1 be absent; when it is present it defaults to Input.
   */
  @EnumType(init = "Input")
  public Attribute<Enum> bp1;

}
