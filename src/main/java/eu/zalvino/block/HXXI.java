/*
 * Declares a block type with six inputs, four to seven outputs (starting at seven) and seventeen
 * text parameters, bp1 to bp17, the count that bpMin and bpMax of 17 require. The defaults repeat
 * in places: bp1 to bp4 equal bp5 to bp8 ("35", "0.004", "0.5", "0.5"), bp12 equals bp13, and bp15
 * equals bp16.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * @insel.type HX XI
 */

@Icon(path = "icons/hxxi.png")
@BlockInfo(inMin = 6, inMax = 6, inIni = 6, //
	   outMin = 4, outMax = 7, outIni = 7, //
	   bpMin = 17, bpMax = 17, //
	   spMin = 0, spMax = 0)
public final class HXXI extends Block<HXXI>
{

  /**
   * Adding or removing a bp field means changing bpMin and bpMax to the new count.
   */
  @StringType(init = "35")
  public Attribute<String> bp1;

  @StringType(init = "0.004")
  public Attribute<String> bp2;

  @StringType(init = "0.5")
  public Attribute<String> bp3;

  @StringType(init = "0.5")
  public Attribute<String> bp4;

  @StringType(init = "35")
  public Attribute<String> bp5;

  @StringType(init = "0.004")
  public Attribute<String> bp6;

  @StringType(init = "0.5")
  public Attribute<String> bp7;

  @StringType(init = "0.5")
  public Attribute<String> bp8;

  @StringType(init = "0.002")
  public Attribute<String> bp9;

  @StringType(init = "0")
  public Attribute<String> bp10;

  @StringType(init = "0.004")
  public Attribute<String> bp11;

  @StringType(init = "30")
  public Attribute<String> bp12;

  @StringType(init = "30")
  public Attribute<String> bp13;

  @StringType(init = "0.88")
  public Attribute<String> bp14;

  @StringType(init = "50")
  public Attribute<String> bp15;

  @StringType(init = "50")
  public Attribute<String> bp16;

  @StringType(init = "101300")
  public Attribute<String> bp17;

}
