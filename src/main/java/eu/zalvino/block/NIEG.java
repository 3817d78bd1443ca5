/*
 * Declares the NIEG block: exactly one input, one to four outputs (two at start), exactly five bp
 * attributes and no sp attributes. Its icon and the initial text of each bp attribute are given
 * through annotations.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.StringType;

/**
 * INSEL block NIEG.
 */
@BlockInfo(
           inMin = 1, inMax = 1, inIni = 1,
           outMin = 1, outMax = 4, outIni = 2,
           bpMin = 5, bpMax = 5,
           spMin = 0, spMax = 0)
@Icon(path = "icons/nieg.png")
public final class NIEG extends Block<NIEG> {

  @StringType(init = "1.182")
  public Attribute<String> bp1;

  @StringType(init = "0.81")
  public Attribute<String> bp2;

  @StringType(init = "1.166")
  public Attribute<String> bp3;

  @StringType(init = "4.73E-4")
  public Attribute<String> bp4;

  @StringType(init = "636")
  public Attribute<String> bp5;

}
