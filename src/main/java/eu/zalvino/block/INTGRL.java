/*
 * Declares a block type with two inputs, one output and two parameters: bp1 selects Euler or Heun,
 * and bp2 is text whose value the tooltip shows.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * @insel.type integral
 */

@Icon(path = "icons/intgrl.png")
@BlockInfo(inMin = 2, inMax = 2, inIni = 2, //
	   outMin = 1, outMax = 1, outIni = 1, //
	   bpMin = 2, bpMax = 2, //
	   spMin = 0, spMax = 0)
public final class INTGRL extends Block<INTGRL>
{

  private enum Enum {Euler,Heun}
  @EnumType(init = "Euler")
  public Attribute<Enum> bp1;

  @StringType(init = "0")
  public Attribute<String> bp2;

  /**
   * Appends one line to the inherited tooltip. With parent text T and bp2 holding "0", the result
   * is T, then a newline, then "Initial value = 0".
   */
  @Override
  public String customizeToolTip(String toolTipFromType) {
    return
	 super.customizeToolTip(toolTipFromType)+"\n"
	 + "Initial value = "+ bp2.get("?");
  }

}
