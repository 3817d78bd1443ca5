/*
 * Declares a block type with five inputs, two outputs and eighteen parameters, bp1 to bp18,
 * matching bpMin and bpMax of 18. All but bp8 hold text with numeric-looking defaults, while bp8
 * picks one constant of a nested enum.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.EnumType;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * @insel.type buried heat exchanger
 */

@Icon(path = "icons/hxearth.png")
@BlockInfo(inMin = 5, inMax = 5, inIni = 5, //
	   outMin = 2, outMax = 2, outIni = 2, //
	   bpMin = 18, bpMax = 18, //
	   spMin = 0, spMax = 0)
public final class HXEARTH extends Block<HXEARTH>
{

  @StringType(init =  "1.0")
  public Attribute<String> bp1;

  @StringType(init =  "1900")
  public Attribute<String> bp2;

  @StringType(init =  "900")
  public Attribute<String> bp3;

  @StringType(init =  "1.5")
  public Attribute<String> bp4;

  @StringType(init =  "0.8")
  public Attribute<String> bp5;

  @StringType(init =  "100")
  public Attribute<String> bp6;

  @StringType(init =  "0.7")
  public Attribute<String> bp7;

  /**
   * The enum is private to this class, so its three constants are the only values bp8 can take.
   */
  private enum Enum {Entrance,Exit,No}
  /**
   * The init string must spell a constant of Enum exactly, so renaming Entrance without changing
   * init leaves the default unmatched.
   */
  @EnumType(init =  "Entrance")
  public Attribute<Enum> bp8;

  /**
   * Values stay strings, so "0.14" is stored as typed, and nothing here parses or range-checks it.
   */
  @StringType(init =  "0.14")
  public Attribute<String> bp9;

  @StringType(init =  "100")
  public Attribute<String> bp10;

  @StringType(init =  "5")
  public Attribute<String> bp11;

  @StringType(init =  "2.0")
  public Attribute<String> bp12;

  @StringType(init =  "20")
  public Attribute<String> bp13;

  @StringType(init =  "5")
  public Attribute<String> bp14;

  @StringType(init =  "2")
  public Attribute<String> bp15;

  @StringType(init =  "5")
  public Attribute<String> bp16;

  @StringType(init =  "0.1")
  public Attribute<String> bp17;

  @StringType(init =  "150")
  public Attribute<String> bp18;

}
