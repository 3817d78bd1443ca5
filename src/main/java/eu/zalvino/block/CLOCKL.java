/*
 * Declares a block type with exactly one input, one to six outputs (four at start), and the same
 * thirteen bp and one sp string parameters as CLOCK, with different defaults only in bp1 and bp7.
 * It keeps Block's tooltip and does not add a time step.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

//<INPUT>
/**
 * Long-range clock with a time base that can count for months or years.
 *
 */
@Icon(path = "icons/clockl.png")
@BlockInfo(inMin = 1, inMax = 1, inIni = 1, outMin = 1, outMax = 6, outIni = 4, bpMin = 13, bpMax = 13, spMin = 1, spMax = 1)
public final class CLOCKL extends Block<CLOCKL> {
  @StringType(init = "2021")
  public Attribute<String> bp1;
  @StringType(init = "1")
  public Attribute<String> bp2;
  @StringType(init = "1")
  public Attribute<String> bp3;
  @StringType(init = "0")
  public Attribute<String> bp4;
  @StringType(init = "0")
  public Attribute<String> bp5;
  @StringType(init = "0")
  public Attribute<String> bp6;
  @StringType(init = "2022")
  public Attribute<String> bp7;
  @StringType(init = "1")
  public Attribute<String> bp8;
  @StringType(init = "1")
  public Attribute<String> bp9;
  @StringType(init = "0")
  public Attribute<String> bp10;
  @StringType(init = "0")
  public Attribute<String> bp11;
  @StringType(init = "0")
  public Attribute<String> bp12;
  /**
   * bp13 and sp1 default to 1 and h, the same values as in CLOCK.
   */
  @StringType(init = "1")
  public Attribute<String> bp13;
  @StringType(init = "h")
  public Attribute<String> sp1;
}
