/*
 * Declares the block type tagged inverter efficiency curve with two inputs, two outputs and twelve
 * text parameters, bp1 to bp12, matching bpMin and bpMax of 12.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * @insel.type inverter efficiency curve
 */

@Icon(path = "icons/ivpv.png")
@BlockInfo(inMin = 2, inMax = 2, inIni = 2, //
	   outMin = 2, outMax = 2, outIni = 2, //
	   bpMin = 12, bpMax = 12, //
	   spMin = 0, spMax = 0)
public final class IVPV extends Block<IVPV>
{

  /**
   * Defaults are written as text, some in exponent form such as "-1.161e-3". They stay strings
   * here, so any sign or exponent is kept exactly as typed, and nothing in this class checks their
   * format.
   */
  @StringType(init = "4.825")
  public Attribute<String> bp1;

  @StringType(init = "0.247")
  public Attribute<String> bp2;

  @StringType(init = "-1.161e-3")
  public Attribute<String> bp3;

  @StringType(init = "1.458e-6")
  public Attribute<String> bp4;

  @StringType(init = "-1.436e-1")
  public Attribute<String> bp5;

  @StringType(init = "1.495e-3")
  public Attribute<String> bp6;

  @StringType(init = "-4.162e-6")
  public Attribute<String> bp7;

  @StringType(init = "3.693e-9")
  public Attribute<String> bp8;

  @StringType(init = "6.577e-5")
  public Attribute<String> bp9;

  @StringType(init = "-4.647e-7")
  public Attribute<String> bp10;

  @StringType(init = "1.114e-9")
  public Attribute<String> bp11;

  @StringType(init = "-8.628e-13")
  public Attribute<String> bp12;

}
